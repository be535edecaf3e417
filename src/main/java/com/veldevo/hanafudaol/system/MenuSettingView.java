/*
 * Runs the in-menu settings panel. It builds the rule toggles, the month and point number pickers,
 * a CPU difficulty selector, switches for BGM, SE, vibration and guide, a start button and a close
 * button, and a streak banner that cycles through uncleared incentives. Callers must call setup
 * with a menu type before showing the panel, then call update, draw and touchProcess each frame.
 * update moves through a state machine: init, a ten-step fade-in, selection, a save on close, a
 * fade-out, then closed. Every rule change goes through updateCurrentTouchButton, which hides the
 * previously opened up/down controls and, when saved practice turn data exists, asks before
 * erasing it and applying the change.
 */
package com.veldevo.hanafudaol.system;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.SoundManager;
import com.veldevo.hanafudaol.connection.ConnectContinueManager;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.data.IncentiveData;
import com.veldevo.hanafudaol.data.StreakRecordData;
import com.veldevo.hanafudaol.draw.ImageAnchor;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.scene.MenuScene;
import com.veldevo.hanafudaol.system.incentive.IncentiveHelper;
import com.veldevo.hanafudaol.ui.BlinkManager;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.ui.component.UIButton;
import com.veldevo.hanafudaol.ui.component.UIDialog;
import com.veldevo.hanafudaol.ui.component.UITextLabel;
import com.veldevo.hanafudaol.ui.customcomponent.NumberButton;
import com.veldevo.hanafudaol.ui.customcomponent.PopupWindow;
import com.veldevo.hanafudaol.ui.customcomponent.UpDownButton;
import com.veldevo.hanafudaol.util.TouchEvent;
import com.veldevo.hanafudaol.util.TouchedListener;

import java.util.HashMap;
import java.util.TreeMap;

public class MenuSettingView {

	private static final String TAG = "MenuSettingView";
	
	/** メニュータイプ CPUストリークモード */
	public static final int MENU_CPU_STREAK = 0;
	/** メニュータイプ CPU練習モード */
	public static final int MENU_CPU_PRACTICE = 1;
	/**
	 * Terminal state, reached when the fade-out count hits zero; isClosed tests for it. State
	 * values do not grow along the flow (fade-out is 20, select is 10), so the code only compares
	 * states for equality.
	 */
	public static final int SETTING_CLOSED = 21;
	/**
	 * Number of update calls in the selection state before the banner shows the next incentive;
	 * updateSelect counts it down.
	 */
	private static final int INCENTIVE_CHANGE_TIMER = 180;
	
	/** メニュータイプ 設定のみ */
	public static final int MENU_SETTING = 2;
	
	/**
	 * In update, INIT falls straight into FADEIN in the same call. FADEIN reaches SELECT after ten
	 * calls. setClose moves to START_CLOSE, which saves and then moves to FADEOUT, which ends at
	 * CLOSED.
	 */
	public static final int SETTING_INIT = 0;
	public static final int SETTING_FADEIN = 1;
	public static final int SETTING_FADEOUT = 20;
	/** 選択中のステート */
	public static final int SETTING_SELECT = 10;
	/** 閉じる処理を開始するステート */
	public static final int SETTING_START_CLOSE = 11;
	
	/**
	 * Vertical offset of the start button from the view centre.
	 */
	private static final int GAMESTART_OFFSET_Y = 217;
	private static final int GAMESTART_INIT_OFFSET_Y = 417;
	
	private static final String HINT_MONTH = "１回から１２回まで、勝負を行う回数を選択します";
	private static final String HINT_POINT = "設定した点数を奪い合うルールに変更できます（争奪戦なしの場合は点数に関係なく、設定した月数が終わるまで勝負します）";
	private static final String HINT_THREE_HOLDINGS = "３点取るまで上がることが出来ません";
	private static final String HINT_SEVEN_UP = "７点以上取って上がると点数が倍になります";
	private static final String HINT_KUTTSUKI = "開始直後に手札に同じ月のペアが４組揃っていると勝ちとなります";
	private static final String HINT_TESHI = "開始直後に手札に同じ月の札が４枚揃っていると勝ちとなります";
	private static final String HINT_DOUBLE = "こいこいをした後に上がると点数が倍になります（逆にこいこいの後に相手に上がられると相手の点数が倍になります）";
	private static final String HINT_HANAMI = "花見で一杯の役を有効にします。役のそろえ方はタイトルの役説明をご覧ください。";
	private static final String HINT_TSUKIMI = "芒に月と菊に盃の２枚を揃えるだけで役になります";
	private static final String HINT_DIFFICULTY = "CPUの難易度を４段階から選択します";
	private static final String HINT_BGM = "ゲーム中の音楽をON／OFFします";
	private static final String HINT_SE = "ゲーム中の効果音をON／OFFします";
	private static final String HINT_VIBRATION = "ゲーム中の振動をON／OFFします";
	private static final String HINT_GUIDE = "ゲーム中のガイドをON／OFFします";
	
	
	/** 設定画面フェード量 */
	private int m_nSettingFade;
	
	/**
	 * Current panel state, one of the SETTING_* values. draw shows nothing while it is still
	 * SETTING_INIT.
	 */
	private int m_nLocalState;
	/** 設定を表示フラグ */
	private boolean m_bVisibleSetting;
	
	/**
	 * The close and start arrays each give their button two images, entries 0 and 1.
	 */
	private Array<TextureAtlas.AtlasRegion> imgSettingCloseTexture;
	private Array<TextureAtlas.AtlasRegion> imgGameStartBtnTexture;
	/**
	 * Rule images are read at rule index minus one, so rule 1 uses entry 0. getRuleButtonRegion
	 * chooses between the on and off arrays.
	 */
	private Array<TextureAtlas.AtlasRegion> imgSettingRuleTexture;
	private Array<TextureAtlas.AtlasRegion> imgSettingRuleOffTexture;
	/**
	 * Indexed directly by the difficulty value stored in gameRuleFlag[8].
	 */
	private Array<TextureAtlas.AtlasRegion> imgCpuDifficulty;
	/**
	 * Indexed by settingNormalFlag position: 0 is BGM, 1 is SE, 2 is vibration.
	 */
	private Array<TextureAtlas.AtlasRegion> imgSettingNormalTexture;
	private Array<TextureAtlas.AtlasRegion> imgSettingNormalOffTexture;
	/**
	 * Digit images shared by the month and point number buttons.
	 */
	private Array<TextureAtlas.AtlasRegion> imgSettingCountTexture;
	private TextureRegion imgSettingMonth;
	private TextureRegion imgSettingPointBattle;
	private TextureRegion imgSettingPointBattleOff;
	
	/** ボタンID NONE */
	private static final int BUTTON_NONE = -1;
	/** ボタンID 月数 */
	private static final int BUTTON_MONTH = 0;
	/** ボタンID ポイント */
	private static final int BUTTON_POINT = 1;
	/** ボタンID 難易度 */
	private static final int BUTTON_DIFFICULTY = 2;
	/** ボタンID 難易度Up/Dwon */
	private static final int BUTTON_UP_DOWN_DIFFICULTY = 3;
	/** ボタンID 閉じる */
	private static final int BUTTON_CLOSE = 3;
	/** ボタンID PLAY START */
	private static final int BUTTON_PLAY_START = 1;
	/** ボタンID くっつき */
	private static final int BUTTON_KUTTSUKI = 4;
	/** ボタンID てし */
	private static final int BUTTON_TESHI = 5;
	/** ボタンID 二回 */
	private static final int BUTTON_DOUBLE = 6;
	/** ボタンID 花見 */
	private static final int BUTTON_HANAMI = 7;
	/** ボタンID 月見 */
	private static final int BUTTON_TSUKIMI = 8;
	/** ボタンID BGM */
	private static final int BUTTON_BGM = 9;
	/** ボタンID SE */
	private static final int BUTTON_SE = 10;
	/** ボタンID 振動 */
	private static final int BUTTON_VIBRATION = 11;
	/** ボタンID セブン上がり*/
	private static final int BUTTON_SEVEN_UP = 12;
	
