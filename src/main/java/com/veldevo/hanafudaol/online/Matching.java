/*
 * Drives online matchmaking as a state machine that advances one step per matchingConnect call.
 * The steps are a pre-connection check, a play-result upload, a wait for game resources, login to
 * the matching server, polling for an opponent, and an opponent avatar download before the outcome
 * is settled. m_nState picks the current step, and m_nMatchingState records the outcome read in
 * the MATCHING_SESSION_RES step. That step either starts the game or shows an error dialog and
 * falls back once the dialog is dismissed. The caller keeps polling until matchingConnect returns
 * 1 (game start), 2 (back) or 3 (title back); 0 means keep going. init resets the singleton and
 * drops any earlier online session.
 */
package com.veldevo.hanafudaol.online;

import com.veldevo.BsSDK.BsTableGamesAuth3;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.ResourceManager;
import com.veldevo.hanafudaol.connection.AvatarDlManager;
import com.veldevo.hanafudaol.connection.ConnectPlayResult;
import com.veldevo.hanafudaol.connection.PlayPreConnection;
import com.veldevo.hanafudaol.data.GameSettings;
import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.ui.UIManager;
import com.veldevo.hanafudaol.virtual.NativeInfoData;

public class Matching {
  public static final int MATCHING_BACK_DISCONNECT = 1000;
  public static final int MATCHING_GAME_START = 100;
  public static final int MATCHING_ERROR_MESS = 500;
  public static final int MATCHING_CONNECT_ERROR = 501;

