/*
 * A serializable holder for a user's profile fields, each with a default value. The
 * package-private constructor means only code in this package can create one. Changing the fields
 * affects reading stored instances under the fixed serialVersionUID.
 */
package com.veldevo.hanafudaol.data;

import java.io.Serializable;

public class AvatarData implements Serializable
{
	private static final long serialVersionUID = -1724382079763210142L;

	/** ユーザ名 */
	public String name = "NO NAME";

	/** キャリアID */
	public int carrier_id = 4;

	/** ランクポイント */
	public int rank_pt = 0;

	/** ランキング順位 */
	public int rank_num = 0;

	/** キャリア文字列 */
	public String carrier = "";

	/** IMSI番号 */
	public String imsi = "";

	/** IMEI番号 */
	public String imei = "";

	AvatarData()
	{
	}

	/**
	 * Stores the reference as given, and null is accepted.
	 */
	public void setName( String n )
	{
		name = n;
	}
}
