/*
 * Tracks, for 17 play-result counter types, whether the current match has already counted each
 * one, so that each counter goes up at most once until the flags are cleared. The flags are copied
 * into and out of TurnData, so restoring a saved turn also restores which counts were already
 * made.
 */
package com.veldevo.hanafudaol.data;

import com.veldevo.hanafudaol.GameContext;

public class CommonData
{
	// ターンイベント保存時に引き継ぐ必要のあるデータ
	private int playResultAdd[] = new int[17];

	public CommonData()
	{
		clearPlayResultAddFlag();
	}

	/**
	 * type must be between 0 and 16, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public int getPlayResultUpdateFlg( int type )
	{
		return playResultAdd[type];
	}

	/**
	 * Counts only for player 0, and only while that type's flag is 0. It increments the matching
	 * playresult counter, stores flg and saves locally. For example, type 3 with flag 0 calls
	 * addGoko(1) and sets the flag to flg. If flg is 1, later calls skip; if flg is 0, the next
	 * call counts again.
	 */
	public void addPlayResultCount( GameContext cntx, int player_id, int type, int flg )
	{
		// When player_id is 0, an out-of-range type throws ArrayIndexOutOfBoundsException here
		// before the switch is reached.
		if( player_id == 0 && playResultAdd[type] == 0 ){
			switch( type ){
			case 0:
				cntx.getGameSettings().playresult.addOnlineFight( 1 );
				break;
			case 1:
				cntx.getGameSettings().playresult.addShobu( 1 );
				break;
			case 2:
				cntx.getGameSettings().playresult.addKoikoi( 1 );
				break;
			case 3:
				cntx.getGameSettings().playresult.addGoko( 1 );
				break;
			case 4:
				cntx.getGameSettings().playresult.addShiko( 1 );
				break;
			case 5:
				cntx.getGameSettings().playresult.addAmeShiko( 1 );
				break;
			case 6:
				cntx.getGameSettings().playresult.addSanko( 1 );
				break;
			case 7:
				cntx.getGameSettings().playresult.addInoShikaCho( 1 );
				break;
			case 8:
				cntx.getGameSettings().playresult.addAkatan( 1 );
				break;
			case 9:
				cntx.getGameSettings().playresult.addAotan( 1 );
				break;
			case 10:
				cntx.getGameSettings().playresult.addHanami( 1 );
				break;
			case 11:
				cntx.getGameSettings().playresult.addTukimi( 1 );
				break;
			case 12:
				cntx.getGameSettings().playresult.addTane( 1 );
				break;
			case 13:
				cntx.getGameSettings().playresult.addTan( 1 );
				break;
			case 14:
				cntx.getGameSettings().playresult.addKasu( 1 );
				break;
			case 15:
				cntx.getGameSettings().playresult.addTeshi( 1 );
				break;
			case 16:
				cntx.getGameSettings().playresult.addKuttsuki( 1 );
				break;
			default:
				break;
			}

			// The flag is written only after the increment, and then the local save runs, so the
			// saved data already includes both.
			playResultAdd[type] = flg;

			//ローカル保存
			cntx.saveData();
		}
	}

	public void clearPlayResultAddFlag()
	{
		for( int i = 0; i<17; i++ )
		{
			playResultAdd[i] = 0;
		}
	}

	public void saveTurnData( TurnData turnData )
	{
		// TurnData.playResultAdd must have at least 17 elements, or arraycopy throws.
		System.arraycopy( playResultAdd, 0, turnData.playResultAdd, 0, 17 );
	}

	public void loadTurnData( TurnData turnData )
	{
		System.arraycopy( turnData.playResultAdd, 0, playResultAdd, 0, 17 );
	}
}