  public static final int MATCHING_BACK = 1500;
  public static final int MATCHING_TITLE_BACK = 1600;


/**
 * Step numbers are not in run order. MATCHING_WAIT_RESOURCE_LOAD (32) runs after the ranking steps
 * (30, 31), and the avatar steps (60, 61) run between MATCHING_SESSION_CONNECT and
 * MATCHING_SESSION_RES.
 */
public static final int MATCHING_WAIT_PLAY_PRE_CONNECTION = 0;
public static final int MATCHING_WAIT_RESOURCE_LOAD = 32;
public static final int MATCHING_GAMEMODE_CHECK = 20;

public static final int MATCHING_RANKING_INIT = 30;
public static final int MATCHING_RANKING_CONNECT = 31;
public static final int MATCHING_SESSION_INIT = 50;
public static final int MATCHING_SESSION_CONNECT = 51;
public static final int MATCHING_SESSION_RES = 52;

public static final int MATCHING_OP_AVT_DL_INIT = 60;
public static final int MATCHING_OP_AVT_DL_CONNECT = 61;

public static final int NEXT_MODE_NONE = 0;
public static final int NEXT_MODE_GAME = 1;
public static final int NEXT_MODE_BACK = 2;
public static final int NEXT_MODE_TITLE_BACK = 3;

private static final String TAG = "Matching";
/**
 * m_time and m_strSessionID are static but are set through instance methods. m_time marks the
 * start of the 180-second matching limit.
 */
private static long m_time;
private static String m_strSessionID;
private int m_nState;
// マッチング状態 (0: matched, 1: no opponent found, 2/3: connection error)
private int m_nMatchingState ;

private int m_nTmpState;

private static Matching c                = new Matching();

private PlayPreConnection playPreConnection;

/**
 * Set to 1 when a result dialog is shown, when the game starts, or when the ranking upload returns
 * 2 or 4. It is read through getConnectFinish.
 */
private int m_nConnectFinish;

private Matching() {
  init(0);
}
public static Matching get()
{
	return c;
}

/**
 * Resets the outcome and the step to the start and creates a fresh PlayPreConnection. The session
 * ID is kept as its decimal string for SetupMatching. OnlineDisconnect closes a session left open
 * from an earlier match and does nothing when no login is active.
 */
public void init(int nSessionID){
    m_nMatchingState = 0;
    m_nTmpState = -1;
    m_strSessionID = "" + nSessionID;
    m_time = System.currentTimeMillis();

	m_nConnectFinish = 0;
	m_nState = MATCHING_WAIT_PLAY_PRE_CONNECTION;

	playPreConnection = new PlayPreConnection();
	playPreConnection.initializeConnection();
	COnlineGame.getInstance().OnlineDisconnect();
}

/**
 * Only steps numbered below MATCHING_SESSION_RES (52) can be cancelled. Once an outcome, an avatar
 * download or a terminal state is reached, the request is ignored. After a successful cancel, the
 * next matchingConnect returns 2.
 */
public void cancelMatching() {
	if(m_nState < MATCHING_SESSION_RES)
	{
		m_nState = MATCHING_BACK;
	}
}

public int getConnectFinish() {
	return m_nConnectFinish;
}


/**
 * Builds the login payload from settings and calls SetupMatching. It disconnects and returns false
 * if reading the play result throws or if setup fails.
 */
public boolean OnlineConnect()
{
	boolean success = true;
	GameSettings settings = GameContext.get().getGameSettings();
        String name = settings.nickName;
        try {
		  GameDefine.log("Online", name + ":" + settings.playresult.getRankNum()+ ":" + settings.playresult.getScore());
		  COnlineGame.getInstance().m_Online.m_MyProf.cinfo.n_Rank = settings.playresult.getRankNum();
		  COnlineGame.getInstance().m_Online.m_MyProf.cinfo.n_Score = settings.playresult.getScore();
        } catch(Exception e) {
        	GameDefine.log("Online", "onlineConnecting:ERROR");
        	COnlineGame.getInstance().OnlineDisconnect();
        	return false;
        }

        COnlineGame.getInstance().m_Online.m_MyProf.cinfo.n_Version = 100;

        COnlineGame.getInstance().m_Online.m_MyProf.cinfo.n_Type = 0;

        COnlineGame.getInstance().m_Online.m_MyProf.cinfo.clearFace();
        int i = 0;
        // The payload follows the 44-byte ClientInfo layout, with each int written by
        // GameDefine.intToByte. The seven face ints sit at offsets 0..24, then version at 28, type
        // at 32, rank at 36 and score at 40.
        byte[] param_buf = new byte[COnlineGame.getInstance().m_Online.m_MyProf.cinfo.GetSize()];
	   	for( i = 0; i < COnlineGame.getInstance().m_Online.m_MyProf.cinfo.nFace.length; i++ ) {
		   	GameDefine.intToByte( param_buf , i * 4 ,  COnlineGame.getInstance().m_Online.m_MyProf.cinfo.nFace[i] );
	   	}


	   	GameDefine.intToByte( param_buf , i * 4 ,  COnlineGame.getInstance().m_Online.m_MyProf.cinfo.n_Version );
	   	i++;
	   	GameDefine.intToByte( param_buf ,i * 4 ,  COnlineGame.getInstance().m_Online.m_MyProf.cinfo.n_Type );
	   	i++;
	   	GameDefine.intToByte( param_buf , i * 4 ,  COnlineGame.getInstance().m_Online.m_MyProf.cinfo.n_Rank );
	   	i++;
	   	GameDefine.intToByte( param_buf , i * 4 ,  COnlineGame.getInstance().m_Online.m_MyProf.cinfo.n_Score );
	   	i++;
	   	// An empty nickname is sent as "NO NAME".
	   	if(name.equals("") || name.length() == 0 )
	   	{
	   		name = "NO NAME";
	   	}

	   	NativeInfoData inf = GameContext.get().getInfoData();
	   	// Device details travel as a string of &key=value pairs. The device name comes from
	   	// NativeInfoData and the UID from BsTableGamesAuth3.
	   	String carrier_str = "&CARRIER=ANDROID&TYPE=" + inf.getDeviceName() + "&IMSI=" + BsTableGamesAuth3.get().getUID() + "&IMEI=" + "0";
	   	GameDefine.log("Matching", "OnlineConnect my imsi=" + BsTableGamesAuth3.get().getUID() + ", imei=0");
      // On success the login flag is set, so a later OnlineDisconnect will send QUIT, and m_time
      // restarts the matching limit.
      if (COnlineGame.getInstance().m_Online.SetupMatching(name.getBytes(), param_buf, m_strSessionID.getBytes(),carrier_str.getBytes())) {
          GameDefine.log("Online", "SetupMatching OK");
          COnlineGame.getInstance().m_OnlineLoginFlag = true;
          m_time = System.currentTimeMillis();
          GameContext.get().initNetworkType();
      }
      else
      {
      	 GameDefine.log("Online", "SetupMatching ERROR");
      	 COnlineGame.getInstance().OnlineDisconnect();
      	 success = false;
      }

	return success;
}

/**
 * Polled once per call while in MATCHING_SESSION_CONNECT. pre is the whole seconds elapsed, and
 * the limit trips only once pre exceeds 180. For example, at 181 s it records outcome 1 and jumps
 * to MATCHING_SESSION_RES.
 */
public void OnlineMatching() {
	GameContext context = GameContext.get();
    long pre = (System.currentTimeMillis() - m_time) / 1000L;

    // gives up after 180 seconds without an opponent
    if ((180L - pre) < 0L) {
        COnlineGame.getInstance().OnlineDisconnect();
        m_nMatchingState = 1;
        m_nState = MATCHING_SESSION_RES;
        return;
    }

    int size = COnlineGame.getInstance().m_Online.GetMatchingStatus();
    if(size != 1)
    	GameDefine.log("Online", "state = " + size);
    // Status 2 fills in both players and continues. Status 1 changes nothing. -1 and -2 fail, and
    // any other value is ignored so polling continues.
    switch (size) {
    case 2:
        COnlineGame.getInstance().m_PlayerRecruit = true;
        // Player IDs come from the server-assigned number. With m_nNo 0 the local player gets ID
        // 0, order 1 and opponent 1. With m_nNo 1 they are ID 1, order 2 and opponent 0, because
        // XOR with 1 flips between the two slots.
        COnlineGame.getInstance().my_order = COnlineGame.getInstance().m_Online.m_nNo;
        context.getGameSettings().m_myID    = COnlineGame.getInstance().my_order;
        context.getGameSettings().m_orderID = context.getGameSettings().m_myID + 1;
        context.getGameSettings().m_comID   = context.getGameSettings().m_myID ^ 1;
        GameDefine.log("Online", "orderid = " + context.getGameSettings().m_orderID);
        GameDefine.log("Online", "myid = " + context.getGameSettings().m_myID);
        GameDefine.log("Online", "comid = " + context.getGameSettings().m_comID);

        // Received profiles are indexed by player ID, while Avatar slot 0 holds the local player
        // and slot 1 the opponent.
        context.getGameSettings().m_Avatar[0].name = new String(COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_myID].name).trim();
        context.getGameSettings().m_Avatar[1].name = new String(COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_comID].name).trim();

