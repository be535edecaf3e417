/*
 * Stores and restores a TurnData under a string key through the platform factory. Saving turns the
 * object into JSON, compresses that text, Base64-encodes the bytes and passes the resulting string
 * to saveToFile. Loading reads the string back and undoes each step in reverse order. When JSON
 * conversion, compression or decompression yields nothing, the chain stops early: saving writes
 * nothing and loading returns null.
 */
package com.veldevo.hanafudaol.data;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;
import com.veldevo.hanafudaol.util.CompressStringUtil;

public class TurnDataHelper {

    private static final String TAG = "TurnDataHelper";

    static public void saveTurnData(TurnData turnData, String saveKey) {
        // turn dataを文字列化(json化)
        String convertString = convertToString(turnData);
        // convertToString returns an empty string, not null, when it fails, so the isEmpty test is
        // what catches a failed conversion.
        if(convertString == null || convertString.isEmpty()) {
            return;
        }
        GameDefine.log(TAG, "saveTurnData saveKey="+saveKey+", convertStringLength="+convertString.length()+", convertString="+convertString);

        // 圧縮
        byte[] compressedData = CompressStringUtil.compress(convertString);

        if(compressedData == null) {
            return;
        }
        GameDefine.log(TAG, "saveTurnData compressedData length="+compressedData.length);

        // Base64型に変換
        char[] encodedData = Base64Coder.encode(compressedData);
        GameDefine.log(TAG, "saveTurnData encodedData length="+encodedData.length);

        // stringに変換して保存
        saveTurnDataCore(new String(encodedData), saveKey);
    }

    static public void saveTurnDataCore(String encodedTurnData, String saveKey) {

        if(encodedTurnData == null || encodedTurnData.isEmpty()) {
            GameDefine.log(TAG, "saveTurnDataCore turnData is empty save failed saveKey="+saveKey);
            return;
        }
        GameDefine.log(TAG, "saveTurnData encodedString="+encodedTurnData+", encodedLength="+encodedTurnData.length());

        //　保存
        PlatformFactory.get().saveToFile(saveKey, encodedTurnData);
    }

    static public TurnData loadTurnData(String saveKey) {
        TurnData turnData = null;

        // ファイルから読み込み
        String encodedString = PlatformFactory.get().readFromFile(saveKey, "");
        if(encodedString == null || encodedString.isEmpty()) {
            GameDefine.log(TAG, "loadTurnData turnData is empty load failed saveKey="+saveKey);
            return turnData;
        }

        // base64エンコードデータをデコード
        byte[] decodedData = Base64Coder.decode(encodedString.toCharArray());

        // 展開
        String decompressedString = CompressStringUtil.decompress(decodedData);
        if(decompressedString == null ) {
            GameDefine.loge(TAG, "loadTurnData decompress failed saveKey="+saveKey);
            return turnData;
        }
        GameDefine.log(TAG, "loadTurnData decompressedStringLength="+decompressedString.length()+", decompressedString="+decompressedString);

        // TurnDataに変換
        turnData = createFromString(decompressedString);
        return turnData;
    }

    static public String convertToString(TurnData turnData) {
        String convertString = "";
        try {
            Json json = new Json();
            json.setOutputType(JsonWriter.OutputType.json);
            // With prototypes off, libGDX Json writes every field even when it equals the
            // default-constructed value, so the snapshot carries its full state.
            json.setUsePrototypes(false);
            convertString = json.toJson(turnData);
        } catch (Exception e) {
            // Failure yields an empty string, which saveTurnData treats as nothing to save.
            convertString = "";
            GameDefine.loge(TAG, "convertToString failed!!!!!!! error="+e.getMessage());
        }
        GameDefine.log(TAG, "convertString string="+convertString);
        return convertString;
    }

    static public TurnData createFromString(String loadedString) {
        TurnData turnData = null;
        try {
            Json json = new Json();
            json.setOutputType(JsonWriter.OutputType.json);
            json.setUsePrototypes(false);
            GameDefine.log(TAG, "createFromString string="+loadedString);
            // Any parse or type error is caught here and becomes a null result. That is the same
            // value loadTurnData gives for an empty or undecompressable save.
            turnData = json.fromJson(TurnData.class, loadedString);
        } catch (Exception e) {
            turnData = null;
            GameDefine.loge(TAG, "createFromString failed!!!!!!! error="+e.getMessage());
        }
        return turnData;
    }
}
