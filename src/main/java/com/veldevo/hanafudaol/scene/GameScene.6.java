package com.veldevo.hanafudaol.scene;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.avatar.Avatar;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.draw.SmartDrawer;
import com.veldevo.hanafudaol.effect.ShougekihaEffect;
import com.veldevo.hanafudaol.effect.YakuAlignEffect;
import com.veldevo.hanafudaol.effect.YakuEffect;
import com.veldevo.hanafudaol.game.Fuda;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.game.Player;

public abstract class GameScene extends BaseScene {
    protected int OBTAIN_FUDA_WIDTH;
    protected int OBTAIN_FUDA_HEIGHT;
    protected int[][][] OBTAIN_FUDA_POS;

    protected int YAMA_FUDA_X;						//山札の表示位置X
    protected int YAMA_FUDA_Y;					//山札の表示位置Y

    protected int m_nHandFuda;		    	//手札にある花札ID(手札なし:-1)
    protected int[] m_nFieldFuda = new int[16];			//場にある花札ID
    protected int[] m_nOyaSelFuda = new int[48];		//親決め時に表示される花札の並び
    protected int[] m_nOyaFuda = new int[2];			//親決めの選択された花札

    protected int m_nNowPlayer;		//現在の行動プレイヤー(PLAYER1:自機 PLAYER2:敵)
    protected int m_nOyaPlayer;		//親プレイヤー
    protected int m_nHandIndex;		//手札の花札がある位置
    protected int m_nYamaAppear;		//山札にある花札を引いた場合IDが入る
    protected int m_nTeyakuPlayer;	//手四、同じ月四枚の場合にプレイヤー情報が入る

    protected boolean m_bHikoFlag;			//光札を引いた時にtrue 
    protected int[] m_nHikoFuda;			//光札の位置に出す花札ID
    protected int m_nAgariPlayer;		//アガリしたプレイヤー情報

    protected int m_nResultMadeHandNo;	//アガリ時に揃った役番号

    protected int m_nResultScore;		//最終点数
    protected int m_nLocalState;		//アガリか流局場合を分けるのに使う
    protected int m_nResFadeCount;	//暗転時のカウント

    protected Fuda[] m_Fuda;					//花札データ
    protected Player[] m_Player;					//プレイヤーデータ
    protected Array<Integer> m_YamaFuda;					//山札の花札IDが積まれている
    protected Array<Integer> mTransparentYamaFudaIds;                    //裏面透過をしているかの判断
    protected Avatar[] mAvatars;

    protected boolean mDebugMode = false;		//デバッグモードでのみ使用できる
    protected int m_nWaitCount;					// 何かしらの待機状態を実現する
    protected ShougekihaEffect mShougekihaEffect;
    protected YakuEffect mYakuEffect;			//役エフェクト
    protected YakuAlignEffect mYakuAlignEffect;	//カードを揃えるエフェクト

    protected Array<TextureAtlas.AtlasRegion> imgCompNumTexture;
    protected TextureRegion imgCompNumPointTexture;
    protected Array<TextureAtlas.AtlasRegion> imgReachNumTexture;
    protected TextureRegion imgReachNumPointTexture;

    protected TextureRegion imgMHBGTexture;                      	// 役の背景
    protected Array<TextureAtlas.AtlasRegion> imgYakuReachTexture;
    protected Array<TextureAtlas.AtlasRegion> imgYakuCompTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultYakuTexture;
    protected Array<TextureAtlas.AtlasRegion> imgResultWordTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameNumTexture;
    protected Array<TextureAtlas.AtlasRegion> imgGameWordTexture;
    protected TextureRegion imgFudaRevTexture;

    protected int m_nFieldSelIndex[] = new int[2];	//場札の選択中の位置

    protected int m_nGameState;						//ゲーム進行状態を保持
    protected boolean m_bFieldSelectFlag;	//手札と場札選択用への流れに
    protected int[][] m_nReachFlag;              //リーチや役成り判断したフラグ

