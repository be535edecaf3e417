/*
 * Maps between four named levels (0 to 3) and a real difficulty number held by each instance. A
 * practice level becomes a real value one above the lower border. Streak mode uses the saved game
 * streak count directly. convertPracticeDifficulty sorts a real value back into a level by the
 * borders 10, 20 and 30, and the text methods turn a level into its label.
 */
package com.veldevo.hanafudaol.game;

import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.data.GameSaveData;

public class CpuDifficulty {

    public static final int BATTLE_DIFFICULTY_EASY = 0;

    public static final int BATTLE_DIFFICULTY_NORMAL = 1;
    public static final int BATTLE_DIFFICULTY_HARD = 2;
    public static final int BATTLE_DIFFICULTY_VERYHARD = 3;
    public static final int BATTLE_DIFFICULTY_NUM = 4;

    public static final String TEXT_EASY = "やさしい";
    public static final String TEXT_NORMAL = "普通";
    public static final String TEXT_HARD = "難しい";
    public static final String TEXT_VERYHARD = "激難";

    /**
     * 上記の基準となり、これ以下だとEASY
     */
    public static final int DIFF_BORDER_EASY = 10;

    /**
     * 上記の基準となり、これ以下だとNORMAL
     */
    public static final int DIFF_BORDER_NORMAL = 20;

    /**
     * 上記の基準となり、これ以下だとHARD
     */
    public static final int DIFF_BORDER_HARD = 30;

    private int mDifficulty = 0;

    public void setPracticeDifficulty(int practiceDifficulty) {
        // A practiceDifficulty outside 0 to 3 matches no case, so the real difficulty stays 0,
        // which is in the easy range.
        int difficulty = 0;

        switch (practiceDifficulty) {
            case BATTLE_DIFFICULTY_EASY:
                difficulty = 0;
                break;

            case BATTLE_DIFFICULTY_NORMAL:
                // Each level takes the lowest value above the previous border. For example, NORMAL
                // gives 11, and convertPracticeDifficulty maps that back to NORMAL because 10 < 11
                // <= 20.
                difficulty = DIFF_BORDER_EASY + 1;
                break;

            case BATTLE_DIFFICULTY_HARD:
                difficulty = DIFF_BORDER_NORMAL + 1;
                break;

            case BATTLE_DIFFICULTY_VERYHARD:
                difficulty = DIFF_BORDER_HARD + 1;
                break;
        }

        setDifficulty(difficulty);
    }

    public void setStreakDifficulty() {
        GameSaveData saveData = GameContext.get().getGameSaveData();
        // The streak count is used with no cap, so a streak of 25 reads as HARD and anything above
        // 30 reads as VERYHARD.
        setDifficulty(saveData.currentGameStreak);
    }

    public static int convertPracticeDifficulty(int realDifficulty) {
        // Starting at VERYHARD means values above 30 need no branch. The checks run from the
        // lowest border up, so negative values land in EASY.
        int practiceDifficulty = BATTLE_DIFFICULTY_VERYHARD;

        if (realDifficulty <= DIFF_BORDER_EASY) {
            practiceDifficulty = BATTLE_DIFFICULTY_EASY;
        } else if (realDifficulty <= DIFF_BORDER_NORMAL) {
            practiceDifficulty = BATTLE_DIFFICULTY_NORMAL;
        } else if (realDifficulty <= DIFF_BORDER_HARD) {
            practiceDifficulty = BATTLE_DIFFICULTY_HARD;
        }

        return practiceDifficulty;
    }

    public void setDifficulty(int difficulty) {
        mDifficulty = difficulty;
    }

    public int getDifficulty() {
        return mDifficulty;
    }

    public static String getDifficultyTextByRealDifficulty(int readDifficulty) {
        return getDifficultyText(convertPracticeDifficulty(readDifficulty));
    }

    public static String getDifficultyText(int difficulty) {
        // A level outside 0 to 3 returns the empty string.
        String difficultyText = "";

        switch (difficulty) {
            case CpuDifficulty.BATTLE_DIFFICULTY_EASY:
                difficultyText = TEXT_EASY;
                break;

            case CpuDifficulty.BATTLE_DIFFICULTY_NORMAL:
                difficultyText = TEXT_NORMAL;
                break;

            case CpuDifficulty.BATTLE_DIFFICULTY_HARD:
                difficultyText = TEXT_HARD;
                break;

            case CpuDifficulty.BATTLE_DIFFICULTY_VERYHARD:
                difficultyText = TEXT_VERYHARD;
                break;

            default:
                break;
        }

        return difficultyText;
    }

    public static String getAllDifficultyText() {
        return TEXT_EASY + TEXT_NORMAL + TEXT_HARD + TEXT_VERYHARD;
    }
}
