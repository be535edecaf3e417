/*
 * Builds the common body for server requests. The constructor fills the user ID and carrier ID
 * from the BsTableGamesAuth3 singleton and sets app_id. createSendData turns every field of the
 * runtime subclass into JSON, URL-encodes it as UTF-8 and prefixes "json=", which gives a
 * form-style body.
 */
package com.veldevo.hanafudaol.connection.senddata;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.game.GameDefine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaseSendData
{
	/** ユーザー ID */
	public String uid;

	/** キャリア ID */
	public int carrier;

	/** アプリID */
	public int app_id;

	/**
	 * コンストラクタ.
	 */
	public BaseSendData()
	{
		BsTableGamesAuth3 auth = BsTableGamesAuth3.get();
		uid = auth.getUID();
		carrier = auth.getCarrierID();
		app_id = 4;
	}

	/**
	 * JSONデータ作成.
	 */
	public String createSendData()
	{
		String tmpString = "";
		try {
			Json json = new Json();
			json.setOutputType( JsonWriter.OutputType.json );
			// With prototypes off, fields equal to their default values are still written, so zero
			// counters and empty strings appear in the JSON instead of being dropped.
			json.setUsePrototypes( false );
			tmpString = json.toJson( this );
			GameDefine.log(this.getClass().getName(), "createSendData() tmpString=" + tmpString );
			tmpString = URLEncoder.encode(tmpString, "UTF-8");
			tmpString = "json=" + tmpString;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// UTF-8 is always supported by the JVM, so the catch is not expected to run and the result
		// is the "json=..." string.
		return tmpString;
	}
}