    protected void drawOyaSelect() {
        switch (m_nGameState) {
            case 21:
            case 22:
            case 23:
            case 24:
                for (int i = 0; i < 48; i++) {
                    int fudaNo = m_nOyaSelFuda[i];
                    m_Fuda[fudaNo].draw();
                }
                break;
            case 26:
                //プレイヤーと敵の選んだ札を表示
                Fuda my_fuda = m_Fuda[m_nOyaFuda[0]];
                Fuda enemy_fuda = m_Fuda[m_nOyaFuda[1]];

                my_fuda.draw();
                enemy_fuda.draw();
                // The month labels appear only once m_nWaitCount reaches 230. Before that, just
                // the two chosen cards are shown.
                if (m_nWaitCount >= 230) {
                    // Fuda IDs are grouped four per month. IDs 0-3 give month 1, and ID 13 gives
                    // 13 / 4 + 1 = 4.
                    int player_month = m_nOyaFuda[0] / 4 + 1;
                    int enemy_month = m_nOyaFuda[1] / 4 + 1;

                    GameContext context = GameContext.get();
                    int center_x = context.viewCenterX();
                    int center_y = context.viewCenterY();
                    drawMonthCore(center_x - 8, center_y + 360, player_month, ImageAnchor.RIGHT);		//プレイヤーの選んだ花札の月
                    drawMonthCore(center_x - 8, center_y - 350, enemy_month, ImageAnchor.RIGHT);		//敵の選んだ花札の月
                }
                break;
            default:
                break;
        }
    }

