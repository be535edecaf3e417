/*
 * Profile record of seven face values plus version, type, rank and score. GetSize returns 44,
 * which matches those eleven ints packed at four bytes each.
 */
package com.veldevo.hanafudaol.online;

public class ClientInfo {
  public int[] nFace;
  public int n_Version;
  public int n_Type;
  public int n_Rank;
  public int n_Score;

  public ClientInfo()
  {
    this.nFace = new int[7];
  }

  public void ZeroMemory()
  {
    clearFace();
    this.n_Version = 0;
    this.n_Type = 0;
    this.n_Rank = 0;
    this.n_Score = 0;
  }

  public int GetSize()
  {
    return 44;
  }

  public void clearFace()
  {
    for (int i = 0; i < this.nFace.length; i++)
      this.nFace[i] = 0;
  }
}
