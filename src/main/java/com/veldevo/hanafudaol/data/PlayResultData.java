/*
 * Serializable record of a player's online results: score and rank values, fight, win, loss and
 * draw counts, per-yaku counters and the previous score and rank. Most counters have a set method
 * that replaces the value and an add method that accumulates, and both clamp the result into a
 * fixed range. Win, loss and draw use 0 to SCORE_MAX, and online_fight and the yaku counters use 0
 * to COUNT_MAX. The rank and score fields, max_point, today_matching and the previous values are
 * stored exactly as given.
 */
package com.veldevo.hanafudaol.data;

import com.badlogic.gdx.utils.Array;

import java.io.Serializable;

public class PlayResultData implements Serializable{


	private static final long serialVersionUID = -6658929960339093673L;
	/**
	 * rank_num starts at 15 and the other fields at 0. score, rank_num, sp_total, sp_rank,
	 * rank_total, rank and max_point have plain setters with no clamping.
	 */
	private int score,rank_num=15,sp_total,sp_rank,rank_total,rank,online_fight,win_num,lose_num,draw_num,max_point,ameshiko,sanko;
	/*                 コイコイ,勝負,五光,四光,猪鹿蝶,赤短,青短,花見,月見,タネ,タン,カス,帖子,クッツキ*/
	private int koikoi,shobu,goko,shiko,inoshikacho,akatan,aotan,hanami,tukimi,tane,tan,kasu,teshi,kuttsuki;	
	/**
	 * Stored as given, with no clamping.
	 */
	private int today_matching;//本日の対戦数
	/**
	 * The bef_ fields change only through the setPrev methods and are not derived from the current
	 * values here.
	 */
	private int bef_rank;
	private int bef_rank_num;
	private int bef_score;
	/**
	 * Upper bound for the win, loss and draw counts.
	 */
	private static final int  SCORE_MAX=99999;
	/**
	 * Upper bound for online_fight and each yaku counter, teshi and kuttsuki included.
	 */
	private static final int  COUNT_MAX=99999999;
	


	public int getScore(){return score;}
	public void setScore(int in){score=in;}
	
	public int getRankNum(){return rank_num;}
	public void setRankNum(int in){rank_num=in;}

	public int getSpTotal(){return sp_total;}
	public void setSpTotal(int in){sp_total=in;}
	
	public int getSpRank(){return sp_rank;}
	public void setSpRank(int in){sp_rank=in;}
	
	public int getRankTotal(){return rank_total;}
	public void setRankTotal(int in){rank_total=in;}
	
	public int getRank(){return rank;}
	public void setRank(int in){rank=in;}

	public int getOnlineFight(){return online_fight;}
	public void setOnlineFight(int in){
		online_fight=in;
		// Every clamped setter and adder applies the same rule: a result below 0 becomes 0, and
		// one at or above the maximum becomes the maximum.
		if(online_fight<0){
			online_fight=0;
		}else if(online_fight>=COUNT_MAX){
			online_fight=COUNT_MAX;
		}
	}
	public void addOnlineFight(int in){
		// Example: online_fight 10 with addOnlineFight(-15) gives -5, which is stored as 0.
		online_fight+=in;
		if(online_fight<0){
			online_fight=0;
		}else if(online_fight>=COUNT_MAX){
			online_fight=COUNT_MAX;
		}
	}

	public int getWinNum(){return win_num;}
	public void setWinNum(int in){
		win_num=in;
		if(win_num<0){
			win_num=0;
		}else if(win_num>=SCORE_MAX){
			// Example: win_num 99998 with addWinNum(3) gives 100001, which is stored as 99999.
			win_num=SCORE_MAX;
		}
	}
	public void addWinNum(int in){
		win_num+=in;
		if(win_num<0){
			win_num=0;
		}else if(win_num>=SCORE_MAX){
			win_num=SCORE_MAX;
		}
	}

	public int getLoseNum(){return lose_num;}
	public void setLoseNum(int in){
		lose_num=in;
		if(lose_num<0){
			lose_num=0;
		}else if(lose_num>=SCORE_MAX){
			lose_num=SCORE_MAX;
		}
	}
	public void addLoseNum(int in){
		lose_num+=in;
		if(lose_num<0){
			lose_num=0;
		}else if(lose_num>=SCORE_MAX){
			lose_num=SCORE_MAX;
		}
	}