    //=============================================================================
    //場の描画
    //=============================================================================
    protected void drawField() {
        //(フィールド＆手札系)
        if (m_nGameState != 211 &&
                m_nGameState != 11 &&
                m_nGameState > 30) {
            // No month display is drawn in states 211, 11 or any state up to 30, or while the yaku
            // effect is still running.
            if (mYakuEffect.isFinished())//役エフェクトが終わっている？
            {
                drawMonth(false);        //場の月表示
            }
        }

        //アバター(SDキャラ)の描画
        drawAvatar(0);
        drawAvatar(1);

        //THIS-(フィールド＆手札系)
        if (mYakuEffect.isFinished()) {
            // The deck, field cards, hiko cards and obtained cards are hidden while the yaku
            // effect runs. A value of -1 in a field or hiko slot means the slot is empty.
            drawYamaFuda();
            int i;
            for (i = 0; i < 16; i++) {
                if (m_nFieldFuda[i] >= 0) {
                    m_Fuda[this.m_nFieldFuda[i]].draw();
                }
            }

            //光札の位置に出すセット
            if (this.m_bHikoFlag) {
                for (i = 0; i < 3; ++i) {
                    if (m_nHikoFuda[i] >= 0) {
                        this.m_Fuda[this.m_nHikoFuda[i]].draw();
                    }
                }
            }

            //取得した花札表示(プレイヤー＆敵)
            drawObtainFuda(0);
            drawObtainFuda(1);
        }

        //－－－－－－－－－－－－－－－－
        //エフェクト
        //－－－－－－－－－－－－－－－－
        //THIS-役エフェクト
        mYakuEffect.drawFront();

        //THIS-揃える演出背景
        mYakuAlignEffect.drawBackground();

        //THIS-カードを揃えるエフェクト
        mYakuAlignEffect.draw();

        //－－－－－－－－－－－－－－－－
        //プレイヤー、敵手札
        //－－－－－－－－－－－－－－－－
        boolean is_cpu = isOfflineBattle();
        //THIS-敵手札
        for (int i = 0; i < 8; i++) {
            // Enemy cards are drawn face-up (drawNonReverse) only in an offline CPU match with
            // debug mode on. Every other case uses draw().
            int num2 = m_Player[1].getHandFuda(i);
            if (num2 < 0) {
                continue;
            }

            //現在の持ち主ではない or 花札が同じではない
            if (m_nNowPlayer != 1 || m_nHandIndex != i) {
                if (is_cpu) {
                    if (mDebugMode) {
                        m_Fuda[num2].drawNonReverse();
                    } else {
                        m_Fuda[num2].draw();
                    }
                } else {
                    m_Fuda[num2].draw();
                }
            }
        }

        //プレイヤーの手札をフィールド参照して表示
        for (int i = 0; i < 8; ++i) {
            int num3 = this.m_Player[0].getHandFuda(i);
            if (num3 < 0) {
                continue;
            }
            //現在の持ち主ではない or 花札が同じではない
            if (this.m_nNowPlayer != 0 || this.m_nHandIndex != i) {
                this.m_Fuda[num3].drawTefuda();
            }
        }

        //THIS-進行中の花札
        if (m_nHandIndex >= 0) {
            // If the current player's slot is already empty, the card is drawn from m_nHandFuda
            // instead. m_nHandIndex >= 0 is the only guard, and m_nNowPlayer is used as a player
            // index here.
            int num4 = m_nHandFuda;
            int fuda = m_Player[m_nNowPlayer].getHandFuda(m_nHandIndex);
            if (fuda >= 0) {
                num4 = fuda;
            }
            if (num4 >= 0) {//花札がある
                Fuda cFuda = m_Fuda[num4];

                m_Fuda[num4].drawTefuda();
            }
        }

        //THIS-現在引いている札の表示
        if (m_nYamaAppear >= 0) {
            m_Fuda[m_nYamaAppear].draw();
        }

        //場のカードをタッチしてから次の候補カードを選択するための暗幕
        if (m_nGameState == 42 || m_nGameState == 61) {
            // In states 42 and 61, while the local player picks among field cards, the screen is
            // darkened to 50% black. The two candidate field cards are then drawn again above the
            // dim layer. Each m_nFieldSelIndex entry indexes m_nFieldFuda directly, so it must
            // stay within 0..15.
            if (m_nNowPlayer == 0) {
                if (m_bFieldSelectFlag) {
                    SmartDrawer.drawFillScreen(0, 0, 0, 0.5f);

                    int plMonth1 = m_nFieldFuda[m_nFieldSelIndex[0]];
                    int plMonth2 = m_nFieldFuda[m_nFieldSelIndex[1]];

                    if (plMonth1 >= 0) {
                        m_Fuda[plMonth1].draw();
                    }
                    if (plMonth2 >= 0) {
                        m_Fuda[plMonth2].draw();
                    }
                }
            }
        }

        //衝撃波エフェクト
        mShougekihaEffect.draw();

        //デバッグ時の重心表示
        if (mDebugMode) {
            for (int i = 0; i < 8; i++) {
                int no = m_Player[1].getHandFuda(i);
                if (no < 0) {
                    continue;
                }
                if (is_cpu) {
                    m_Fuda[no].drawWeightPoint();
                }
            }
            if( m_nHandFuda != -1 ) {
                m_Fuda[m_nHandFuda].drawWeightPoint();
            }
        }
        //アバターのタッチ用全身描画
        drawAvatarTouchFull(0);
        drawAvatarTouchFull(1);
    }



    //=============================================================================
    //アバターの描画処理
    //=============================================================================
    protected void drawAvatar(int plID) {
        GameContext context = GameContext.get();
        if (mAvatars[plID] != null) {
            int width = mAvatars[plID].getAvatarWakuWidth();
            int height = mAvatars[plID].getAvatarWakuHeight();
            if (plID == 0) {
                // Player 0's frame is centred half a frame in from the origin corner, and player
                // 1's frame half a frame in from the opposite corner. The scale is set to 1.5
                // before each draw.
                int x = width / 2;
                int y = height / 2;
                mAvatars[plID].setDrawScale(1.5f);
                mAvatars[plID].draw(context.getBatch(), Avatar.DrawType.HALF, x, y);
            } else {
                int x = context.viewWidth() - width / 2;
                int y = context.viewHeight() - height / 2;
                mAvatars[plID].setDrawScale(1.5f);
                mAvatars[plID].draw(context.getBatch(), Avatar.DrawType.HALF, x, y);
            }
        }
    }

