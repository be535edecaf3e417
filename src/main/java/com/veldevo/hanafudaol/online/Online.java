/*
 * Wraps a BsOnline connection for two-player matching and turn data, and keeps its own phase in
 * status_param. A session runs in a fixed order. First, SetupMatching opens the socket and sends
 * the local profile; the alternative is ConnectLifegame followed by SetupMatching120. Next, the
 * caller polls GetMatchingStatus until it decodes both matched players into m_RecvProf and reaches
 * OL_SUCCESS. After that, SendData, SendDataContinue and SendDataRetry send "200 NEXT=..." text,
 * and RecvData decodes incoming ints. status_param moves from OL_INIT to OL_CONNECT to OL_SUCCESS
 * or OL_ERROR. Setup is refused while it is OL_CONNECT or OL_SUCCESS, so Disconnect, which resets
 * it to OL_INIT, must come before a new match.
 */
package com.veldevo.hanafudaol.online;

import ValroVel.BsOnline;

import com.badlogic.gdx.Gdx;
import com.veldevo.hanafudaol.game.GameDefine;

public class Online
{
	/**
	 * Values of status_param, returned by GetMatchingStatus and GetOnlineStatusParam.
	 */
	public static final int OL_ERROR = -2;
	public static final int OL_TIMEOUT = -1;
	public static final int OL_INIT = 0;
	public static final int OL_CONNECT = 1;
	public static final int OL_SUCCESS = 2;
	
	/**
	 * m_MyProf is the local profile whose name is sent during setup; m_RecvProf holds the two
	 * profiles decoded from the matching result, indexed by player order.
	 */
	public Profile m_MyProf = new Profile();
	public Profile m_RecvProf[] = new Profile[2];
	/**
	 * Player number read from GetID once matching succeeds; 0 until then.
	 */
	public int m_nNo;
	
	public BsOnline m_pBsOnline = new BsOnline();
	public int status_param;
	
	/**
	 * Each memset writes dat into the first len elements; a len larger than the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void memset(int[] buf, int dat, int len)
	{
		//バッファに dat で、対象とするバイト数指定しながら memsetする。
		for(int i=0;i<len;i++){
			buf[i] = dat;
		}
	}
	
	public void memset(byte[] buf, byte dat, int len)
	{
		//バッファに dat で、対象とするバイト数指定しながら memsetする。
		for(int i=0;i<len;i++){
			buf[i] = dat;
		}
	}
	
	public void memset(char[] buf, char dat, int len)
	{
		//バッファに dat で、対象とするバイト数指定しながら memsetする。
		for(int i=0;i<len;i++){
			buf[i] = dat;
		}
	}
	
	/**
	 * The two-dimensional variants fill only row off, from index 0 to len-1.
	 */
	public void memset(int[][] buf, int off, int dat, int len)
	{
		for(int i=0;i<len;i++){
			buf[off][i] = dat;
		}
	}
	
	public void memset(byte[][] buf, int off, byte dat, int len)
	{
		for(int i=0;i<len;i++){
			buf[off][i] = dat;
		}
	}
	
	public void memset(char[][] buf, int off, char dat, int len)
	{
		for(int i=0;i<len;i++){
			buf[off][i] = dat;
		}
	}
	
	/**
	 * Returns the index of the first '\0' in the first len chars, or len if there is none, so it
	 * serves as a C-style string length; for {'A','B','\0'} it returns 2.
	 */
	public int searchEndPoint(char[] buf, int len)
	{
		int i = 0;
		for(i=0;i<len;i++){
			if(buf[i] == '\0') break;
		}
		return i;
	}
	
	public int searchEndPoint(char[][] buf, int off, int len)
	{
		int i = 0;
		for (i=0;i<len;i++) {
			if (buf[off][i] == '\0') break;
		}
		return i;
	}
	
	/**
	 * Both received profiles are created here so GetMatchingStatus can write into them without
	 * null checks.
	 */
	Online()
	{
		//プロファイル初期化
		int i;
		for(i=0;i<m_MyProf.name.length;i++){
			m_MyProf.name[i] = 0;
		}
		m_MyProf.cinfo.ZeroMemory();
		m_MyProf.carrier = 0;
		m_MyProf.imsi = "";
		m_MyProf.imei = "";
		
		for(i=0;i< 2;i++){
			m_RecvProf[i] = new Profile();
			m_RecvProf[i].cinfo.ZeroMemory();
		}
		status_param = OL_INIT;
		m_nNo = 0;
	}
	