	public int getDrawNum(){return draw_num;}
	public void setDrawNum(int in){
		draw_num=in;
		if(draw_num<0){
			draw_num=0;
		}else if(draw_num>=SCORE_MAX){
			draw_num=SCORE_MAX;
		}
	}
	public void addDrawNum(int in){
		draw_num+=in;
		if(draw_num<0){
			draw_num=0;
		}else if(draw_num>=SCORE_MAX){
			draw_num=SCORE_MAX;
		}
	}

	public int getMaxPoint(){return max_point;}
	public void setMaxPoint(int in){max_point=in;}

	/**
	 * From here on each yaku counter follows the same set/add pattern, but with the larger
	 * COUNT_MAX bound rather than SCORE_MAX.
	 */
	public int getKoikoi(){return koikoi;}
	public void setKoikoi(int in){
		koikoi=in;
		if(koikoi<0){
			koikoi=0;
		}else if(koikoi>=COUNT_MAX){
			koikoi=COUNT_MAX;
		}
	}
	public void addKoikoi(int in){
		koikoi+=in;
		if(koikoi<0){
			koikoi=0;
		}else if(koikoi>=COUNT_MAX){
			koikoi=COUNT_MAX;
		}
	}

	public int getShobu(){return shobu;}
	public void setShobu(int in){
		shobu=in;
		if(shobu<0){
			shobu=0;
		}else if(shobu>=COUNT_MAX){
			shobu=COUNT_MAX;
		}
	}
	public void addShobu(int in){
		shobu+=in;
		if(shobu<0){
			shobu=0;
		}else if(shobu>=COUNT_MAX){
			shobu=COUNT_MAX;
		}
	}

	public int getGoKo(){return goko;}
	public void setGoko(int in){
		goko=in;
		if(goko<0){
			goko=0;
		}else if(goko>=COUNT_MAX){
			goko=COUNT_MAX;
		}
	}
	public void addGoko(int in){
		goko+=in;
		if(goko<0){
			goko=0;
		}else if(goko>=COUNT_MAX){
			goko=COUNT_MAX;
		}
	}
	
	public int getShiko(){return shiko;}
	public void setShiko(int in){
		shiko=in;
		if(shiko<0){
			shiko=0;
		}else if(shiko>=COUNT_MAX){
			shiko=COUNT_MAX;
		}
	}
	public void addShiko(int in){
		shiko+=in;
		if(shiko<0){
			shiko=0;
		}else if(shiko>=COUNT_MAX){
			shiko=COUNT_MAX;
		}
	}
	
	public int getAmeShiko(){return ameshiko;}
	public void setAmeShiko(int in){
		ameshiko=in;
		if(ameshiko<0){
			ameshiko=0;
		}else if(ameshiko>=COUNT_MAX){
			ameshiko=COUNT_MAX;
		}
	}
	public void addAmeShiko(int in){
		ameshiko+=in;
		if(ameshiko<0){
			ameshiko=0;
		}else if(ameshiko>=COUNT_MAX){
			ameshiko=COUNT_MAX;
		}
	}

	public int getSanko(){return sanko;}
	public void setSanko(int in){
		sanko=in;
		if(sanko<0){
			sanko=0;
		}else if(sanko>=COUNT_MAX){
			sanko=COUNT_MAX;
		}
	}
	public void addSanko(int in){
		sanko+=in;
		if(sanko<0){
			sanko=0;
		}else if(sanko>=COUNT_MAX){
			sanko=COUNT_MAX;
		}
	}

	public int getInoShikaCho(){return inoshikacho;}
	public void setInoShikaCho(int in){
		inoshikacho=in;
		if(inoshikacho<0){
			inoshikacho=0;
		}else if(inoshikacho>=COUNT_MAX){
			inoshikacho=COUNT_MAX;
		}
	}
	public void addInoShikaCho(int in){
		inoshikacho+=in;
		if(inoshikacho<0){
			inoshikacho=0;
		}else if(inoshikacho>=COUNT_MAX){
			inoshikacho=COUNT_MAX;
		}
	}

	public int getAkatan(){return akatan;}
	public void setAkatan(int in){
		akatan=in;
		if(akatan<0){
			akatan=0;
		}else if(akatan>=COUNT_MAX){
			akatan=COUNT_MAX;
		}
	}
	public void addAkatan(int in){
		akatan+=in;
		if(akatan<0){
			akatan=0;
		}else if(akatan>=COUNT_MAX){
			akatan=COUNT_MAX;
		}
	}

