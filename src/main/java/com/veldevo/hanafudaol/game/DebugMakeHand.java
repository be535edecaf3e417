/*
 * Fills madeHands with card ids for the yaku picked by yakuID. debugMakeHand clears the list and
 * dispatches on ids 0 to 13. Ids 0–3 and 9–11 scan the given fudas by card type, while ids 4–8, 12
 * and 13 add fixed card ids. Any other id leaves the list empty.
 */
package com.veldevo.hanafudaol.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class DebugMakeHand {

    public static void debugMakeHand(Fuda[] fudas, Array<Integer> madeHands, int yakuID) {

        // Clearing first lets the size checks in the helpers count only cards added in this call;
        // otherwise leftover ids would count toward their stop limits.
        madeHands.clear();
        switch (yakuID) {
            case 0:
            case 1:
            case 2:
            case 3:
                debugKouMakeHand(fudas, madeHands, yakuID);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                debugOtherHand(madeHands, yakuID);
                break;

            case 9:
            case 10:
            case 11:
                debugTaneTanKasuHand(fudas, madeHands, yakuID);
                break;

            case 12:
                debugTeshiHand(madeHands, yakuID);
                break;

            case 13:
                debugKuttsukiHand(madeHands, yakuID);
                break;
        }
    }

    /**
     * Adds type-0 card ids in array order and stops at 3 for id 3, at 4 for ids 1 and 2, and at 5
     * for id 0. If fudas hold fewer type-0 cards, the hand is simply shorter.
     */
    private static void debugKouMakeHand(Fuda[] fudas, Array<Integer> madeHands, int yakuID) {

        int length = fudas.length;
        for (int i = 0; i < length; i++) {
            Fuda fuda = fudas[i];
            if (fuda.getFudaType() == 0) {

                madeHands.add(fuda.getFudaID());

                if (yakuID == 3 && madeHands.size == 3) {
                    return;
                }

                if ((yakuID == 2 || yakuID == 1) && madeHands.size == 4) {
                    return;
                }

                if (yakuID == 0 && madeHands.size == 5) {
                    return;
                }
            }
        }
    }

    private static void debugOtherHand(Array<Integer> madeHands, int yakuID) {

        // Each id gets a fixed list. Ids 7 and 8 differ only in their first card, 8 versus 28, and
        // both end with 32.
        switch (yakuID) {
            case 4:
                madeHands.add(20);
                madeHands.add(24);
                madeHands.add(36);
                break;

            case 6:
                madeHands.add(21);
                madeHands.add(33);
                madeHands.add(37);
                break;

            case 5:
                madeHands.add(1);
                madeHands.add(5);
                madeHands.add(9);
                break;

            case 7:
                madeHands.add(8);
                madeHands.add(32);
                break;

            case 8:
                madeHands.add(28);
                madeHands.add(32);
                break;
        }
    }

    private static void debugTaneTanKasuHand(Fuda[] fudas, Array<Integer> madeHands, int yakuID) {

        // MathUtils.random(int, int) includes both bounds. For example, a draw of 7 for id 9 stops
        // right after the seventh type-1 card is added.
        int taneRandomNum = MathUtils.random(5, 9); // 5-9枚くらい
        int tanRandomNum = MathUtils.random(5, 10); // 5-10枚くらい
        int kasuRandomNum = MathUtils.random(10, 17); // 10-17枚くらい

        int length = fudas.length;
        for (int i = 0; i < length; i++) {
            Fuda fuda = fudas[i];
            int type = fuda.getFudaType();
            // Each branch pairs one card type with one id: type 1 with 9, type 2 with 10 and type
            // 3 with 11. Cards of another type, or of a type not paired with yakuID, are skipped.
            if (type == 1 && yakuID == 9) {
                madeHands.add(fuda.getFudaID());
                if (madeHands.size >= taneRandomNum) {
                    return;
                }
            } else if (type == 2 && yakuID == 10) {
                madeHands.add(fuda.getFudaID());
                if (madeHands.size >= tanRandomNum) {
                    return;
                }
            } else if (type == 3 && yakuID == 11) {
                madeHands.add(fuda.getFudaID());
                if (madeHands.size >= kasuRandomNum) {
                    return;
                }
            }
        }
    }

    private static void debugKuttsukiHand(Array<Integer> madeHands, int yakuID) {
        // Id 13 always yields these eight ids in this order.
        madeHands.add(0);
        madeHands.add(3);
        madeHands.add(13);
        madeHands.add(12);
        madeHands.add(2);
        madeHands.add(14);
        madeHands.add(4);
        madeHands.add(15);
    }


    private static void debugTeshiHand(Array<Integer> madeHands, int yakuID) {
        // Id 12 yields four ids spaced 12 apart.
        madeHands.add(0);
        madeHands.add(12);
        madeHands.add(24);
        madeHands.add(36);
    }
}
