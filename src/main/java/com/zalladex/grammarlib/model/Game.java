/*
 * Holds a game's stored fields and its level list, plus per-session state: remaining lives and the
 * current level index. start sets both session values. nextLevel advances the index only while
 * isNextLevel allows it. isGameOver turns true once the index reaches the last level.
 * persistUserLevel records the current level as completed for the user id captured at
 * construction.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.lib.CryptoHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Game table, this relates to GameLevel model, so the games consists of levels (first one, second one, etc), etc.
 *
 */
public class Game implements Serializable {

    public static final int INITIAL_LIVES_COUNT = 1;

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	private int difficulty;
	private int userId;
	private String paidCode;
    private int questionCount;

	private List<GameLevel> levels;

    // non-persistent variables, game session level variables
    private int lives = 0; // count of lives

    private int currentLevelIdx = 0;


    public Game() {
    	// The user id is read from AppLib when the object is created, so a user must be available
    	// before any Game is built.
    	this.userId = AppLib.getUser().getId();
    }

    /** Start a new game */
    public void start(int levelIdx) {
        this.lives = INITIAL_LIVES_COUNT;
        this.currentLevelIdx = levelIdx;
    }

    /** Save game level complete */
    public UserGameLevel persistUserLevel(long timeSpent) {
    	UserGameLevel ul = new UserGameLevel();
    	ul.setLevelId(getCurrentLevel().getId());
    	ul.setGameId(this.getId());
    	ul.setUserId(this.userId);
    	// The long duration is narrowed to int, and values outside int range wrap.
    	ul.setTimeCompleted((int) timeSpent);
    	ul.setLives(0);

    	ul.persist();
        return ul;
    }

    /** Is game over */
    public boolean isGameOver() {
    	return !isNextLevel();
    }
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<GameLevel> getLevels() {
		return levels;
	}
	public void setLevels(List<GameLevel> levels) {
		this.levels = levels;
	}

    /**
     * Requires levels to be set and the index to be within the list, otherwise get throws.
     */
    public GameLevel getCurrentLevel() {return this.levels.get(currentLevelIdx); }

    public boolean nextLevel() {
        if (!isNextLevel()) {
            return false;
        }
        currentLevelIdx++;
        return true;
    }

    private boolean isNextLevel() {
        // With three levels this is true at indices 0 and 1 and false at 2. So isGameOver is
        // already true while the last level is being played.
        return this.levels.size() > currentLevelIdx + 1;
    }

    public void subLives(int decreaseBy) {
        // Lives are clamped at zero: with one life, subLives(3) leaves 0 rather than -2.
        this.lives -= decreaseBy;
        if (this.lives < 0) {
            this.lives = 0;
        }
    }

    public int getLives() {
        return this.lives;
    }

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getPaidCode() {
		return paidCode;
	}

	public void setPaidCode(String paidCode) {
		this.paidCode = paidCode;
	}

    /** Return current level index */
    public int getLevelIndex() {
        return this.currentLevelIdx;
    }

	public String getPw() {
		return CryptoHelper.xorHex(
                LearnMainActivity.getPa() + PreferencesActivity.getPb(),
                PreferencesActivity.getP1() + "PW_SUFFIX_PLACEHOLDER"
        );
	}
}