	public int getAotan(){return aotan;}
	public void setAotan(int in){
		aotan=in;
		if(aotan<0){
			aotan=0;
		}else if(aotan>=COUNT_MAX){
			aotan=COUNT_MAX;
		}
	}
	public void addAotan(int in){
		aotan+=in;
		if(aotan<0){
			aotan=0;
		}else if(aotan>=COUNT_MAX){
			aotan=COUNT_MAX;
		}
	}

	public int getHanami(){return hanami;}
	public void setHanami(int in){
		hanami=in;
		if(hanami<0){
			hanami=0;
		}else if(hanami>=COUNT_MAX){
			hanami=COUNT_MAX;
		}
	}
	public void addHanami(int in){
		hanami+=in;
		if(hanami<0){
			hanami=0;
		}else if(hanami>=COUNT_MAX){
			hanami=COUNT_MAX;
		}
	}

	public int getTukimi(){return tukimi;}
	public void setTukimi(int in){
		tukimi=in;
		if(tukimi<0){
			tukimi=0;
		}else if(tukimi>=COUNT_MAX){
			tukimi=COUNT_MAX;
		}
	}
	public void addTukimi(int in){
		tukimi+=in;
		if(tukimi<0){
			tukimi=0;
		}else if(tukimi>=COUNT_MAX){
			tukimi=COUNT_MAX;
		}
	}

	public int getTane(){return tane;}
	public void setTane(int in){
		tane=in;
		if(tane<0){
			tane=0;
		}else if(tane>=COUNT_MAX){
			tane=COUNT_MAX;
		}
	}
	public void addTane(int in){
		tane+=in;
		if(tane<0){
			tane=0;
		}else if(tane>=COUNT_MAX){
			tane=COUNT_MAX;
		}
	}

	public int getTan(){return tan;}
	public void setTan(int in){
		tan=in;
		if(tan<0){
			tan=0;
		}else if(tan>=COUNT_MAX){
			tan=COUNT_MAX;
		}
	}
	public void addTan(int in){
		tan+=in;
		if(tan<0){
			tan=0;
		}else if(tan>=COUNT_MAX){
			tan=COUNT_MAX;
		}
	}
	public int getKasu(){return kasu;}
	public void setKasu(int in){
		kasu=in;
		if(kasu<0){
			kasu=0;
		}else if(kasu>=COUNT_MAX){
			kasu=COUNT_MAX;
		}
	}
	public void addKasu(int in){
		kasu+=in;
		if(kasu<0){
			kasu=0;
		}else if(kasu>=COUNT_MAX){
			kasu=COUNT_MAX;
		}
	}
	public void addTeshi(int in){
		teshi+=in;
		// These checks use > where the other counters use >=. The result is the same, because a
		// value equal to COUNT_MAX is kept either way.
		teshi=(teshi<0)?0:teshi;
		teshi=(teshi>COUNT_MAX)?COUNT_MAX:teshi;
		
	}
	public void setTeshi(int in){
		teshi=in;
		teshi=(teshi<0)?0:teshi;
		teshi=(teshi>COUNT_MAX)?COUNT_MAX:teshi;
		
	}
	public void addKuttsuki(int in){
		kuttsuki+=in;
		kuttsuki=(kuttsuki<0)?0:kuttsuki;
		kuttsuki=(kuttsuki>COUNT_MAX)?COUNT_MAX:kuttsuki;
		
	}
	public void setKuttsuki(int in){
		kuttsuki=in;
		kuttsuki=(kuttsuki<0)?0:kuttsuki;
		kuttsuki=(kuttsuki>COUNT_MAX)?COUNT_MAX:kuttsuki;
		
	}
	
	/**
	 * Stored as given, with no clamping.
	 */
	public int getTodayMatching(){return today_matching;}
	public void setTodayMatching(int in){today_matching=in;}
	
	
	public void setPrevScore(int in){bef_score=in;} 
	public int getPrevScore(){return bef_score;} 
	
	public void setPrevRank(int in){bef_rank = in;} 
	public int getPrevRank(){return bef_rank;} 
	
	public void setPrevRankNum(int in){bef_rank_num = in;} 
	public int getPrevRankNum(){return bef_rank_num;} 
	
	
	/**
	 * A non-static inner class, so creating one needs an enclosing PlayResultData instance. It
	 * holds only an int id.
	 */
	public class TableEntry
	{
		public int id;
	};
	
	public class Data
	{
		/**
		 * A libGDX Array of TableEntry, which nothing in this class fills or reads.
		 */
		public Array<TableEntry> table;
	};
	
}
