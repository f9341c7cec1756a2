// Stand-in for Google Play services' Achievement (Play Games sign-in service): one achievement of
// the local player as Achievements.load reports it.
package com.google.android.gms.games.achievement;

public class Achievement {

	public static final int STATE_UNLOCKED = 0;

	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String achievementId;
	private final int state;
	private final int type;

	Achievement(String achievementId, int state, int type) {
		this.achievementId = achievementId;
		this.state = state;
		this.type = type;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	/** Only standard achievements are kept here, and they have no steps. */
	public int getCurrentSteps() {
		return 0;
	}
}
