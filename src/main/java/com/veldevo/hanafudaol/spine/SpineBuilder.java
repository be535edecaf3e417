/*
 * Builds one SpineObject per animation name from one skeleton file. A base object first has every
 * name registered at its own index, and then each output slot gets an object made from that base
 * and index. Both overloads give up and return false when the file name is null or empty, either
 * array is null, or the lengths differ; in that case spineList is not touched. One overload takes
 * a single loop flag for every animation, the other a flag per animation.
 */
package com.veldevo.hanafudaol.spine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SpineBuilder {


    public static boolean buildSpineObjects(
            TextureAtlas textureAtlas, String skeletonFileName, float scale,
            SpineObject[] spineList, String[] aniList, boolean isLoop) {
        boolean ret = false;
        // The do-while(false) block lets each failed check break straight to returning false.
        do {
            if (skeletonFileName == null) {
                break;
            }

            if (skeletonFileName.isEmpty()) {
                break;
            }

            if (spineList == null) {
                break;
            }
            if (aniList == null) {
                break;
            }
            // Slot i of spineList receives animation i, so both arrays must have the same length.
            // Empty arrays pass and return true with nothing written.
            if (spineList.length != aniList.length) {
                break;
            }

            // textureAtlas is passed through without a null check.
            SpineObject baseSpine = new SpineObject(textureAtlas, skeletonFileName, scale);

            // アニメーションリストを登録
            final int length = aniList.length;
            for (int i = 0; i < length; i++) {
                String aniName = aniList[i];
                baseSpine.setAnimation(i, aniName, isLoop);
            }

            // 各アニメーション専用のSpineObjectを作成
            for (int i = 0; i < length; i++) {
                // Each slot's object is made from the shared base with its own animation index i.
                spineList[i] = new SpineObject(baseSpine, i, 0, isLoop);
            }

            ret = true;
        } while (false);

        return ret;
    }


    public static boolean buildSpineObjects(
            TextureAtlas textureAtlas, String skeletonFileName, float scale,
            SpineObject[] spineList, String[] aniList, boolean[] isLoop) {
        boolean ret = false;
        do {
            if (skeletonFileName == null) {
                break;
            }

            if (skeletonFileName.isEmpty()) {
                break;
            }

            if (spineList == null) {
                break;
            }
            if (aniList == null) {
                break;
            }
            if (spineList.length != aniList.length) {
                break;
            }

            SpineObject baseSpine = new SpineObject(textureAtlas, skeletonFileName, scale);

            // アニメーションリストを登録
            final int length = aniList.length;
            for (int i = 0; i < length; i++) {
                String aniName = aniList[i];
                // Each animation keeps its own loop flag, e.g. isLoop {true, false} loops only
                // index 0.
                baseSpine.setAnimation(i, aniName, isLoop[i]);
            }

            // 各アニメーション専用のSpineObjectを作成
            for (int i = 0; i < length; i++) {
                spineList[i] = new SpineObject(baseSpine, i, 0, isLoop[i]);
            }

            ret = true;
        } while (false);

        return ret;
    }

}