	/**
	 * Resetting to OL_INIT first keeps a later SetupMatching120 from being refused as already
	 * connected.
	 */
	public boolean ConnectLifegame()
	{
		status_param = OL_INIT;
		return m_pBsOnline.Connect();
	}
	
	public boolean CheckMmoConnectionAvailable()
	{
		return m_pBsOnline.ConnectionCheckProcess();
	}
	
	public boolean ReConnectLifegame()
	{
		status_param = OL_INIT;
		return m_pBsOnline.ReConnect();
	}
	
	/**
	 * Does not open the socket itself, so ConnectLifegame or ReConnectLifegame must run first.
	 */
	public boolean SetupMatching120(byte[] type, byte[] sessionID, byte[] name, byte[] message)
	{
		if(status_param == OL_CONNECT){
			return false;
		}
		else if(status_param == OL_SUCCESS){
			return false;
		}
		else{
			//プロファイル設定（名前とか）
			if (name !=null) m_MyProf.name = name;
			// Falls back to a fixed name when the first byte is 0, as in the zeroed buffer from
			// the constructor.
			if (m_MyProf.name[0] == 0) m_MyProf.name = "NO_NAME".getBytes();
			// Packed layout: five face ints at bytes 0, 4, 8, 12 and 16, rank at 20 and score at
			// 24; any remaining bytes stay zero.
			byte[] cinfo_buf = new byte[m_MyProf.cinfo.GetSize()];
			int idx = 0;
			for (int i = 0; i < 5; i++) {
				GameDefine.intToByte(cinfo_buf, idx, m_MyProf.cinfo.nFace[i]); idx += 4;
			}
			
			GameDefine.intToByte(cinfo_buf, idx, m_MyProf.cinfo.n_Rank);
			GameDefine.intToByte(cinfo_buf, idx + 4, m_MyProf.cinfo.n_Score);
			
			String tempName = new String(m_MyProf.name);
			Gdx.app.log("Online", "name=" + tempName);
			if (m_pBsOnline.SetClientInfo(tempName.toCharArray(), cinfo_buf, m_MyProf.cinfo.GetSize(), new String(sessionID).toCharArray(), new String(message).toCharArray())) {
				GameDefine.log("Online", "setClientInfo OK");
				status_param = OL_CONNECT;
				return true;
			}
			else {
				GameDefine.log("Online", "setClientInfo ERROR");
				// On rejection the connection is dropped and status returns to OL_INIT, so setup
				// can be retried.
				Disconnect();
				return false;
			}
		}
	}
	/**
	 * Connects first and then sends parambuf unchanged as the info block, but the length passed is
	 * cinfo.GetSize() rather than parambuf.length.
	 */
	public boolean SetupMatching(byte[] name, byte[] parambuf, byte[] sessionID, byte[] message)
	{
		GameDefine.log("Online", "SetupMatching Start");
		if( status_param == OL_CONNECT ) {
			GameDefine.log("Online", "SetupMatching Start already OL_CONNECT cant connect.");
			return false;
		}else if( status_param == OL_SUCCESS ) {
			GameDefine.log("Online", "SetupMatching Start already OL_SUCCESS cant connect.");
			return false;
		}else{
			status_param = OL_INIT;
			//ネットワークに接続
			if( m_pBsOnline.Connect()){
				
				GameDefine.log("Online","SOCKET CONNECT OK");

				//プロファイル設定（名前とか）
				if ( name != null ) { m_MyProf.name = name ;}
				if ( m_MyProf.name[0] == 0 ) { m_MyProf.name = "NO_NAME".getBytes(); }
				
				String sendName = new String(this.m_MyProf.name);
				
				String session = new String(sessionID);
				String param = new String(parambuf);
				String mess = new String(message);
				GameDefine.log("Online", "NAME:" + sendName + "_PARAM=" + param + "_DATA:" + mess);
				if(m_pBsOnline.SetClientInfo(
						sendName.toCharArray(), 
						parambuf, 
						m_MyProf.cinfo.GetSize(), 
						session.toCharArray(), 
						mess.toCharArray())) {
					status_param = OL_CONNECT;
					return true;
				}else{
					GameDefine.log("Online","SOCKET CONNECT BsOnline.SetClientInfo failed!!!");
					Disconnect();
					return false;
				}
			}else{
				// A failed connect leaves status_param at OL_INIT without calling Disconnect.
				GameDefine.log("Online","SOCKET CONNECT ERROR");
				return false;
			}
		}
	}
	