    protected void drawAvatarTouchFull(int plID) {
        GameContext context = GameContext.get();
        if (mAvatars[plID] != null) {
            float width = mAvatars[plID].getAvatarWakuWidth();
            float height = mAvatars[plID].getAvatarWakuHeight();
            // For example, a frame height of 160 gives an offset of 100.
            int thumbnail_diff = (int)( 0.625f * height );
            if (plID == 0) {
                int x = (int)width / 2;
                int y = (int)height / 2;
                mAvatars[plID].drawTouchFull(context.getBatch(), x, y+thumbnail_diff);
            } else {
                int x = context.viewWidth() - (int)width / 2;
                int y = context.viewHeight() - (int)height / 2;
                // The full-body touch area for player 1 is placed below its frame. With height
                // 160, this is y - 200 minus the full-body height.
                int full_y = y - thumbnail_diff*2 - mAvatars[plID].getAvatarDrawHeight(Avatar.DrawType.FULL);
                mAvatars[plID].drawTouchFull(context.getBatch(), x, full_y);
            }
        }
    }

    //=============================================================================
    //山札の描画
    //=============================================================================
    protected void drawYamaFuda() {
        //背面の処理
        int yama_size = m_YamaFuda.size / 1;
        // Each card back is drawn 2 px further up and to the left, with at most 48 backs. For
        // example, 3 cards give offsets 0, 2 and 4.
        int max = 48;
        for (int i = 0; i < max && i < yama_size; ++i) {
            int add = i * 2;
            SmartDrawer.drawScale(imgFudaRevTexture, ImageAnchor.CENTER, this.getX(this.YAMA_FUDA_X)-add, this.getY(this.YAMA_FUDA_Y)-add, 96, 157, 0.75f, 0.75f);
        }

        // Both size checks keep peek off an empty array. The see-through top card is drawn only
        // when the top of the deck is the last ID pushed to mTransparentYamaFudaIds.
        if (mTransparentYamaFudaIds.size > 0 && m_YamaFuda.size > 0) {
            int fudaID = mTransparentYamaFudaIds.peek().intValue();
            int topFudaID = m_YamaFuda.peek();
            if (topFudaID == fudaID) {
                // This offset matches the last back drawn in the loop above, so the see-through
                // card lands exactly on top of the stack.
                int add = (yama_size-1) * 2;
                SmartDrawer.drawScale(m_Fuda[fudaID].getRegion(), ImageAnchor.CENTER, this.getX(this.YAMA_FUDA_X)-add, this.getY(this.YAMA_FUDA_Y)-add, 96, 157, 0.75f, 0.75f);
                // The face is drawn first and the back over it at alpha 0.5, so the face shows
                // through.
                SmartDrawer.drawScale(imgFudaRevTexture, ImageAnchor.CENTER, this.getX(this.YAMA_FUDA_X)-add, this.getY(this.YAMA_FUDA_Y)-add, 96, 157, 0.75f, 0.75f, 0.5f);
            }
        }
    }

    //=============================================================================
    //得点描画
    //=============================================================================
    protected void drawScore() {
        GameContext context = GameContext.get();

        int player_oya_y = (int) (context.viewHeight() * 0.75f) - 46;
        int player_score_y = (int) (context.viewHeight() * 0.75f);

        int enemy_oya_y = (int) (context.viewHeight() * 0.25f - 30f) + 46;
        int enemy_score_y = (int) (context.viewHeight() * 0.25f - 30f);

        //プレイヤー
        //点数：
        int add_wid = 0;

        // drawScaleNumber returns the width it drew, so the unit word starts right after the
        // digits.
        int player_add_x = 5 + add_wid;
        add_wid = SmartDrawer.drawScaleNumber(imgGameNumTexture, imgGameWordTexture.get(4), ImageAnchor.UPPERLEFT, player_add_x, player_score_y, 1.0f, 1.0f, m_Player[0].getSumScore(), 0);
        player_add_x = 5 + add_wid;SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.UPPERLEFT, player_add_x, player_score_y);

        //敵
        //点数：
        add_wid = 0;

