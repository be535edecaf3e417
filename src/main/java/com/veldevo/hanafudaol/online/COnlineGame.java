/*
 * Holds the single shared online session state: the Online connection object, login and error
 * flags, the player's turn order, and a two-slot buffer reset to -1. InitOnlineGame clears the
 * flags before a new login. OnlineDisconnect sends QUIT, closes the connection and resets the same
 * state, but only when a connection is available and a login has succeeded.
 */
package com.veldevo.hanafudaol.online;

import com.veldevo.hanafudaol.game.GameDefine;
import com.veldevo.hanafudaol.platform.PlatformFactory;

public class COnlineGame {
  public Online m_Online;
  public boolean m_OnlineLoginFlag;
  public boolean m_PlayerRecruit;
  public boolean m_bNetworkError;
  public int my_order;
  public int[] m_aOyaDataBuffer;
  public boolean m_bSendDataInMatching;

  private static COnlineGame c = new COnlineGame();

  private COnlineGame() {
    super();
    this.m_Online = new Online();
    this.m_aOyaDataBuffer = new int[2];
    this.m_bSendDataInMatching = false;
    this.m_aOyaDataBuffer[0] = -1;
    this.m_aOyaDataBuffer[1] = -1;
  }

  public static COnlineGame getInstance() {
    return c;
  }

  public void InitOnlineGame() {
    this.m_OnlineLoginFlag = false;
    this.m_PlayerRecruit = false;
    this.m_bNetworkError = false;
    this.m_bSendDataInMatching = false;
    this.m_aOyaDataBuffer[0] = -1;
    this.m_aOyaDataBuffer[1] = -1;
  }

  /**
   * Splits s into exactly token slots and appends a trailing delim so the last field also ends at
   * a delimiter. For example, split("a,b", ",", 3) gives {"a","b",null}, because slots past the
   * available fields stay null.
   */
  public static String[] split(String s, String delim, int token)
  {
    String[] n = new String[token];
    int n1 = 0;
    int n2 = 0;
    s += delim;
    for (int i = 0; i < token; i++, n1 = n2) {
      n2 = s.indexOf(delim, i == 0 ? 0 : n1 + delim.length());
      if (n2 == -1) {
        break;
      }
      if (i == 0) {
        n[i] = s.substring(0, n2);
      } else {
        n[i] = s.substring(n1 + delim.length(), n2);
      }
    }
    return n;
  }

  public void OnlineDisconnect()
  {
    if ((PlatformFactory.get().isConnectionAvailable()) && (this.m_OnlineLoginFlag == true)) {
      GameDefine.log("Online", "BSONLINE DISCONNECT");
      this.m_Online.SendData("QUIT");
      try {
        Thread.sleep(50L);
      }
      catch (InterruptedException localInterruptedException)
      {
      }
      this.m_OnlineLoginFlag = false;
      this.m_Online.Disconnect();
      this.m_bNetworkError = false;
      this.m_bSendDataInMatching = false;
      this.m_aOyaDataBuffer[0] = -1;
      this.m_aOyaDataBuffer[1] = -1;
    }
  }
}