	/**
	 * Returns the text after key[param] up to the next endString. For example, "CARRIER=AU&TYPE=X"
	 * with param 0 finds the key at 0 and '&' at 10, so the result is substring(8, 10), "AU".
	 */
	private String splitParam(int param, String src, String endString)
	{
		String buffer = "";

		// param範囲判定
		if (param < 0 || 3 < param) {
			// 値が不正の場合
			return buffer;
		}
		
		String[] key = 
		{ 
				"CARRIER=",
				"TYPE=",
				"IMSI=",
				"IMEI=",
		};
		
		int startIndex = src.indexOf(key[param]);
		int endIndex;
		// A missing key yields an empty value.
		if(startIndex == -1) {
			return "";
		}
		
		endIndex = src.indexOf(endString, startIndex);
		// If no terminator follows, the value runs to the end of src.
		if(endIndex == -1) {
			endIndex = src.length();
		}
		
		buffer = src.substring(startIndex + key[param].length(), endIndex);
		return buffer;
	}
	
	/**
	 * Meant to be polled, and it acts only in OL_CONNECT. Status 6 together with the copy flag
	 * decodes both players and moves to OL_SUCCESS. Statuses 5, 24, 25 and 1 move to OL_ERROR. Any
	 * other status leaves OL_CONNECT so that polling continues. In the other states it just
	 * returns the current value.
	 */
	public int GetMatchingStatus()
	{
		if( status_param == OL_CONNECT ){
			int status = m_pBsOnline.GetStatus();
			if( status == 6  && m_pBsOnline.IsCopyRecvOrder() == true){
				for(int nPlayer=0;nPlayer< 2;nPlayer++){
					Profile p = m_RecvProf[nPlayer];
					byte[] cinfo_buf = new byte[m_MyProf.cinfo.GetSize()];
					char[] ch_name = new char[32];
					char[] ch_dat = new char[256];
					// Zeroing first lets searchEndPoint find the end of a name or data string that
					// is shorter than its buffer.
					memset(ch_name, '\0', ch_name.length);
					memset(ch_dat, '\0', ch_dat.length);
					GameDefine.log("Online", "setRecvOrder = " + nPlayer);
					m_pBsOnline.SetRecvOrder(ch_name, cinfo_buf, m_MyProf.cinfo.GetSize(), ch_dat, nPlayer);
					int nameEnd = searchEndPoint(ch_name, ch_name.length);
					String str_name = new String(ch_name, 0, nameEnd);
					str_name = str_name.trim();
					// Names that are empty after trimming get a default display name.
					if (str_name.equals("") || str_name.length() == 0)	{ str_name = "名無し"; }
					GameDefine.log("Online", "str_name = " + str_name);
					// Read layout, which differs from the one SetupMatching120 writes: seven face
					// ints at bytes 0 to 27, then version at 28, type at 32, rank at 36 and score
					// at 40.
					for(int i = 0; i < 7; i++)
					{
						p.cinfo.nFace[i] = GameDefine.byteToInt(cinfo_buf, i * 4);
						Gdx.app.log("Online", "nFace[" + i +"] = " + p.cinfo.nFace[i]);
					}
					final int startNum = 7 * 4;
					p.cinfo.n_Version = GameDefine.byteToInt(cinfo_buf, startNum);
					p.cinfo.n_Type = GameDefine.byteToInt(cinfo_buf, startNum + 4);
					p.cinfo.n_Rank = GameDefine.byteToInt(cinfo_buf, startNum + 8);
					GameDefine.log("Online", "n_Rank = " + p.cinfo.n_Rank);
					// A rank outside 0 to 15 is replaced with 0.
					if (0 > p.cinfo.n_Rank || 15 < p.cinfo.n_Rank) {
						p.cinfo.n_Rank = 0;
						
					}
					p.cinfo.n_Score = GameDefine.byteToInt(cinfo_buf, startNum + 12);
					GameDefine.log("Online", "n_Score = " + p.cinfo.n_Score);
					int end = searchEndPoint(ch_dat, ch_dat.length);
					String str_dat = new String(ch_dat, 0, end);
					GameDefine.log("Online", "str_dat = " + str_dat);
					GameDefine.log("Online", "str_dat_len = " + str_dat.length());
					p.name = str_name.getBytes();
					// With no extra data the carrier defaults to 2, the same value as an
					// unrecognized carrier name.
					if( str_dat.equals("") || str_dat.length() == 0 ){
						//データが無い場合
						p.carrier = 2;
						p.imei = "";
						p.imsi = "";
						p.type = "";
					}else{
						// データが入っている場合
						String temp = splitParam(0, str_dat, "&");
						Gdx.app.log("Online", "car = " + temp);
						if ( temp.equals("AU") ) { p.carrier = 2; }
						else if ( temp.equals("DOCOMO") ) { p.carrier = 1; }
						else if ( temp.equals("SOFTBANK") ) { p.carrier = 3; }
						else if ( temp.equals("ANDROID") ) { p.carrier = 4; }
						else { p.carrier = 2; } // auに飛ばす
						p.type = splitParam(1, str_dat, "&");
						p.imsi = splitParam(2, str_dat, "&");
						p.imei = splitParam(3, str_dat, "&");
					}
					GameDefine.log("Online", "player" + nPlayer);
					GameDefine.log("Online", "ch_name = " + str_name);
					GameDefine.log("Online", "other_dat = " + str_dat);
					GameDefine.log("Online", "carrier = " + p.carrier);
					GameDefine.log("Online", "type = " + p.type);
					GameDefine.log("Online", "imsi = " + p.imsi);
					GameDefine.log("Online", "imei = " + p.imei);
				}

				// Success is signalled only after both players have been decoded; the player
				// number is then taken from the connection.
				m_pBsOnline.SetMatchingSuccess();
				m_nNo = GetID();
				status_param = OL_SUCCESS;
			}else if( status == 5){
				status_param = OL_ERROR;
			}else if( status == 24 ||
					status == 25	){//接続エラーにまとめる
				status_param = OL_ERROR;
			}else if( status == 1){
				status_param = OL_ERROR;
			}
		}
		return status_param;
	}
	public int GetStatus() { return m_pBsOnline.GetStatus(); }
	public int GetRecvStatus() { return m_pBsOnline.GetRecvStatus(); }
	public int GetMessage_ok_Status() { return m_pBsOnline.GetMessage_ok_Status(); }
	public int GetID() { return m_pBsOnline.GetID(); }
	public int CheckTimeOut() { return m_pBsOnline.GetTimeOutStatus(); }
	public void Disconnect() {
		m_pBsOnline.Disconnect();
		status_param = OL_INIT;
	}
	