        // Carrier codes 1, 3 and 4 map to a label and the same ID. Any other code, including 2,
        // leaves the label null with ID 2. The default label sits mid-switch but catches only
        // codes without their own case.
        switch(COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_myID].carrier) {
        case 1: context.getGameSettings().m_Avatar[0].carrier = "DOCOMO"; context.getGameSettings().m_Avatar[0].carrier_id = 1; break;
        default: context.getGameSettings().m_Avatar[0].carrier = null; context.getGameSettings().m_Avatar[0].carrier_id = 2;break;
        case 3: context.getGameSettings().m_Avatar[0].carrier = "SOFTBANK"; context.getGameSettings().m_Avatar[0].carrier_id = 3;break;
        case 4: context.getGameSettings().m_Avatar[0].carrier = "ANDROID"; context.getGameSettings().m_Avatar[0].carrier_id = 4;break;
        }
        switch(COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_comID].carrier) {
        case 1: context.getGameSettings().m_Avatar[1].carrier = "DOCOMO"; context.getGameSettings().m_Avatar[1].carrier_id = 1; break;
        default: context.getGameSettings().m_Avatar[1].carrier = null; context.getGameSettings().m_Avatar[1].carrier_id = 2; break;
        case 3: context.getGameSettings().m_Avatar[1].carrier = "SOFTBANK"; context.getGameSettings().m_Avatar[1].carrier_id = 3;break;
        case 4: context.getGameSettings().m_Avatar[1].carrier = "ANDROID"; context.getGameSettings().m_Avatar[1].carrier_id = 4;break;
        }


        // Device identifiers are copied only for carrier 4. For any other carrier, the local slot
        // keeps its earlier values, while the opponent slot gets the string "null".
        if(COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_myID].carrier == 4)
        {
        	context.getGameSettings().m_Avatar[0].imsi = COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_myID].imsi;
        	context.getGameSettings().m_Avatar[0].imei  = COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_myID].imei;
        }

        if(COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_comID].carrier == 4)
        {
        	context.getGameSettings().m_Avatar[1].imsi = COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_comID].imsi;
        	context.getGameSettings().m_Avatar[1].imei  = COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_comID].imei;
        }
        else
        {
        	context.getGameSettings().m_Avatar[1].imsi  = "null";
        	context.getGameSettings().m_Avatar[1].imei  = "null";
        }

        context.getGameSettings().m_Avatar[0].rank_pt = COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_myID].cinfo.n_Score;
        context.getGameSettings().m_Avatar[1].rank_pt = COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_comID].cinfo.n_Score;
        context.getGameSettings().m_Avatar[0].rank_num = COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_myID].cinfo.n_Rank;
        context.getGameSettings().m_Avatar[1].rank_num = COnlineGame.getInstance().m_Online.m_RecvProf[context.getGameSettings().m_comID].cinfo.n_Rank;

         if(context.getGameSettings().m_Avatar[0].name.equals("") || context.getGameSettings().m_Avatar[0].name.length() == 0)
	   	 {
	   		context.getGameSettings().m_Avatar[0].name = "NO NAME";
	   	 }
	   	 if(context.getGameSettings().m_Avatar[1].name.equals("") || context.getGameSettings().m_Avatar[1].name.length() == 0)
	   	 {
	   		context.getGameSettings().m_Avatar[1].name = "NO NAME";
	   	 }
	   	 GameDefine.log("Matching", "OnlineMatching my imsi=" + context.getGameSettings().m_Avatar[0].imsi + ", imei=" + context.getGameSettings().m_Avatar[0].imei +
	   	 							", carrier_id=" + context.getGameSettings().m_Avatar[0].carrier_id + ", name=" + context.getGameSettings().m_Avatar[0].name + ", ");
	   	GameDefine.log("Matching", "OnlineMatching opponent imsi=" + context.getGameSettings().m_Avatar[1].imsi + ", imei=" + context.getGameSettings().m_Avatar[1].imei +
					", carrier_id=" + context.getGameSettings().m_Avatar[1].carrier_id + ", name=" + context.getGameSettings().m_Avatar[1].name + ", ");
		context.getNetworkType();
        // Going to the avatar step leaves m_nMatchingState at 0, so once the download step ends
        // MATCHING_SESSION_RES starts the game.
        m_nState = MATCHING_OP_AVT_DL_INIT;
        break;

    case 1:
        break;

    // A timeout (-1) and an error (-2) share the same handling: disconnect, record outcome 2, and
    // let MATCHING_SESSION_RES show the connection-error dialog.
    case -1:
		GameDefine.log("Online", "MATCHING_TIMEOUT");
        // falls through to the error handling
    case -2:
		GameDefine.log("Online", "MATCHING_ERROR");
        COnlineGame.getInstance().OnlineDisconnect();
        m_nMatchingState = 2;
        m_nState = MATCHING_SESSION_RES;
        break;
    }
}
/**
 * Runs exactly one step per call and returns 0 until a terminal state is reached. Most steps only
 * change m_nState and do their work on the next call, so the caller must keep calling.
 */