	/** ボタンID ガイド*/
	private static final int BUTTON_GUIDE = 14;
	/** ボタンID ３光縛り*/
	private static final int BUTTON_THREE_HOLDING = 13;
	/**
	 * ID of the setting button last passed to updateCurrentTouchButton, or BUTTON_NONE. It decides
	 * which up/down controls are hidden when a different button is touched.
	 */
	private int mCurrentTouchMenuButton;
	/**
	 * One hint popup reused by every long-press listener. update advances it on every call, and
	 * touchProcess offers each event to it first.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Sorted map: touchProcess walks its keys ascending and draw walks them descending. Low IDs
	 * such as the month picker are therefore drawn on top and also receive touches first.
	 */
	private TreeMap<Integer, UIButton> settingButtons;
	
	/**
	 * Holds only the start and close buttons. Their IDs repeat values used as settingButtons keys,
	 * which works because the two maps are separate.
	 */
	private HashMap<Integer, UIButton> otherButtons;
	
	/** 現在のモードがCPU練習かCPUストリークか */
	private int mMenuType;
	
	/**
	 * Font for the best-streak and rank labels on the banner.
	 */
	private BitmapFont rankingFont;
	private static final int RANKING_FONT_SIZE = 32;
	private static final String RANKING_SHOW_TEXT = "●ランキング表示";
	/**
	 * Banner button. Its child labels are keyed by StreakInfoCid ordinals.
	 */
	private UIButton mStreakInfoButton;
	/**
	 * Created only when uncleared incentives exist and null otherwise; every use checks for null
	 * first.
	 */
	private NextIncentiveListView mNextIncentiveListView;
	private static final String CURRENT_STREAK_TEXT = "最高勝ち抜き数　%d連勝";
	private static final String CURRENT_STREAK_RANK = "勝ち抜きランキング　%d位";
	/**
	 * The count of uncleared incentives, the index of the one shown, and the calls left before
	 * switching. createStreakIncentive sets all three.
	 */
	private int mUnclearedIncentiveNum;
	private int mCurrentShowingIncentive;
	private int mShowingIncentiveChangeTimer;
	private MenuScene menuScene;
	
	/**
	 * コンストラクタ
	 */
	public MenuSettingView(MenuScene menuScene) {
		this.menuScene = menuScene;
		initialize();
	}
	
	
	private void initialize() {
		
		// Starts in practice mode, so the images built first follow the stored rule flags rather
		// than the fixed streak images.
		mMenuType = MENU_CPU_PRACTICE;
		
		m_nSettingFade = 0;
		m_bVisibleSetting = false;
		mCurrentTouchMenuButton = BUTTON_NONE;
		popupWindow = new PopupWindow();
		// Textures load before any button is built, because button constructors and
		// getRuleButtonRegion read these arrays.
		loadResource();
		initSettingButtons();
		initOtherButtons();
		createStreakInfoWindow();
	}
	
	private void loadResource() {
		ResourceManager resMgr = ResourceManager.get();
		
		imgSettingCloseTexture = resMgr.getRegions(
				ResourceManager.LoadAtlas.INMENU, "back_button");
		imgGameStartBtnTexture = resMgr.getRegions(
				ResourceManager.LoadAtlas.INMENU, "start_button");
		imgSettingRuleTexture = resMgr.getRegions(
				ResourceManager.LoadAtlas.INMENU, "setting_rule_on");
		imgSettingRuleOffTexture = resMgr.getRegions(
				ResourceManager.LoadAtlas.INMENU, "setting_rule_off");
		imgCpuDifficulty = resMgr.getRegions(
				ResourceManager.LoadAtlas.INMENU, "setting_cpu");
		imgSettingNormalTexture = resMgr.getRegions(
				ResourceManager.LoadAtlas.INMENU, "setting_normal_on");
		imgSettingNormalOffTexture = resMgr.getRegions(
				ResourceManager.LoadAtlas.INMENU, "setting_normal_off");
		imgSettingCountTexture = resMgr.getRegions(
				ResourceManager.LoadAtlas.INMENU, "setting_count");
		imgSettingMonth = resMgr.getRegion(
				ResourceManager.LoadAtlas.INMENU, "setting_battle_conf");
		imgSettingPointBattle = resMgr.getRegion(
				ResourceManager.LoadAtlas.INMENU, "setting_mode_on");
		imgSettingPointBattleOff = resMgr.getRegion(
				ResourceManager.LoadAtlas.INMENU, "setting_mode_off");
		
	}
	
	/**
	 * Builds the start and close buttons. The start button's handler depends on the menu type in
	 * effect when it is tapped, not when it was built.
	 */
	private void initOtherButtons() {
		final GameContext context = GameContext.get();
		otherButtons = new HashMap<Integer, UIButton>();
		
		UIButton playStartButton = new UIButton(
				imgGameStartBtnTexture.get(0),
				imgGameStartBtnTexture.get(1),
				context.viewCenterX(),
				context.viewCenterY() + GAMESTART_OFFSET_Y,
				ImageAnchor.CENTER);
		playStartButton.setTouchUpListener(new TouchedListener() {
			
			@Override
			public void execute() {
				// Streak mode continues when either a saved turn or a saved current streak count
				// exists. No dialog is shown in this mode.
				switch(mMenuType) {
				case MENU_CPU_STREAK:
					
					if(PlatformFactory.get().checkExistOnKey("cpuStreakTurnData") 
							|| PlatformFactory.get().checkExistOnKey("cpuStreakCurrentNum")) {
						setGameStart(true);
					}else {
						setGameStart(false);
					}
					break;
				// Settings-only mode also lands here, though setup hides the start button in that
				// mode.
				case MENU_CPU_PRACTICE:
				default:
					// With saved practice turn data the player chooses. OK resumes the saved game.
					// NG deletes the data, marks continue data for sending, and starts a new game.
					if(PlatformFactory.get().checkExistOnKey("cpuPracticeTurnData")) {
						
						ResourceManager resMgr = ResourceManager.get();
						UIDialog confirmContinueDialog = 
								new UIDialog(resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "dia01"));
						confirmContinueDialog.setOkButtonDismissListener(new TouchedListener() {
							
							@Override
							public void execute() {
								GameDefine.log(TAG, "initOtherButtons before setGameStart true");
								setGameStart(true);
							}
						});
						confirmContinueDialog.setNgButtonDismissListener(new TouchedListener() {
							
							@Override
							public void execute() {
								PlatformFactory.get().deleteFromFile("cpuPracticeTurnData");
								ConnectContinueManager.get().needSendContinueData();
								GameDefine.log(TAG, "initOtherButtons before setGameStart false");
								setGameStart(false);
							}
						});
						UIManager.get().addDialog(confirmContinueDialog);
						confirmContinueDialog.show(10);
					}else {
						GameDefine.log(TAG, "initOtherButtons before setGameStart false");
						setGameStart(false);
					}
					break;
				}
				
			}
		});
		playStartButton.setButtonSoundType(SoundManager.ButtonSoundType.DEFAULT_BUTTON);
		otherButtons.put(BUTTON_PLAY_START, playStartButton);
		