	public boolean SendData(String str)
	{
		boolean ret = false;

		// The BsOnline status is cleared to 0 before each send. RecvData reads only when that
		// status is 9, and it clears it back to 0 afterwards.
		m_pBsOnline.SetStatus(0);

		try
		{
			// Any exception from the send is logged and the method returns false.
			ret = m_pBsOnline.SetSend(str.getBytes(), str.getBytes().length);
		}
		catch(Exception e)
		{
			GameDefine.log("Online", "BaseOnline SendData Error");
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Missing numbers are sent as -1, so SendDataContinue(3, 7) sends "200
	 * NEXT=CONTINUE&DATA=3+7+-1+-1".
	 */
	public boolean SendDataContinue()
	{		
		return SendDataContinue(-1, -1, -1, -1);
	}
	
	public boolean SendDataContinue(int num1)
	{		
		return SendDataContinue(num1, -1, -1, -1);
	}
	
	public boolean SendDataContinue(int num1, int num2)
	{		
		return SendDataContinue(num1, num2, -1, -1);
	}
	
	public boolean SendDataContinue(int num1, int num2, int num3)
	{		
		return SendDataContinue(num1, num2, num3, -1);
	}
	
	public boolean SendDataContinue(int num1, int num2, int num3, int num4)
	{
		String temp = "200 NEXT=CONTINUE&DATA=" + String.valueOf(num1) + "+"
				   + String.valueOf(num2) + "+"
				   + String.valueOf(num3) + "+"
				   + String.valueOf(num4);
		
		m_pBsOnline.SetStatus(0);
    	boolean ret = m_pBsOnline.SetSend(temp.getBytes(), temp.getBytes().length);
    	return ret;
	}
	
	/**
	 * The caller's string is appended unchanged after "DATA=".
	 */
	public boolean SendDataContinue(String str)
	{
		String temp = "200 NEXT=CONTINUE&DATA=" + str;
		
		m_pBsOnline.SetStatus(0);
		boolean ret = m_pBsOnline.SetSend(temp.getBytes(), temp.getBytes().length);
		return ret;
	}
	
	public boolean SendDataRetry()
	{
		return SendDataRetry(-1, -1, -1, -1);
	}
	
	public boolean SendDataRetry(int num1)
	{
		return SendDataRetry(num1, -1, -1, -1);
	}
	
	public boolean SendDataRetry(int num1, int num2)
	{
		return SendDataRetry(num1, num2, -1, -1);
	}
	
	public boolean SendDataRetry(int num1, int num2, int num3)
	{
		return SendDataRetry(num1, num2, num3, -1);
	}	
	
	/**
	 * Same format as SendDataContinue but with NEXT=RETRY, for example "200
	 * NEXT=RETRY&DATA=-1+-1+-1+-1" when there are no arguments.
	 */
	public boolean SendDataRetry(int num1, int num2, int num3, int num4)
	{
		String temp = "200 NEXT=RETRY&DATA=" + String.valueOf(num1) + "+"
				   + String.valueOf(num2) + "+"
				   + String.valueOf(num3) + "+"
				   + String.valueOf(num4);
		
		m_pBsOnline.SetStatus(0);
    	boolean ret = m_pBsOnline.SetSend(temp.getBytes(), temp.getBytes().length);
    	return ret;
	}

	public boolean RecvData(int[] nData)
	{
		boolean bRet = false;
		// Returns false without reading unless the BsOnline status is 9.
		if( m_pBsOnline.GetStatus() == 9 ){
			GameDefine.log("Online", "BaseOnline RecvData");
			byte _data[] = new byte[196];
			String _divTag = "DATA=";
			// Copies at most 196 bytes following the "DATA=" tag. The loop below reads nData[i]
			// from bytes i*4, so nData may hold at most 49 ints, since 196 / 4 = 49; more would
			// run past the buffer.
			m_pBsOnline.SetRecv(_data, _divTag.toCharArray(), _data.length);
			for(int i = 0; i < _data.length; i++)
			{
				GameDefine.log("Online", "_data[" + i +"]" + _data[i]);
			}
			int i;
			for (i = 0; i < nData.length; i++)
			{
				nData[i] = GameDefine.byteToInt(_data, i * 4);
				GameDefine.log("ONLINE", "nData[" + i + "] = " + nData[i]);
			}
			// Marking the receive done and clearing status to 0 makes later calls return false
			// until new data arrives.
			m_pBsOnline.SetRecvStatusSuccess();
			m_pBsOnline.SetStatus(0);
			bRet = true;					
		}
		return bRet;
	}
	public void SetStatus(int status) { m_pBsOnline.SetStatus(status); }
	public int GetPlayerNo() { return m_nNo; }
	int GetSendStatus() { return m_pBsOnline.GetSendStatus(); }
	void SetRecvVsData(boolean ret) { m_pBsOnline.SetRecvVsData(ret); } ;
	boolean GetRecvVsData() { return m_pBsOnline.GetRecvVsData(); } ;
	/**
	 * Does nothing in OL_INIT; otherwise status ends at OL_INIT even if the disconnect throws.
	 */
	void Disconnect_Lifegame() {
		if(status_param != OL_INIT){
			try{
				m_pBsOnline.Disconnect_Lifegame();
				status_param = OL_INIT;
			}catch (Exception e) {
				GameDefine.log("Online", "Disconnect_Lifegame() Error" + e);
				status_param = OL_INIT;
			}
			
		}
	}
	
    void SetSessionStatus(int status){
		// The int is narrowed to short, so values outside the short range wrap.
		m_pBsOnline.SetSessionStatus((short) status);
	}
	
	int GetSessionStatus(){
		return m_pBsOnline.GetSessionStatus();
	}
	
	void SetReconnect(){
		// Sends a "POLLING" message before asking the connection to reconnect.
		String temp = "POLLING";
		m_pBsOnline.SetSend(temp.getBytes(), temp.getBytes().length);
		m_pBsOnline.SetReconnect();
	}
	
	boolean GetSessionLoginFlg(){
		return m_pBsOnline.GetSessionLoginFlg();
	}
	
	int GetOnlineStatusParam()
	{
		return status_param;
	}
}