public int matchingConnect()
{
	GameContext context = GameContext.get();
	GameSettings gameSettings = context.getGameSettings();
	int ret = 0;
	GameDefine.log("OnlineMatching", "matchingConnect:" + m_nState);

	switch(m_nState)
	{
	case MATCHING_WAIT_PLAY_PRE_CONNECTION:
		// Pre-connection result 2 continues, 3 and 4 go back, and 5 goes to the title. Any other
		// value repeats this step on the next call.
		int preconnRet = playPreConnection.connectionProcess();
		switch(preconnRet)
		{
		  case 2:
			m_nState = MATCHING_GAMEMODE_CHECK;
			break;

		  case 3:
		    m_nState = MATCHING_BACK;
		    break;

		  case 4:
			m_nState = MATCHING_BACK;
		    break;

		  case 5:
		    m_nState = MATCHING_TITLE_BACK;
		    break;
		  default:
			  break;
		}
		break;
	case MATCHING_GAMEMODE_CHECK:
		m_nState = MATCHING_RANKING_INIT;
		break;
	case MATCHING_RANKING_INIT:
		  ConnectPlayResult.get().init();
		  m_nState = MATCHING_RANKING_CONNECT;
		break;
	case MATCHING_RANKING_CONNECT:
		// Upload result 1 continues to the resource wait. Results 2, 4 and -1 show the connection
		// error and go back. Any other value repeats this step on the next call.
		int rankingRet = ConnectPlayResult.get().sendPlayResult();
		  switch(rankingRet) {
		  case 1:
			  m_nState = MATCHING_WAIT_RESOURCE_LOAD;
		      break;
		  case 2:
			  GameDefine.log("HanafudaMenuScene", "sendPlayresult HTTP_FAILED OR TIMEOUT");
			  m_nConnectFinish = 1;
			  UIManager.get().showConnectionError();
			  m_nState = MATCHING_BACK;
			  break;
		  case 4:
			  GameDefine.log("HanafudaMenuScene", "sendPlayresult HTTP_FAILED OR TIMEOUT");
			  m_nConnectFinish = 1;
			  UIManager.get().showConnectionError();
			  m_nState = MATCHING_BACK;
			  break;
		  case -1:
			  GameDefine.log("HanafudaMenuScene", "sendPlayresult HTTP_CANCEL");
			  UIManager.get().showConnectionError();
			  m_nState = MATCHING_BACK;
		      break;
		  }
		break;
	case MATCHING_WAIT_RESOURCE_LOAD:
		// Waits here with no time limit until game resources are loaded, so the server login
		// starts only after loading.
		if(ResourceManager.get().isGameResourceLoaded())
		{
			m_nState = MATCHING_SESSION_INIT;
		}
		break;
	case MATCHING_SESSION_INIT:
		  // Flags are cleared before login. If login fails, outcome 3 is recorded and
		  // MATCHING_SESSION_RES shows the connection-error dialog.
		  COnlineGame.getInstance().InitOnlineGame();
		  if(OnlineConnect()) {
		      m_time = System.currentTimeMillis();
		      m_nState = MATCHING_SESSION_CONNECT;
		  } else {
		    m_nMatchingState = 3;
		    m_nState = MATCHING_SESSION_RES;
		  }
		break;
	case MATCHING_SESSION_CONNECT:
		  OnlineMatching();
		break;
	case MATCHING_SESSION_RES:
		GameDefine.log("Online", "matchingState = " + m_nMatchingState);
		// Outcome 0 starts the game and counts a play result. Outcome 1 shows one error dialog,
		// and outcomes 2 and 3 show another. Each error then waits in MATCHING_ERROR_MESS or
		// MATCHING_CONNECT_ERROR.
		switch(m_nMatchingState)
		{
		case 0:
			   m_nConnectFinish = 1;
			   m_nState = MATCHING_GAME_START;
			   gameSettings.isFreeMemberTrialChecked = false;
			   context.getCommonData().addPlayResultCount(context, 0, 0, 0);
			break;
		case 1:
			   m_nConnectFinish = 1;
			   context.getScreen().getDialogFactory().doShowDialog("\u30a8\u30e9\u30fc", "\u5bfe\u6226\u76f8\u624b\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002", 1);
			   m_nState = MATCHING_ERROR_MESS;
			break;
		case 2:
			   m_nConnectFinish = 1;
			   context.getScreen().getDialogFactory().doShowDialog("\u901a\u4fe1\u30a8\u30e9\u30fc", "\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u72b6\u614b\u3092\u78ba\u8a8d\u306e\u4e0a\u3001\u518d\u5ea6\u901a\u4fe1\u3092\u884c\u3063\u3066\u4e0b\u3055\u3044\u3002", 1);
			   m_nState = MATCHING_CONNECT_ERROR;
			break;
	    case 3:
			   m_nConnectFinish = 1;
			   context.getScreen().getDialogFactory().doShowDialog("\u901a\u4fe1\u30a8\u30e9\u30fc", "\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u72b6\u614b\u3092\u78ba\u8a8d\u306e\u4e0a\u3001\u518d\u5ea6\u901a\u4fe1\u3092\u884c\u3063\u3066\u4e0b\u3055\u3044\u3002", 1);
			   m_nState = MATCHING_CONNECT_ERROR;
		    	break;
		}
		break;

	case MATCHING_OP_AVT_DL_INIT:
		setupOpponentAvatarDownload();
		break;
	case MATCHING_OP_AVT_DL_CONNECT:
		checkOpponentAvatarDownload();
		break;

	case MATCHING_GAME_START:
		ret = 1;
		break;
	case MATCHING_ERROR_MESS:
		// Leaves the dialog wait once the dialog reports button index -1 or a cancel. It then
		// disconnects in MATCHING_BACK_DISCONNECT before returning 2.
		if(context.getScreen().getDialogFactory().getStdButtonIndex() == -1 || context.getScreen().getDialogFactory().IsCanceled())
		{
			m_nState = MATCHING_BACK_DISCONNECT;
		}
		break;
	case MATCHING_CONNECT_ERROR:
		if(context.getScreen().getDialogFactory().getStdButtonIndex() == -1 || context.getScreen().getDialogFactory().IsCanceled())
		{
			m_nState = MATCHING_BACK_DISCONNECT;
		}
		break;
	case MATCHING_BACK_DISCONNECT:
		COnlineGame.getInstance().OnlineDisconnect();
		m_nState = MATCHING_BACK;
		break;
	// Terminal states never change m_nState, so repeated calls return the same code until init is
	// called again.
	case MATCHING_BACK:
		ret = 2;
		break;
	case MATCHING_TITLE_BACK:
		ret = 3;
		break;
	}


	return ret;
}
/**
 * Starts the opponent avatar download and moves to polling it on later calls.
 */
private void setupOpponentAvatarDownload()
{

	AvatarDlManager.get().startOpponentAvatarDownload();
	m_nState = MATCHING_OP_AVT_DL_CONNECT;
}
private void checkOpponentAvatarDownload()
{
	// Update results 0, 1 and 2 all end the wait and go to MATCHING_SESSION_RES. Any other value
	// keeps polling on the next call.
	int result = AvatarDlManager.get().update();
	switch(result)
	{
	case 0:
	case 1:
	case 2:
		m_nState = MATCHING_SESSION_RES;
		break;
	}


}
}