		// The close button sits 266 right of and 367 above the view centre; tapping it begins the
		// close sequence through setClose.
		UIButton closeButton = new UIButton(
				imgSettingCloseTexture.get(0),
				imgSettingCloseTexture.get(1),
				context.viewCenterX() + 266,
				context.viewCenterY() - 367,
				ImageAnchor.CENTER);
		closeButton.setTouchUpListener(new TouchedListener() {
			
			@Override
			public void execute() {
				setClose();
			}
		});
		closeButton.setButtonSoundType(SoundManager.ButtonSoundType.CANCEL_BUTTON);
		otherButtons.put(BUTTON_CLOSE, closeButton);
		
	}
	
	/**
	 * Saves context data, hides the streak banner, then asks the scene to start a CPU game,
	 * continuing saved data when isContinue is true.
	 */
	private void setGameStart(boolean isContinue) {
		
		GameContext.get().saveData();
		mStreakInfoButton.setVisible(false);
		menuScene.setCpuGameStart(isContinue);
	}
	
	/**
	 * Returns the on or off image for a rule index, read at entry ruleIndex - 1, so indexes start
	 * at 1; callers pass 1 to 7. In streak mode the stored flags are ignored: index 6 always shows
	 * off and every other index shows on. Otherwise a flag of 1 means on and any other value means
	 * off. Example: in practice mode with gameRuleFlag[3] = 0, it returns off-array entry 2.
	 */
	private TextureRegion getRuleButtonRegion(int ruleIndex) {
		
		GameContext context = GameContext.get();
		GameSettings gameSettings = context.getGameSettings();
		
		if(mMenuType == MENU_CPU_STREAK) {
			if(ruleIndex == 6) {
				return imgSettingRuleOffTexture.get(ruleIndex - 1);
			}else {
				return imgSettingRuleTexture.get(ruleIndex - 1);
			}
		}
		
		return (gameSettings.gameRuleFlag[ruleIndex] == 1)
				? imgSettingRuleTexture.get(ruleIndex - 1)
						: imgSettingRuleOffTexture.get(ruleIndex - 1);
	}
	
	/**
	 * Image for the BGM, SE or vibration switch. A flag of 1 picks the on array and any other
	 * value the off array, at the same index.
	 */
	private TextureRegion getBaseSettingButtonRegion(int buttonIndex) {
		GameContext context = GameContext.get();
		GameSettings gameSettings = context.getGameSettings();
		
		return (gameSettings.settingNormalFlag[buttonIndex] == 1)
				? imgSettingNormalTexture.get(buttonIndex)
						: imgSettingNormalOffTexture.get(buttonIndex);
	}
	
	/**
	 * Builds every setting button into settingButtons. Rule buttons flip a 0/1 gameRuleFlag entry
	 * with XOR 1. The sound, vibration and guide switches pass a null listener, so they change at
	 * once without the erase-data dialog. Rows sit at cy + drawBaseY plus 60, 120, 180, 240, 320
	 * and 380.
	 */
	private void initSettingButtons() {
		settingButtons = new TreeMap<Integer,UIButton>();
		final GameContext context = GameContext.get();
		final GameSettings gameSettings = context.getGameSettings();
		int cx = context.viewCenterX();
		int cy = context.viewCenterY();
		// Base row offset from the centre. -278 is also the row of the month and point pickers.
		int drawBaseY = -278;
		
		// 月数
		createMonthButton();
		
		// ポイント
		createPointButton();
		
		// ポップアップ位置には3光縛りボタンの高さを共通で使う
		final int buttonHalfHeight;
		
		//3光縛り
		{
			// Rule index 6 is the one getRuleButtonRegion forces off in streak mode, and
			// setSettingButtonParameter hides this button in that mode.
			final UIButton threeHoldingButton = new UIButton(
					getRuleButtonRegion(6),
					cx - 112,
					cy + drawBaseY + 60,
					ImageAnchor.CENTER);
			buttonHalfHeight = threeHoldingButton.getHeight()/2;
			threeHoldingButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					GameDefine.log(TAG, "initButtons touch sanmon shibari");
					updateCurrentTouchButton(BUTTON_THREE_HOLDING, new TouchedListener() {
						
						@Override
						public void execute() {
							// This toggle runs inside the listener given to
							// updateCurrentTouchButton. When saved practice data exists, it runs
							// only from the dialog's OK listener, after that data is erased.
							gameSettings.gameRuleFlag[6] ^= 1;
							UIButton button = settingButtons.get(BUTTON_THREE_HOLDING);
							button.changeButtonImg(getRuleButtonRegion(6));
						}
					});
				}
			});
			threeHoldingButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					// The hint popup is anchored at the button's x and at its y minus the shared
					// half height.
					popupWindow.setup(HINT_THREE_HOLDINGS, threeHoldingButton.getX(), threeHoldingButton.getY() - buttonHalfHeight);
				}
			});
			threeHoldingButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_THREE_HOLDING, threeHoldingButton);
		}
		
		
		// セブンアップ
		{
			// Uses rule index 7. setSettingButtonParameter moves it to cx in streak mode and back
			// to cx + 94 otherwise.
			final UIButton sevenUpButton = new UIButton(
					getRuleButtonRegion(7),
					cx + 94,
					cy + drawBaseY + 60,
					ImageAnchor.CENTER);
			sevenUpButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_SEVEN_UP, new TouchedListener() {
						
						@Override
						public void execute() {
							gameSettings.gameRuleFlag[7] ^= 1;
							UIButton button = settingButtons.get(BUTTON_SEVEN_UP);
							button.changeButtonImg(getRuleButtonRegion(7));
						}
					});
				}
			});
			sevenUpButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_SEVEN_UP, sevenUpButton.getX(), sevenUpButton.getY() - buttonHalfHeight);
				}
			});
			sevenUpButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_SEVEN_UP, sevenUpButton);
		}
		
		// くっつき
		{
			// Rule index is the button ID minus one (4 - 1 = 3). Teshi and double follow the same
			// scheme, but hanami and tsukimi use the fixed indexes 2 and 1.
			final UIButton kuttsukiButton = new UIButton(
					getRuleButtonRegion(BUTTON_KUTTSUKI - 1),
					cx - 172,
					cy + drawBaseY + 120,
					ImageAnchor.CENTER);
			kuttsukiButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_KUTTSUKI, new TouchedListener() {
						
						@Override
						public void execute() {
							gameSettings.gameRuleFlag[BUTTON_KUTTSUKI - 1] ^= 1;
							UIButton button = settingButtons.get(BUTTON_KUTTSUKI);
							button.changeButtonImg(getRuleButtonRegion(BUTTON_KUTTSUKI - 1));
						}
					});
				}
			});
			kuttsukiButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_KUTTSUKI, kuttsukiButton.getX(), kuttsukiButton.getY()- buttonHalfHeight);
				}
			});
			kuttsukiButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_KUTTSUKI, kuttsukiButton);
		}
		
		// てし
		{
			final UIButton teshiButton = new UIButton(
					getRuleButtonRegion(BUTTON_TESHI - 1),
					cx - 4,
					cy + drawBaseY + 120,
					ImageAnchor.CENTER);
			teshiButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_TESHI, new TouchedListener() {
						
						@Override
						public void execute() {
							gameSettings.gameRuleFlag[BUTTON_TESHI - 1] ^= 1;
							UIButton button = settingButtons.get(BUTTON_TESHI);
							button.changeButtonImg(getRuleButtonRegion(BUTTON_TESHI - 1));
						}
					});
				}
			});
			teshiButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_TESHI, teshiButton.getX(), teshiButton.getY() - buttonHalfHeight);
				}
			});
			teshiButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_TESHI, teshiButton);
		}
		
		// 二回
		{
			final UIButton doubleButton = new UIButton(
					getRuleButtonRegion(BUTTON_DOUBLE - 1),
					cx + 168,
					cy + drawBaseY + 120,
					ImageAnchor.CENTER);
			doubleButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_DOUBLE, new TouchedListener() {
						
						@Override
						public void execute() {
							gameSettings.gameRuleFlag[BUTTON_DOUBLE - 1] ^= 1;
							UIButton button = settingButtons.get(BUTTON_DOUBLE);
							button.changeButtonImg(getRuleButtonRegion(BUTTON_DOUBLE - 1));
						}
					});
				}
			});
			doubleButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_DOUBLE, doubleButton.getX(), doubleButton.getY() - buttonHalfHeight);
				}
			});
			doubleButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_DOUBLE, doubleButton);
		}
		
		// 花見
		{
			final UIButton hanamiButton = new UIButton(
					getRuleButtonRegion(2),
					cx - 140,
					cy + drawBaseY + 180,
					ImageAnchor.CENTER);
			hanamiButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_HANAMI, new TouchedListener() {
						
						@Override
						public void execute() {
							gameSettings.gameRuleFlag[2] ^= 1;
							UIButton button = settingButtons.get(BUTTON_HANAMI);
							button.changeButtonImg(getRuleButtonRegion(2));
						}
					});
				}
			});
			hanamiButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_HANAMI, hanamiButton.getX(), hanamiButton.getY() - buttonHalfHeight);
				}
			});
			hanamiButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_HANAMI, hanamiButton);
		}
		
		// 月見
		{
			final UIButton tsukimiButton = new UIButton(
					getRuleButtonRegion(1),
					cx + 140,
					cy + drawBaseY + 180,
					ImageAnchor.CENTER);
			tsukimiButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_TSUKIMI, new TouchedListener() {
						
						@Override
						public void execute() {
							gameSettings.gameRuleFlag[1] ^= 1;
							UIButton button = settingButtons.get(BUTTON_TSUKIMI);
							button.changeButtonImg(getRuleButtonRegion(1));
						}
					});
				}
			});
			tsukimiButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_TSUKIMI, tsukimiButton.getX(), tsukimiButton.getY() - buttonHalfHeight);
				}
			});
			tsukimiButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_TSUKIMI, tsukimiButton);
		}
		
		// 難易度
		{
			// The stored difficulty value doubles as the index of its image.
			int difficulty = context.getGameSettings().gameRuleFlag[8];
			final UIButton difficultyButton = new UIButton(
					imgCpuDifficulty.get(difficulty),
					cx - 8,
					cy + drawBaseY + 240,
					ImageAnchor.CENTER);
			difficultyButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					// A null listener makes this call only switch the active button. The up/down
					// pair is shown afterwards, so the hide step inside the call cannot close it.
					updateCurrentTouchButton(BUTTON_DIFFICULTY, null);
					settingButtons.get(BUTTON_UP_DOWN_DIFFICULTY).setVisible(true);
				}
			});
			difficultyButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_DIFFICULTY, difficultyButton.getX(), difficultyButton.getY() - buttonHalfHeight);
				}
			});
			difficultyButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_DIFFICULTY, difficultyButton);
			
			UpDownButton upDownButton = new UpDownButton(
					difficultyButton.getX() + 83,
					difficultyButton.getY(),
					difficultyButton.getAnchor());
			upDownButton.setButtonDistance(180);
			upDownButton.setUpButtonListener(new TouchedListener() {
				
				@Override
				public void execute() {
					SoundManager.playSE(SoundManager.Se.SE_SETTING_NUMBER_CHANGE);
					updateCurrentTouchButton(BUTTON_DIFFICULTY, new TouchedListener() {
						
						@Override
						public void execute() {
							// After the settings object changes the difficulty, the image is
							// re-read from gameRuleFlag[8], so the shown image follows whatever
							// value it stored.
							gameSettings.incrementDifficulty();
							
							int difficulty = context.getGameSettings().gameRuleFlag[8];
							
							settingButtons.get(BUTTON_DIFFICULTY).changeButtonImg(imgCpuDifficulty.get(difficulty));
						}
					});
				}
			});
			upDownButton.setDownButtonListener(new TouchedListener() {
				
				@Override
				public void execute() {
					SoundManager.playSE(SoundManager.Se.SE_SETTING_NUMBER_CHANGE);
					updateCurrentTouchButton(BUTTON_DIFFICULTY, new TouchedListener() {
						
						@Override
						public void execute() {
							
							gameSettings.decrementDifficulty();
							
							int difficulty = context.getGameSettings().gameRuleFlag[8];
							
							settingButtons.get(BUTTON_DIFFICULTY).changeButtonImg(imgCpuDifficulty.get(difficulty));
						}
					});
				}
			});
			// Hidden until the difficulty button is tapped. Stored under ID 3, so it gets touches
			// before the rule buttons and is drawn over them.
			upDownButton.setVisible(false);
			settingButtons.put(BUTTON_UP_DOWN_DIFFICULTY, upDownButton);
		}
		
		// BGM
		{
			final UIButton bgmButton = new UIButton(
					getBaseSettingButtonRegion(0),
					cx - 94,
					cy + drawBaseY + 320,
					ImageAnchor.CENTER);
			bgmButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					// Sound and vibration switches pass null, so they apply immediately and never
					// touch saved practice data. setRuleSettingButtonTouchEnable also leaves them
					// active in streak mode.
					updateCurrentTouchButton(BUTTON_BGM, null);
					gameSettings.changeBgmValid(!gameSettings.isBgmValid());
					bgmButton.changeButtonImg(getBaseSettingButtonRegion(0));
				}
			});
			bgmButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_BGM, bgmButton.getX(), bgmButton.getY() - buttonHalfHeight);
				}
			});
			bgmButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_BGM, bgmButton);
		}
		
		// SE
		{
			final UIButton seButton = new UIButton(
					getBaseSettingButtonRegion(1),
					cx + 78,
					cy + drawBaseY + 320,
					ImageAnchor.CENTER);
			seButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_SE, null);
					gameSettings.changeSeValid(!gameSettings.isSeValid());
					UIButton se = settingButtons.get(BUTTON_SE);
					se.changeButtonImg(getBaseSettingButtonRegion(1));
				}
			});
			seButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_SE, seButton.getX(), seButton.getY() - buttonHalfHeight);
				}
			});
			seButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_SE, seButton);
		}
		
		// 振動
		{
			final UIButton vibrationButton = new UIButton(
					getBaseSettingButtonRegion(2),
					cx - 16,
					cy + drawBaseY + 380,
					ImageAnchor.CENTER);
			vibrationButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_VIBRATION, null);
					gameSettings.changeVibrationValid(!gameSettings.isVibrationValid());
					UIButton vibration = settingButtons.get(BUTTON_VIBRATION);
					vibration.changeButtonImg(getBaseSettingButtonRegion(2));
					
				}
			});
			vibrationButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_VIBRATION, vibrationButton.getX(), vibrationButton.getY() - buttonHalfHeight);
				}
			});
			vibrationButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_VIBRATION, vibrationButton);
		}
		
		// ガイド
		{
			// Guide images are fetched here rather than in loadResource. Their state lives in
			// settingNormalFlag[3].
			ResourceManager resMgr = ResourceManager.get();
			final TextureRegion guideOnRegion = 
					resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "setting_guid_on");
			final TextureRegion guideOffRegion = 
					resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "setting_guid_off");
			final TextureRegion region =
					(gameSettings.settingNormalFlag[3] == 1)
					? guideOnRegion : guideOffRegion;
			
			final int guideX = cx + 69;
			// Position is taken from the centre directly, not from drawBaseY; cy + 102 equals cy +
			// drawBaseY + 380, the vibration row.
			final int guideY = cy + 102;
			
			final UIButton guideButton = new UIButton(
					region,
					guideX,
					guideY,
					ImageAnchor.CENTER);
			
			guideButton.setTouchUpListener(new TouchedListener() {
				
				@Override
				public void execute() {
					updateCurrentTouchButton(BUTTON_GUIDE, null);
					// Flipped with XOR and applied without the erase-data dialog. The image is
					// then chosen from the two regions captured above.
					gameSettings.settingNormalFlag[3] ^= 1;
					TextureRegion currentGuideRegion =
							(gameSettings.settingNormalFlag[3] == 1)
							? guideOnRegion : guideOffRegion;
					UIButton guide = settingButtons.get(BUTTON_GUIDE);
					guide.changeButtonImg(currentGuideRegion);
				}
			});
			
			guideButton.setLongPressListener(10, new TouchedListener() {
				
				@Override
				public void execute() {
					popupWindow.setup(HINT_GUIDE, guideButton.getX(), guideButton.getY() - buttonHalfHeight);
				}
			});
			guideButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
			settingButtons.put(BUTTON_GUIDE, guideButton);
		}
		
	}
	
	/**
	 * Builds the month picker showing gameDefRound. Tapping the button opens its up/down pair, and
	 * the pair steps the value in a loop from 1 to 12. Example: 12 up becomes 13 and wraps to 1; 1
	 * down becomes 0 and wraps to 12.
	 */
	private void createMonthButton() {
		
		final GameContext context = GameContext.get();
		int cx = context.viewCenterX();
		int cy = context.viewCenterY();
		// 月数
		final NumberButton monthButton = new NumberButton(
				imgSettingMonth,
				imgSettingCountTexture,
				cx - 126,
				cy - 278,
				ImageAnchor.CENTER);
		final int buttonHalfHeight = monthButton.getHeight()/2;
		monthButton.setTouchUpListener(new TouchedListener() {
			
			@Override
			public void execute() {
				// The pair is shown before updateCurrentTouchButton runs. A different active
				// picker gets hidden, while this one, with the same ID, stays open on later taps.
				NumberButton su = (NumberButton)settingButtons.get(BUTTON_MONTH);
				su.setUpDownVisible(true);
				updateCurrentTouchButton(BUTTON_MONTH, null);
			}
		});
		monthButton.enableNumberWidthAdd(false);
		monthButton.setNumberAlignment(NumberButton.NumberAlignment.ALIGN_LEFT);
		monthButton.setNumberSpace(0);
		monthButton.enableDirectNumberDraw(true);
		monthButton.setNumber(context.getGameSettings().gameDefRound);
		
		monthButton.setNumberPosOffset(5, 0);
		
		monthButton.addUpDownButton(new TouchedListener() {
			
			@Override
			public void execute() {
				SoundManager.playSE(SoundManager.Se.SE_SETTING_NUMBER_CHANGE);
				updateCurrentTouchButton(BUTTON_MONTH, new TouchedListener() {
					
					@Override
					public void execute() {
						GameSettings gameSettings = context.getGameSettings();
						gameSettings.gameDefRound++;
						if(gameSettings.gameDefRound > 12) {
							gameSettings.gameDefRound = 1;
						}
						monthButton.setNumber(gameSettings.gameDefRound);
					}
				});
			}
		}, new TouchedListener() {
			
			@Override
			public void execute() {
				SoundManager.playSE(SoundManager.Se.SE_SETTING_NUMBER_CHANGE);
				updateCurrentTouchButton(BUTTON_MONTH, new TouchedListener() {
					
					@Override
					public void execute() {
						
						GameSettings gameSettings = context.getGameSettings();
						gameSettings.gameDefRound--;
						if(gameSettings.gameDefRound < 1) {
							gameSettings.gameDefRound = 12;
						}
						monthButton.setNumber(gameSettings.gameDefRound);
					}
				});
			}
		}
		, 0, 0, 180);
		monthButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
		monthButton.updateUpDownButton();
		// The pair starts hidden; only a tap on the month button opens it.
		monthButton.setUpDownVisible(false);
		
		monthButton.setLongPressListener(10, new TouchedListener() {

			@Override
			public void execute() {
				popupWindow.setup(HINT_MONTH, monthButton.getX(), monthButton.getY() - buttonHalfHeight);
			}
		});
		settingButtons.put(BUTTON_MONTH, monthButton);
	}
	
	/**
	 * A gameRuleFlag[0] of -1 means point battle is on: on image, visible number, x = cx + 64. Any
	 * other value gives the off image, a hidden number and x = cx + 32.
	 */
	private void createPointButton() {
		final GameContext context = GameContext.get();
		GameSettings gameSettings = context.getGameSettings();
		int cx = context.viewCenterX();
		int cy = context.viewCenterY();
		
		TextureRegion pointButtonRegion = imgSettingPointBattle;
		boolean isScramble = true;
		
		int pointButtonX = cx + 64;
		if(gameSettings.gameRuleFlag[BUTTON_POINT - 1] != -1) {
			pointButtonRegion = imgSettingPointBattleOff;
			isScramble = false;
			pointButtonX -= 32;
		}
		final NumberButton pointButton = new NumberButton(
				pointButtonRegion,
		                                                 imgSettingCountTexture,
		                                                 pointButtonX,
		                                                 cy - 278,
		                                                 ImageAnchor.CENTER);
		final int buttonHalfHeight = pointButton.getHeight()/2;
		pointButton.setTouchUpListener(new TouchedListener() {
			
			@Override
			public void execute() {
				// Tapping the button body toggles the mode through the erase-data gate. Tapping
				// the number part, through setNumberButtonLisntener, opens the up/down pair
				// instead.
				updateCurrentTouchButton(BUTTON_POINT, new TouchedListener() {
					
					@Override
					public void execute() {
						NumberButton point = (NumberButton)getSettingButton(BUTTON_POINT);
						// Turning the mode off writes 0, so any value other than -1 reads as off
						// everywhere in this view.
						if(gameSettings.gameRuleFlag[BUTTON_POINT - 1] == -1) {
							gameSettings.gameRuleFlag[BUTTON_POINT - 1] = 0;
							// 点数の表示を非表示への変更
							point.setNumberVisible(false);
							point.setUpDownVisible(false);
							point.changeButtonImg(imgSettingPointBattleOff);
							// X座標を32pix左へ
							point.setPosition(cx + 32, point.getY());
						}else {
							gameSettings.gameRuleFlag[BUTTON_POINT - 1] = -1;
							// 点数の表示への変更
							point.setNumberVisible(true);
							point.setUpDownVisible(true);
							point.changeButtonImg(imgSettingPointBattle);
							// X座標を32pix右へ
							point.setPosition(cx + 64, point.getY());
						}
					}
				});
			}
		});
		pointButton.setNumberAlignment(NumberButton.NumberAlignment.ALIGN_LEFT);
		pointButton.enableNumberButton(true);
		pointButton.setNumberButtonLisntener(new TouchedListener() {
			
			@Override
			public void execute() {
				NumberButton point = (NumberButton)getSettingButton(BUTTON_POINT);
				point.setUpDownVisible(true);
				updateCurrentTouchButton(BUTTON_POINT, null);
			}
		});
		// At least two digits are drawn, matching the 1..99 range below.
		pointButton.setMinNumberDigit(2);
		pointButton.setNumberPosOffset(0, 0);
		pointButton.setNumberSpace(0);
		pointButton.setNumber(context.getGameSettings().gameDefPoint);
		pointButton.addUpDownButton(new TouchedListener() {
			
			@Override
			public void execute() {
				SoundManager.playSE(SoundManager.Se.SE_SETTING_NUMBER_CHANGE);
				updateCurrentTouchButton(BUTTON_POINT, new TouchedListener() {
					
					@Override
					public void execute() {
						GameSettings gameSettings = context.getGameSettings();
						// Wraps within 1..99: 99 up gives 100 and becomes 1; 1 down gives 0 and
						// becomes 99.
						gameSettings.gameDefPoint++;
						if(gameSettings.gameDefPoint >= 100 ) {
							gameSettings.gameDefPoint = 1;
						}
						pointButton.setNumber(gameSettings.gameDefPoint);
					}
				});
			}
		}, new TouchedListener() {
			
			@Override
			public void execute() {
				SoundManager.playSE(SoundManager.Se.SE_SETTING_NUMBER_CHANGE);
				updateCurrentTouchButton(BUTTON_POINT, new TouchedListener() {
					
					@Override
					public void execute() {
						GameSettings gameSettings = context.getGameSettings();
						gameSettings.gameDefPoint--;
						if(gameSettings.gameDefPoint <= 0) {
							gameSettings.gameDefPoint = 99;
						}
						pointButton.setNumber(gameSettings.gameDefPoint);
					}
				});
			}
		}
		, 0, 0, 180);
		// Long press is enabled only on the first button of the pair.
		pointButton.getUpDownButton(0).enableLongPress(10);
		pointButton.updateUpDownButton();
		pointButton.setUpDownVisible(false);
		// The number shows only while point battle is on, matching the image chosen above.
		pointButton.setNumberVisible(isScramble);
		pointButton.setButtonSoundType(SoundManager.ButtonSoundType.SWITCH_BUTTON);
		
		pointButton.setLongPressListener(10, new TouchedListener() {

			@Override
			public void execute() {
				popupWindow.setup(HINT_POINT, pointButton.getX(), pointButton.getY() - buttonHalfHeight);
			}
		});
		
		settingButtons.put(BUTTON_POINT, pointButton);
	}
	
	
	/**
	 * Returns null for an ID with no button. The point callbacks cast the result without a check,
	 * so BUTTON_POINT must stay in the map.
	 */
	private UIButton getSettingButton(int buttonID) {
		
		if(!settingButtons.containsKey(buttonID)) {
			return null;
		}
		
		return settingButtons.get(buttonID);
	}
	
	/**
	 * Central gate for setting changes. When a different button is touched, the up/down controls
	 * of the previously active picker (month, point or difficulty) are hidden; the same ID leaves
	 * them open. A non-null listener carries the actual change. If saved practice turn data
	 * exists, a dialog is shown, and only its OK path resets the scene's practice state, deletes
	 * the data, flags continue data and runs the change; otherwise the change runs at once.
	 */
	private void updateCurrentTouchButton(int buttonID, TouchedListener touchedListener) {
		if(buttonID != mCurrentTouchMenuButton) {
			
			switch(mCurrentTouchMenuButton) {
			case BUTTON_MONTH:
				((NumberButton)settingButtons.get(BUTTON_MONTH)).setUpDownVisible(false);
				break;
			case BUTTON_POINT:
				((NumberButton)settingButtons.get(BUTTON_POINT)).setUpDownVisible(false);
				break;
			case BUTTON_DIFFICULTY:
				settingButtons.get(BUTTON_UP_DOWN_DIFFICULTY).setVisible(false);
				break;
			default:
				break;
			}
		}
		mCurrentTouchMenuButton = buttonID;
		
		if(touchedListener != null) {
			
			if(PlatformFactory.get().checkExistOnKey("cpuPracticeTurnData")) {

				ResourceManager resMgr = ResourceManager.get();
				UIDialog eraseContinueDataDialog = new UIDialog(
						resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "dia02"));
				eraseContinueDataDialog.setOkButtonDismissListener(new TouchedListener() {

					@Override
					public void execute() {

						// The scene is told first, then the stored data is deleted, then the
						// change is applied.
						menuScene.onPracticeDataCleared();

						PlatformFactory.get().deleteFromFile("cpuPracticeTurnData");
						ConnectContinueManager.get().needSendContinueData();
						touchedListener.execute();
					}
				});
				UIManager.get().addDialog(eraseContinueDataDialog);
				eraseContinueDataDialog.show(10);
			}else {
				touchedListener.execute();
			}
			
			
		}
	}
	
	private void clearCurrentTouchButton() {
		mCurrentTouchMenuButton = BUTTON_NONE;
	}
	
	/**
	 * Enables or disables touch-up on every setting button except SE, BGM and vibration, including
	 * the picker bodies and the difficulty up/down pair. setup disables them in streak mode, so
	 * the fixed streak rules cannot be edited there.
	 */
	private void setRuleSettingButtonTouchEnable(boolean enable) {
		for(Integer key : settingButtons.keySet()) {
			switch(key) {
			case BUTTON_SE:
			case BUTTON_BGM:
			case BUTTON_VIBRATION:
				break;
			default:
				settingButtons.get(key).setTouchUpListenerValid(enable);
				break;
			}
		}
	}
	
	/**
	 * Brings the images, positions and visibility of all setting buttons in line with the menu
	 * type and stored settings, after clearing the active button. Buttons whose case sets no
	 * region keep their current image.
	 */
	private void setSettingButtonParameter() {
		clearCurrentTouchButton();
		final GameContext context = GameContext.get();
		int cx = context.viewCenterX();
		int cy = context.viewCenterY();
		
		//セッティングボタン全ての画像・位置・表示状態を更新
		for(Integer key : settingButtons.keySet()) {
			UIButton button = settingButtons.get(key);
			TextureRegion changeButtonRegion = null;
			switch(key) {
			case BUTTON_SE:
				break;
			case BUTTON_BGM:
				break;
			case BUTTON_UP_DOWN_DIFFICULTY:
				break;
			case BUTTON_KUTTSUKI:
				changeButtonRegion = getRuleButtonRegion(key - 1);
				break;
			case BUTTON_DIFFICULTY:
				break;
			case BUTTON_DOUBLE:
				changeButtonRegion = getRuleButtonRegion(key - 1);
				break;
			case BUTTON_HANAMI:
				changeButtonRegion = getRuleButtonRegion(2);
				break;
			case BUTTON_MONTH:
				break;
			case BUTTON_POINT:
				break;
			case BUTTON_TESHI:
				changeButtonRegion = getRuleButtonRegion(key - 1);
				break;
			case BUTTON_TSUKIMI:
				changeButtonRegion = getRuleButtonRegion(1);
				break;
			case BUTTON_THREE_HOLDING:
				if(mMenuType == MENU_CPU_STREAK) {
					button.setVisible(false);
				}else {
					button.setVisible(true);
				}
				changeButtonRegion = getRuleButtonRegion(6);
				break;
			case BUTTON_SEVEN_UP:
				if(mMenuType == MENU_CPU_STREAK) {
					// Streak mode hides the three-holdings button, so seven-up moves to the centre
					// of its row; otherwise it goes back to cx + 94.
					button.setPosition(cx, button.getY());
				}else {
					button.setPosition(cx + 94, button.getY());
				}
				
				changeButtonRegion = getRuleButtonRegion(7);
				break;
			case BUTTON_VIBRATION:
				// Vibration sits at cx - 16 in streak mode, where the guide is hidden. Otherwise
				// it sits at cx - 86, sharing the row with the guide at cx + 69.
				if(mMenuType == MENU_CPU_STREAK) {
					button.setPosition(cx - 16, button.getY());
				}else {
					button.setPosition(cx - 86, button.getY());
				}
				break;
			case BUTTON_GUIDE:
				if(mMenuType == MENU_CPU_STREAK) {
					button.setVisible(false);
				}else {
					button.setVisible(true);
				}
				break;
			
			default:
				break;
			}
			
			if(changeButtonRegion != null) {
				button.changeButtonImg(changeButtonRegion);
			}
		}
		
		GameSettings gameSettings = GameContext.get().getGameSettings();
		
		// 難易度調整ボタンの非表示
		settingButtons.get(BUTTON_UP_DOWN_DIFFICULTY).setVisible(false);
		UIButton difficulty = settingButtons.get(BUTTON_DIFFICULTY);
		if(mMenuType == MENU_CPU_STREAK) {
			difficulty.setVisible(false);
		}else {
			difficulty.setVisible(true);
		}
		
		// 月設定
		NumberButton monthButton = (NumberButton)settingButtons.get(BUTTON_MONTH);
		monthButton.setUpDownVisible(false);
		if(mMenuType == MENU_CPU_STREAK) {
			// Streak mode shows a fixed 3 without changing gameDefRound.
			monthButton.setNumber(3);
		}else {
			monthButton.setNumber(gameSettings.gameDefRound);
		}
		
		// ポイント設定
		NumberButton point = (NumberButton)settingButtons.get(BUTTON_POINT);
		point.setUpDownVisible(false);
		// Streak mode always shows point battle off, whatever gameRuleFlag[0] holds. The practice
		// branch repeats the choice made in createPointButton, because a streak visit may have
		// moved and re-imaged the button.
		if(mMenuType == MENU_CPU_STREAK) {
			point.setNumberVisible(false);
			point.setPosition(cx + 32, point.getY());
			point.changeButtonImg(imgSettingPointBattleOff);
		}else {
			int drawX = cx + 64;
			TextureRegion drawRegion = imgSettingPointBattle;
			boolean scramble = true;
			if(gameSettings.gameRuleFlag[BUTTON_POINT - 1] != -1) {
				drawX -= 32;
				drawRegion = imgSettingPointBattleOff;
				scramble = false;
			}
			point.setPosition(drawX, point.getY());
			point.setNumberVisible(scramble);
			point.setNumber(gameSettings.gameDefPoint);
			point.changeButtonImg(drawRegion);
		}
		
		
		
	}
	
	/**
	 * Prepares the panel for a menu type and restarts it from SETTING_INIT, so the next update
	 * starts a new fade-in. Streak mode locks the rule buttons, shows the banner and registers the
	 * next-incentive blink key, which setClose removes. Other types unlock the buttons and hide
	 * the banner.
	 */
	public void setup(int menuType) {
		
		mMenuType = menuType;
		
		m_nLocalState = SETTING_INIT;
		
		switch(mMenuType) {
		case MENU_CPU_STREAK:
			setRuleSettingButtonTouchEnable(false);
			mStreakInfoButton.setVisible(true);
			
			BlinkManager.get().add(BlinkManager.FadeKey.NEXT_INCENTIVE, 10000000);
			break;
		case MENU_CPU_PRACTICE:
		case MENU_SETTING:
		default:
			setRuleSettingButtonTouchEnable(true);
			mStreakInfoButton.setVisible(false);
			break;
		}
		
		// PlayStartボタンの非表示
		if(menuType == MENU_SETTING) {
			otherButtons.get(BUTTON_PLAY_START).setVisible(false);
		}else {
			otherButtons.get(BUTTON_PLAY_START).setVisible(true);
		}
		
		// Runs last, after touch enabling and visibility are set; it also clears the active
		// button.
		setSettingButtonParameter();
	}
	
	/**
	 * Builds the hidden streak banner with up to three stacked labels: best streak, rank, and the
	 * first uncleared incentive. Each label's y is the previous y plus its drawn height plus a gap
	 * of 15, then 40. Example: for a banner 200 high with labels 32 high, y is 40 - 100 = -60,
	 * then -60 + 32 + 15 = -13, then -13 + 32 + 40 = 59.
	 */
	private void createStreakInfoWindow() {
		
		// The font is generated from the three banner text constants joined together.
		rankingFont = FontUtil.generateBitmapFont(RANKING_FONT_SIZE,
				RANKING_SHOW_TEXT + CURRENT_STREAK_TEXT + CURRENT_STREAK_RANK);
		
		final GameContext context = GameContext.get();
		ResourceManager resMgr = ResourceManager.get();
		TextureRegion bgRegion = resMgr.getRegion(ResourceManager.LoadAtlas.INMENU, "bnr01");
		mStreakInfoButton = new UIButton(0,
				bgRegion,
				context.viewCenterX(),
				context.viewHeight() - bgRegion.getRegionHeight()/2 - 10,
				ImageAnchor.CENTER);
		mStreakInfoButton.setPressedScaleValid(false);
		mStreakInfoButton.setVisible(false);
		
		mStreakInfoButton.setTouchUpListener(new TouchedListener() {
			
			@Override
			public void execute() {
				GameDefine.log(TAG, "incentiveView clicked called.");
				SoundManager.playSE(SoundManager.Se.SE_DEFAULT_BUTTON);
				// The list view exists only when uncleared incentives were found, so with none the
				// tap just plays the sound.
				if (mNextIncentiveListView != null) {
					mNextIncentiveListView.setup(null);
				}
			}
		});
		
		int offsetY = 40 - mStreakInfoButton.getHeight()/2;
		UITextLabel maxStreakText = new UITextLabel(
				StreakInfoCid.CID_MAX_STREAK.ordinal(),
				createMaxStreakText(),
				RANKING_FONT_SIZE,
				rankingFont,
				Color.WHITE,
				60 - mStreakInfoButton.getWidth()/2,
				offsetY,
				ImageAnchor.LEFT,
				false, 0);
		mStreakInfoButton.add(maxStreakText);
		offsetY += maxStreakText.getDrawHeight() + 15;
		
		UITextLabel streakRank = new UITextLabel(
				StreakInfoCid.CID_STREAK_RANK.ordinal(),
				createStreakRank(),
				RANKING_FONT_SIZE,
				rankingFont,
				Color.WHITE,
				60 - mStreakInfoButton.getWidth()/2,
				offsetY,
				ImageAnchor.LEFT,
				false, 0);
		mStreakInfoButton.add(streakRank);
		offsetY += streakRank.getDrawHeight() + 40;
		
		// The incentive label is left out when there are no uncleared incentives.
		UITextLabel temp = createStreakIncentive(60 - mStreakInfoButton.getWidth()/2, offsetY, mStreakInfoButton.getWidth() - 50);
		if(temp != null) mStreakInfoButton.add(temp);
		
	}
	
	
	private String createMaxStreakText() {
		GameContext context = GameContext.get();
		// Uses String.replace rather than format, so every "%d" in the text receives the
		// best-streak value.
		String showText = CURRENT_STREAK_TEXT.replace("%d", String.valueOf(context.getGameSaveData().getStreakRecordData().get(StreakRecordData.AddRecordType.STREAK)));
		
		return showText;
	}
	
	private String createStreakRank() {
		GameContext context = GameContext.get();
		String showText = CURRENT_STREAK_RANK.replace("%d", String.valueOf(context.getGameSaveData().getMyStreakRank()));
		
		return showText;
	}
	
	/**
	 * Returns a label for the first uncleared incentive and sets up the rotation counters and the
	 * list view, or returns null with zeroed counters when the list is null or empty.
	 */
	private UITextLabel createStreakIncentive(int offsetX, int offsetY, int maxShowWidth) {

		IncentiveHelper helper = IncentiveHelper.get();
		Array<IncentiveData> incentiveDataArray = helper.getUnclearedIncentiveList();
		
		UITextLabel streakIncentive = null;
		
		if(incentiveDataArray != null && incentiveDataArray.size != 0) {
			mUnclearedIncentiveNum = incentiveDataArray.size;
			mCurrentShowingIncentive = 0;
			mShowingIncentiveChangeTimer = INCENTIVE_CHANGE_TIMER;
			mNextIncentiveListView = new NextIncentiveListView();
			IncentiveData incentiveData = helper.getUnclearedIncentiveData(mCurrentShowingIncentive);
			String showText = incentiveData.getDetailText();
			// The incentive's detail text gets its target count in place of "%d".
			showText = showText.replace("%d", String.valueOf(incentiveData.getTargetCount()));
			streakIncentive = new UITextLabel(
					StreakInfoCid.CID_NEXT_INCENTIVE.ordinal(),
					showText,
					helper.getShowTextFontSize(),
					helper.getShowTextFont(),
					Color.WHITE,
					offsetX,
					offsetY,
					ImageAnchor.LEFT,
					true,
					maxShowWidth);
			
			
			streakIncentive.enableCheckBlinkManager(BlinkManager.FadeKey.NEXT_INCENTIVE);
			streakIncentive.setTextAlign(8);
			
		}else {
			mUnclearedIncentiveNum = 0;
			mCurrentShowingIncentive = 0;
			
		}
		
		return streakIncentive;
	}
	
	/**
	 * Shows the banner again in streak mode, because setGameStart hides it.
	 */
	public void onSceneAnimationFinished() {
		if(mMenuType == MENU_CPU_STREAK) {
			mStreakInfoButton.setVisible(true);
		}
		
	}
	
	/**
	 * While the incentive list is open, a call only dismisses that list. A later call dismisses
	 * the popup, removes the blink key and sets START_CLOSE, and the next update then saves.
	 */
	public void setClose() {
		if(mNextIncentiveListView != null && mNextIncentiveListView.isShowing()) {
			mNextIncentiveListView.forceDismiss();
		}else {
			popupWindow.dismiss(0);
			
			BlinkManager.get().remove(BlinkManager.FadeKey.NEXT_INCENTIVE);
			
			m_nLocalState = SETTING_START_CLOSE;
		}
	}
	
	/**
	 * The popup and banner update on every call in every state. The incentive list view, when
	 * present, updates after the state step.
	 */
	public void update(float delta) {
		
		final GameContext context = GameContext.get();
		
		//ポップアップは常にdelta処理を行う
		popupWindow.update(delta);
		
		mStreakInfoButton.update(delta);
		
		switch(m_nLocalState) {
		// No break: INIT falls into FADEIN in the same call. The first update already sets the
		// fade to 1, and the tenth reaches SELECT.
		case SETTING_INIT:
			m_nSettingFade = 0;
			m_bVisibleSetting = true;
			m_nLocalState = SETTING_FADEIN;
			
		case SETTING_FADEIN:
			m_nSettingFade++;
			if(m_nSettingFade >= 10) {
				m_nSettingFade = 10;
				m_nLocalState = SETTING_SELECT;
			}
			break;
		case SETTING_SELECT:
			updateSelect();
			break;
		case SETTING_START_CLOSE:
			// Saves exactly once per close, in the single call spent in this state.
			context.saveData();
			m_nLocalState = SETTING_FADEOUT;
			break;
		case SETTING_FADEOUT:
			// Counts down one per call, so from 10 it takes ten calls to reach CLOSED. A close
			// started during fade-in counts down from the current value.
			m_nSettingFade--;
			if(m_nSettingFade <= 0) {
				m_nSettingFade = 0;
				m_bVisibleSetting = false;
				m_nLocalState = SETTING_CLOSED;
			}
			break;
		}
		
		if(mNextIncentiveListView != null) {
			mNextIncentiveListView.update(delta);
		}
	}
	
	public boolean isClosed( ) {
		return m_nLocalState == SETTING_CLOSED;
	}
	
	public int getSettingState( ) {
		return m_nLocalState;
	}
	
	/**
	 * Rotates the banner's incentive text while the panel is in the selection state.
	 */
	private void updateSelect() {
		if(mStreakInfoButton != null && mUnclearedIncentiveNum > 0) {
			// Pre-decrement: starting from 180, the switch happens on the 181st call, when the
			// timer reaches -1. The index wraps modulo the count; with 3 incentives it runs 0, 1,
			// 2, 0.
			if(--mShowingIncentiveChangeTimer < 0) {
				mCurrentShowingIncentive++;
				mCurrentShowingIncentive %= mUnclearedIncentiveNum;
				IncentiveData incentiveData = IncentiveHelper.get().getUnclearedIncentiveData(mCurrentShowingIncentive);
				String showIncentiveText = incentiveData.getDetailText();
				showIncentiveText = showIncentiveText.replace("%d", String.valueOf(incentiveData.getTargetCount()));
				// The label is found by its child ID and checked for null before its text is
				// replaced.
				UITextLabel uiTextLabel = (UITextLabel) mStreakInfoButton.get(StreakInfoCid.CID_NEXT_INCENTIVE.ordinal());
				if(uiTextLabel != null) {
					uiTextLabel.setTextWithNoFontCreate(showIncentiveText, Color.WHITE);
				}
				mShowingIncentiveChangeTimer = INCENTIVE_CHANGE_TIMER;
			}
		}
	}
	
	/**
	 * True only at full fade, so it turns false again on the first fade-out step.
	 */
	public boolean isFadeEnd() {
		return m_nSettingFade >= 10;
	}
	
	public void draw() {
		draw(false);
	}
	
	private void draw(boolean debug) {
		
		// The INIT state is skipped, so nothing is drawn before the first update makes the panel
		// visible.
		if(debug || (m_bVisibleSetting && m_nLocalState != SETTING_INIT)) {
			
			// Descending order draws low IDs last, so the month and point pickers and the
			// difficulty up/down pair lie on top.
			for(Integer key : settingButtons.descendingKeySet() ) {
				settingButtons.get(key).draw();
			}
			
			for(Integer key : otherButtons.keySet()) {
				otherButtons.get(key).draw();
			}
			
			mStreakInfoButton.draw();
			
			// The popup is drawn last, over every button and the banner.
			popupWindow.draw();
		}
		
	}
	
	public void touchProcess(TouchEvent tEvent, float delta) {
		
		// While the incentive list is showing, this view takes no touches at all.
		if(mNextIncentiveListView == null || !mNextIncentiveListView.isShowing()) {
			// The popup, then the banner, then the setting buttons each get the event, and the
			// first one to consume it ends processing.
			if(popupWindow.touchEvent(tEvent, delta, 0, 0)) return;
			if(mStreakInfoButton.touchEvent(tEvent, delta, 0, 0)) return;
			
			for(Integer key : settingButtons.keySet()) {
				if(settingButtons.get(key).touchEvent(tEvent, delta, 0, 0)) {
					return;
				}
			}
			
			// タッチアップ時は選択中のボタンを解除
			if(tEvent.getTouchState() == 2) {
				// Reached only when no setting button took the event, and before the start and
				// close buttons see it, so this touch state also closes any open up/down pair.
				updateCurrentTouchButton(BUTTON_NONE, null);
			}
			
			for(Integer key : otherButtons.keySet()) {
				if(otherButtons.get(key).touchEvent(tEvent, delta, 0, 0)) {
					return;
				}
			}
		}
	}


	/**
	 * Ordinals 0, 1 and 2 serve as child IDs both when labels are added to the banner and when
	 * updateSelect looks up the incentive label.
	 */
	enum StreakInfoCid {
		CID_MAX_STREAK,
		CID_STREAK_RANK,
		CID_NEXT_INCENTIVE,
	}
}