        // The enemy score is laid out right to left. The unit word goes at the right edge, and the
        // number is right-anchored just left of that word's width.
        int enemy_add_x = context.viewWidth() - 5 - add_wid;SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.UPPERRIGHT, enemy_add_x,  enemy_score_y);
        enemy_add_x -= imgGameWordTexture.get(2).getRegionWidth();SmartDrawer.drawScaleNumber(imgGameNumTexture, imgGameWordTexture.get(4), ImageAnchor.UPPERRIGHT, enemy_add_x,  enemy_score_y, 1.0f, 1.0f, m_Player[1].getSumScore(), 0);

        // The oya marker sits 46 px from the score line: above it for the player, below it for the
        // enemy.
        if (m_nOyaPlayer == 0) {
            SmartDrawer.draw(imgGameWordTexture.get(0), ImageAnchor.UPPERLEFT,  5,  player_oya_y);
        } else {
            SmartDrawer.draw(imgGameWordTexture.get(0), ImageAnchor.UPPERRIGHT, context.viewWidth() - 5,  enemy_oya_y);
        }
    }

    //=============================================================================
    //完成した役とリーチの役を得点付きで取得花札の位置に表記
    //=============================================================================
    protected void drawObtainFudaPoint(int pl) {

        GameContext context = GameContext.get();
        int obtain = m_Player[pl].getObtainNum();
        if (obtain <= 0) {
            return;
        }
        int[] yaku_cnt = {0, 0, 0, 0};

        //役の表示（完成）
        for (int i = 0; i < 12; i++) {
            // Completed yaku are drawn before reach yaku, and both share yaku_cnt. Reach rows
            // therefore stack under the completed rows of the same group. MH_NEED[i][5] must be
            // 0..3 to index yaku_cnt and OBTAIN_FUDA_POS.
            if (this.m_nReachFlag[pl][i] == 2) {//完成
                int yaku_type = GameDefine.MH_NEED[i][5];
                int pos_x = context.viewCenterX() - OBTAIN_FUDA_WIDTH / 2 + OBTAIN_FUDA_POS[pl][yaku_type][0];
                int pos_y = context.viewCenterY() - OBTAIN_FUDA_HEIGHT / 2 + OBTAIN_FUDA_POS[pl][yaku_type][1] + yaku_cnt[yaku_type] * imgYakuCompTexture.get(i).getRegionHeight();
                SmartDrawer.draw(imgYakuCompTexture.get(i), ImageAnchor.UPPERLEFT, pos_x, pos_y);

                int plus_width = 0;
                int point = GameDefine.MH_NEED[i][0];
                int extra_point = 0;
                switch (i) {
                    case 9:
                        // Yaku 9, 10 and 11 gain a point for each card beyond 5, 5 and 10
                        // respectively. For example, 7 tane cards give +2. A negative excess is
                        // ignored below.
                        extra_point = m_Player[pl].getObtainTaneNum() - 5;
                        break;
                    case 10:
                        extra_point = m_Player[pl].getObtainTanNum() - 5;
                        break;
                    case 11:
                        extra_point = m_Player[pl].getObtainKasuNum() - 10;
                        break;
                    default:
                        break;
                }

                if (extra_point > 0) {
                    point += extra_point;
                }
                // Digit space is reserved for one or two digits, and the number is right-anchored
                // at the end of it. For example, a point value of 12 reserves two digit widths.
                int widthNum = point > 9? 2: 1;
                plus_width += imgYakuCompTexture.get(i).getRegionWidth() + (imgCompNumTexture.get(0).getRegionWidth() * widthNum);                // 数字表記から＋した大きさ
                SmartDrawer.drawNumber(imgCompNumTexture, ImageAnchor.UPPERRIGHT, pos_x + plus_width, pos_y, point, 1);
                // Completed rows shift the point sign 2 px further right than reach rows do.
                plus_width += 2;				// 「点」の文字を数字から２ずらす
                SmartDrawer.draw(imgCompNumPointTexture, ImageAnchor.UPPERLEFT, pos_x + plus_width, pos_y);
                yaku_cnt[yaku_type]++;
            }
        }


        //役の表示（リーチ）
        for (int i = 0; i < 12; i++) {
            // Reach rows show the base points only, with no extra-card bonus.
            if (this.m_nReachFlag[pl][i] == 1) {//リーチ
                int yaku_type = GameDefine.MH_NEED[i][5];
                int pos_x = context.viewCenterX() - OBTAIN_FUDA_WIDTH / 2 + OBTAIN_FUDA_POS[pl][yaku_type][0];
                int pos_y = context.viewCenterY() - OBTAIN_FUDA_HEIGHT / 2 + OBTAIN_FUDA_POS[pl][yaku_type][1] + yaku_cnt[yaku_type] * imgYakuReachTexture.get(i).getRegionHeight();
                SmartDrawer.draw(imgYakuReachTexture.get(i), ImageAnchor.UPPERLEFT, pos_x, pos_y);

                int plus_width = 0;
                int point = GameDefine.MH_NEED[i][0];
                int widthNum = point > 9? 2: 1;
                plus_width += imgYakuReachTexture.get(i).getRegionWidth() + (imgReachNumTexture.get(0).getRegionWidth() * widthNum);                // 数字表記から＋した大きさ
                SmartDrawer.drawNumber(imgReachNumTexture, ImageAnchor.UPPERRIGHT, pos_x + plus_width, pos_y, point, 1);
                SmartDrawer.draw(imgReachNumPointTexture, ImageAnchor.UPPERLEFT, pos_x + plus_width, pos_y);
                yaku_cnt[yaku_type]++;
            }
        }
    }

    //=============================================================================
    //プレイヤーと相手の取得花札表示
    //=============================================================================
    protected void drawObtainFuda(int pl) {
        int obtain = m_Player[pl].getObtainNum();
        if (obtain <= 0) {
            return;
        }

        for (int i = 0; i < obtain; i++) {
            int fuda_idx = m_Player[pl].getObtainFuda(i);
            if (fuda_idx >= 0) {
                m_Fuda[fuda_idx].draw();
            }
        }
    }

    //=============================================================================
    //結果描画
    //=============================================================================
    protected void drawRoundResult() {
        // Nothing is drawn until m_nLocalState is positive.
        if (m_nLocalState<=0) {
            return;
        }

        float alpha = 1.0f;
        if( m_nResFadeCount < 20 )
        {
            // The fade runs over the first 20 counts. For example, a count of 5 gives alpha 0.25.
            alpha = (float)(m_nResFadeCount)/20f;
        }

        drawResultYakuList(alpha);

        //点数を結果に表示
        drawResultPoint(alpha);
    }

    //=============================================================================
    //結果描画(Yaku)
    //=============================================================================
    protected void drawResultYakuList(float alpha) {
        GameContext context = GameContext.get();
        //手役の場合
        if (m_nTeyakuPlayer != -1) {
            int base_add_pos_x = context.viewCenterX() - 213;
            int base_add_pos_y = context.viewCenterY() - 340;
            SmartDrawer.draw(imgMHBGTexture, ImageAnchor.CENTER, base_add_pos_x, base_add_pos_y, alpha);

            // Result yaku textures are indexed by yaku number + 1, here and in the lists below.
            SmartDrawer.drawScale(imgResultYakuTexture.get(m_nResultMadeHandNo+1), ImageAnchor.CENTER, base_add_pos_x, base_add_pos_y-45, 0.75f, 0.75f, alpha);

            drawResultFudaList(base_add_pos_x, base_add_pos_y+5, alpha);
            // The score is right-anchored and the unit word left-anchored at the same x, so they
            // meet at the panel centre.
            drawResultNum(imgGameWordTexture, imgGameNumTexture, m_nResultScore, base_add_pos_x, base_add_pos_y+48, ImageAnchor.RIGHT, false, alpha);
            SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.LEFT, base_add_pos_x, base_add_pos_y+48, alpha);
        } else {
            int max = 0;

            if (m_nAgariPlayer != -1) {
                int base_add_pos_x = context.viewCenterX() - 213;
                int base_add_pos_y = context.viewCenterY() - 340;

                //アガったプレイヤーの役とイラストを表示
                for(int i = 0; i < 12; i++) {
                    // Only yaku with getMadeHand equal to 1 get a panel. The others leave no gap
                    // in the grid.
                    if (m_Player[m_nAgariPlayer].getMadeHand(i) != 1) { //揃っていない役は飛ばす
                        continue;
                    }

                    int score = 0;
                    switch (i) {
                        case 9:
                        case 10:
                        case 11:
                            // Yaku 9-11 add getMadeExCount to their base points.
                            score = GameDefine.MH_NEED[i][0] + m_Player[m_nAgariPlayer].getMadeExCount(i);
                            break;
                        default:
                            score = GameDefine.MH_NEED[i][0];
                            break;
                    }

                    //背景表示
                    int x = base_add_pos_x + (max % 3) * 213;
                    // Panels form a grid of 3 columns, 213 px apart, with rows 140 px apart. For
                    // example, the fourth yaku (max = 3) goes to column 0, row 1.
                    int y = base_add_pos_y + (max / 3) * 140;
                    SmartDrawer.draw(imgMHBGTexture, ImageAnchor.CENTER, x, y, alpha);

                    //役名と実際に使った花札を表示
                    SmartDrawer.drawScale(imgResultYakuTexture.get(i+1), ImageAnchor.CENTER, x, y-45, 0.75f, 0.75f, alpha);
                    // drawResultFudaList is given no yaku number. getMadeHandFuda is called for
                    // the same player and yaku just before it, so keep the two calls paired and in
                    // this order.
                    getMadeHandFuda(m_nAgariPlayer, i);
                    drawResultFudaList(x, y+5, alpha);
                    drawResultNum(imgGameWordTexture, imgGameNumTexture, score, x,  y+48, ImageAnchor.RIGHT, false, alpha);
                    SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.LEFT,  x,  y+48, alpha);
                    max++;
                }

                // The opponent's yaku are shown in every mode except practice mode with
                // gameRuleFlag[5] equal to 0.
                if (!isPracticeMode() ||
                        context.getGameSettings().gameRuleFlag[5] != 0) {
                    //アガったプレイヤーの役の下段に相手の役を並べる
                    base_add_pos_y = context.viewCenterY() - 340 + 30 + (max/3 + (max%3==0? 0: 1)) * 140;
                    // The opponent's rows start below the winner's rows. The winner's row count is
                    // rounded up, and 30 px are added. For example, max = 4 gives 2 rows, so the
                    // offset is 30 + 2 * 140 = 310.
                    int agari_team = 1 - m_nAgariPlayer;
                    int add = 0;
                    for(int i = 0; i < 12; i++)
                    {
                        if( m_Player[agari_team].getMadeHand( i ) != 1 )
                        {
                            continue;
                        }

                        int score = 0;
                        switch (i) {
                            case 9:
                            case 10:
                            case 11:
                                score = GameDefine.MH_NEED[i][0] + m_Player[agari_team].getMadeExCount(i);
                                break;
                            default:
                                score = GameDefine.MH_NEED[i][0];
                                break;
                        }

                        //背景表示
                        int x = base_add_pos_x + (add%3)*213;
                        int y = base_add_pos_y + (add/3)*140;
                        SmartDrawer.draw(imgMHBGTexture, ImageAnchor.CENTER, x, y, alpha);

                        //役名と実際に使った花札を表示
                        SmartDrawer.drawScale(imgResultYakuTexture.get(i+1), ImageAnchor.CENTER, x, y-45, 0.75f, 0.75f, alpha);
                        getMadeHandFuda(agari_team, i);
                        drawResultFudaList(x, y+5, alpha);
                        drawResultNum(imgGameWordTexture, imgGameNumTexture, score, x,  y+48, ImageAnchor.RIGHT, false, alpha);
                        SmartDrawer.draw(imgGameWordTexture.get(2), ImageAnchor.LEFT,  x,  y+48, alpha);
                        add++;
                    }

                    if( add > 0 )
                    {
                        // The heading above the opponent block is drawn only when the opponent has
                        // at least one made yaku. It sits 57.5 px above the first row.
                        SmartDrawer.draw(imgResultWordTexture.get(3), ImageAnchor.LOWER, context.viewCenterX(), (int)(base_add_pos_y - 57.5f), alpha);
                    }
                }
            }
        }
    }
}
