/*
 * Supplies server endpoint addresses as string constants. Some constants are complete addresses;
 * others are relative paths that a getter joins to the base GWF_Url_new by plain concatenation,
 * with no encoding or checking. The base ends with a slash and the paths don't start with one, so
 * each result has exactly one separator. For example, getCreateGameUrl gives the base followed by
 * game/create.
 */
package com.zensatro.util;

public class WebService {

	public static final String GWF_Url = "http://203.0.113.10:8087/Gwf/";
	public static final String GWF_Url_new = "http://games.example/ZensaTro/mobile/";

	/**
	 * Ends at access_token=, so text appended to it becomes that parameter's value.
	 */
	public static final String FBFriends_URL = "https://graph.facebook.com/100000000000000/friends?fields=installed&access_token=";
	public static final String APPFriends_URL = "http://games.example/ZensaTro/mobile/player/status";
	public static final String GWF_main_url = "http://games.example/";
	public static final String GWF_main_url1 = "http://games.example/ZensaTro/mobile/";
	public static final String category = "categories";
	public static final String userSelectedAvatar = "avatar";
	public static final String avatars = "avatars";

	public static final String fbSinup = "login";

	public static String fbSignUpUrl() {
		return GWF_Url_new + fbSinup;
	}

	/**
	 * convertfbuser is declared further down. A method body may use a static field declared later,
	 * and because it is a compile-time constant its value is fixed either way.
	 */
	public static String converttofbUser() {
		return GWF_Url_new + convertfbuser;
	}

	public static String getAvatarsUrl() {
		return GWF_Url_new + avatars;
	}

	public static final String badges = "http://games.example/ZensaTro/mobile/user/badges";

	public static final String buycoins = "http://games.example/ZensaTro/mobile/coin/purchase";
	public static final String convertfbuser = "converttofbuser";

	/** TrendingQUestions */
	public static final String trendingQuestions = "http://games.example/ZensaTro/mobile/category";

	/**
	 * Joins the base to the relative category path; it does not use the complete trendingQuestions
	 * address.
	 */
	public static String getCategories() {
		return GWF_Url_new + category;
	}

	// get all guesser info
	public static final String guessersInfo = "http://games.example/ZensaTro/mobile/game/guessersInfo";

	// status
	public static final String status = "http://games.example/ZensaTro/mobile/challengerGuesses/Status";

	/**
	 * Game URL'S
	 */

	/** Create Random Game */
	public static final String createRandomGame = "game/random/create";

	public static String getCreateRandomGameUrl() {
		return GWF_Url_new + createRandomGame;
	}

	/** Create Game */
	public static final String createGame = "game/create";

	public static String getCreateGameUrl() {
		return GWF_Url_new + createGame;
	}

	/** Create Hint */
	public static final String categoryHint = "question/hints";

	public static String getCreateHint() {
		return GWF_Url_new + categoryHint;
	}

	/** Challenger Reply */
	public static final String challengerReply = "challenger/reply";

	public static String getChallengerReply() {
		return GWF_Url_new + challengerReply;
	}

	/** Guesser Replies */
	public static final String guesserReplies = "game/guesserReplies";

	public static String getGuesserReplies() {
		return GWF_Url_new + guesserReplies;
	}

	/** Clue Response */
	public static final String clueResponse = "lifeline/clue/save";

	public static String getClueResponse() {
		return GWF_Url_new + clueResponse;
	}

	public static final String logout = "http://games.example/ZensaTro/mobile/logout";
	public static final String challengerInfo = "http://games.example/ZensaTro/mobile/challengerGuesses/info";
	public static final String joinRandomGame = "http://games.example/ZensaTro/mobile/game/startguessing";
	public static final String revealerLifeLine = "http://games.example/ZensaTro/mobile/lifeline/reveal";
	public static final String eraserLifeLine = "http://games.example/ZensaTro/mobile/lifeline/erase";
	public static final String clueLifeLine = "http://games.example/ZensaTro/mobile/lifeline/clue";
	public static final String jumblerLifeLine = "http://games.example/ZensaTro/mobile/lifeline/jumble";
	public static final String lifeLineStatus = "http://games.example/ZensaTro/mobile/lifeline/status";
	/**
	 * Ends in a slash, so text appended to it becomes a further path segment.
	 */
	public static final String lifeLine = "http://games.example/ZensaTro/mobile/lifeline/";
	public static final String challengeMoreFriends = "http://games.example/ZensaTro/mobile/challenge/friends";
	public static final String poke = "http://games.example/ZensaTro/mobile/notification/poke";

	/**
	 * userSelectedAvatar and avatars are different paths, so this getter and getAvatarsUrl reach
	 * different endpoints.
	 */
	public static String getUserSelectedAvatar() {
		return GWF_Url_new + userSelectedAvatar;
	}

	/**
	 * Returns the complete challengeMoreFriends address as it stands, without joining it to the
	 * base.
	 */
	public static String getChallengeMoreFriends() {
		return challengeMoreFriends;
	}
}
