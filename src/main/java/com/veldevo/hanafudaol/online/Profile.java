/*
 * Holds one player's data: a 33-byte name, client info, a carrier code and three device strings.
 */
package com.veldevo.hanafudaol.online;

public class Profile
{
	public byte[] name = new byte[33];
	public ClientInfo cinfo = new ClientInfo();
	
	public int carrier;
	public String type;
	public String imsi;
	public String imei;
}
