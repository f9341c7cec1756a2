/*
 * Answers each named API call through answer, which dispatches to one private method and turns any
 * Refusal thrown below it into an errorCode "1" reply. It holds the players, games, categories and
 * per-player counters in memory. A challenger sets a word in a category, and guessers are either
 * invited or take the lowest-numbered random game that is still waiting. Guessers ask questions
 * one at a time for the challenger to reply to, and may spend coins on lifelines. A game ends on
 * "Bingo" or once no guesser still plays, and the counters feed the badge list and the dashboard
 * built by status. Because answer is synchronized, calls run one at a time over the shared maps,
 * counters and hint clock.
 */
package com.zensatro.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The memory of the stand-in game server: players, games, categories with their hints, avatars and
 * badges. Each call of the app's "ZensaTro/mobile" API is one method here; every answer is computed
 * from what the call sends and what is held. Nothing is kept on disk.
 */
class GameStore {

	static final int QUESTIONS = 20, ERASER_QUESTIONS = 3, MAX_GUESSERS = 5, MAX_LIFELINES = 3;
	static final int START_COINS = 10, FREE_COIN_LIMIT = 20;
	static final long FREE_COIN_EVERY = 30 * 60 * 1000L;
	static final String NO_AVATAR = "999", NOT_YET_REPLIED = "Not yet replied", AWAITING = "Awaiting Response",
			NO_DATA = "No Data Found", LOST = "Oops! You lost the challenge.";
	static final List<String> REPLIES = List.of("Bingo", "Yes", "No", "May be");

	/** A call refused with a message: answered as errorCode "1" and errorMessage. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	enum State { PLAYING, WON, RESIGNED, LOST }

	static class Player {
		String id, name, firstName, lastName, deviceId, avatarId = NO_AVATAR;
		int coins = START_COINS, score;
		long nextFreeCoin;
		final Map<String, Integer> counts = new HashMap<>();
		final Set<String> categories = new HashSet<>();

		void count(String what) {
			counts.merge(what, 1, Integer::sum);
		}

		int counted(String what) {
			return what.equals("categories") ? categories.size() : counts.getOrDefault(what, 0);
		}
	}

	static class Question {
		int answerId, serialNo;
		String text, reply;
		long asked;
	}

	static class Guesser {
		String id;
		final List<Question> questions = new ArrayList<>();
		boolean clueAsked, eraser, revealer, jumbler;
		String clueResponse;
		State state = State.PLAYING;
		int points;

		Question last() {
			return questions.isEmpty() ? null : questions.get(questions.size() - 1);
		}

		int remaining() {
			return QUESTIONS + (eraser ? ERASER_QUESTIONS : 0) - questions.size();
		}

		boolean awaitsChallenger() {
			return state == State.PLAYING
					&& ((last() != null && last().reply == null) || (clueAsked && clueResponse == null));
		}
	}

	static class Game {
		int id;
		String challenger, word, winner;
		Category category;
		boolean random, over;
		long started, lastActivity;
		int challengerPoints;
		Map<String, Guesser> guessers = new LinkedHashMap<>();
	}

	/** A category with its challenge words and its guessers' questions, each with how often and how lately used. */
	static class Category {
		String id, name, image;
		final Map<String, long[]> words = new LinkedHashMap<>(), questions = new LinkedHashMap<>();
	}

	private static final String[][] CATEGORIES = {
			{ "1", "Animals", "ELEPHANT;GIRAFFE;PENGUIN;DOLPHIN;KANGAROO;OWL",
					"Is it a mammal?;Does it live in water?;Is it bigger than a dog?;Can it fly?;Does it have stripes?" },
			{ "2", "Movies", "TITANIC;JAWS;FROZEN;AVATAR;ROCKY",
					"Is it animated?;Was it made before 2000?;Is it a comedy?;Does it have a sequel?;Did it win an Oscar?" },
			{ "3", "Sports", "CRICKET;TENNIS;FOOTBALL;CHESS;ARCHERY",
					"Is it a team sport?;Is it played with a ball?;Is it in the Olympics?;Is it played indoors?;Does it need a racket?" },
			{ "4", "Food", "PIZZA;MANGO;SUSHI;PANCAKE;CARROT",
					"Is it sweet?;Is it a fruit?;Is it eaten hot?;Does it grow on a tree?;Is it eaten for breakfast?" },
			{ "5", "Places", "PARIS;SAHARA;EVEREST;VENICE;TOKYO",
					"Is it a city?;Is it in Europe?;Is it near the sea?;Is it hot there?;Can you see it from space?" },
			{ "6", "Famous People", "EINSTEIN;GANDHI;MOZART;CLEOPATRA;PICASSO",
					"Is the person alive?;Is the person a man?;Was the person an artist?;Did the person live before 1900?;Was the person a scientist?" },
			{ "7", "Music", "GUITAR;PIANO;VIOLIN;DRUMS;FLUTE",
					"Is it a string instrument?;Do you blow into it?;Is it bigger than a chair?;Is it used in rock bands?;Is it played with sticks?" },
			{ "8", "Objects", "UMBRELLA;KEY;MIRROR;CLOCK;LADDER",
					"Is it made of metal?;Can you hold it in one hand?;Is it found in a kitchen?;Does it need power?;Is it older than a hundred years?" },
			{ "9", "Science", "GRAVITY;MAGNET;VOLCANO;ATOM;RAINBOW",
					"Can you see it?;Is it found in nature?;Is it smaller than a coin?;Is it dangerous?;Is it studied in physics?" } };

	private static final String[][] AVATARS = { { "1", "avatars/fox.png" }, { "2", "avatars/owl.png" },
			// a withdrawn avatar: the list still names it, in its place, with no picture
			{ "9", "None" },
			{ "3", "avatars/panda.png" }, { "4", "avatars/tiger.png" }, { "5", "avatars/koala.png" },
			{ "6", "avatars/robot.png" }, { "7", "avatars/astronaut.png" }, { "8", "avatars/pirate.png" } };

	/** name, description, what is counted, how many earn it */
	private static final String[][] BADGES = { { "Newbie", "Take part in your first game", "games", "1" },
			{ "Pioneer", "Set your first challenge", "created", "1" },
			{ "Crusader", "Set 10 challenges", "created", "10" },
			{ "Passenger", "Join a random game", "randomJoined", "1" },
			{ "Sailor", "Join 5 random games", "randomJoined", "5" },
			{ "Voyager", "Join 20 random games", "randomJoined", "20" },
			{ "Curious", "Ask 25 questions", "asked", "25" },
			{ "Seeker", "Use 5 lifelines", "lifelines", "5" },
			{ "Explorer", "Play in 2 categories", "categories", "2" },
			{ "Adventurer", "Play in 4 categories", "categories", "4" },
			{ "Globe Trotter", "Play in 8 categories", "categories", "8" },
			{ "Guru", "Solve 10 challenges", "wins", "10" },
			{ "Expert", "Solve a challenge within 5 questions", "quickWins", "1" },
			{ "Just In Time", "Solve a challenge with your last question", "lastQuestionWins", "1" },
			{ "Maestro", "Set 3 challenges that nobody solves", "unsolved", "3" },
			{ "Flunkee", "Resign a game", "resigned", "1" } };

	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<Integer, Game> games = new TreeMap<>();
	private final Map<String, Category> categories = new LinkedHashMap<>();
	private int nextGame = 1, nextAnswer = 1, nextGuest = 1001;
	private long clock;

	GameStore() {
		for (String[] c : CATEGORIES) {
			Category category = new Category();
			category.id = c[0];
			category.name = c[1];
			category.image = "categories/" + c[1].toLowerCase(Locale.US).replace(' ', '-') + ".png";
			seed(category.words, c[2].split(";"));
			seed(category.questions, c[3].split(";"));
			categories.put(category.id, category);
		}
	}

	/** Seeded hints count as used before any game: the first listed as the most used, the last as the latest. */
	private void seed(Map<String, long[]> hints, String[] texts) {
		for (int i = 0; i < texts.length; i++) {
			hints.put(texts[i], new long[] { texts.length - i, i - texts.length });
		}
	}

	/** Answers one call (the path after "ZensaTro/mobile/"); null for a call this server does not know. */
	synchronized JSONObject answer(String call, JSONObject in) throws JSONException {
		try {
			switch (call) {
			case "login": return login(in);
			case "avatars": return list(AVATARS.length, i -> new JSONObject().put("AvatarId", AVATARS[i][0]).put("AvatarImage", AVATARS[i][1]));
			case "categories": return categories();
			case "game/create": return createGame(in);
			case "game/random/create": return createRandomGame(in);
			case "game/startguessing": return joinRandomGame(in);
			case "question/hints": return challengeHints(in);
			case "category": return questionHints(in);
			case "challengerGuesses/Status": return status(in);
			case "challengerGuesses/info": return challengerInfo(in);
			case "challenger/reply": return challengerReply(in);
			case "lifeline/clue/save": return saveClue(in);
			case "game/guesserReplies": return guesserReplies(in);
			case "notification/poke": return poke(in);
			case "game/guessersInfo": return guessersInfo(in);
			case "game/guesserReply": return ask(in);
			case "game/resign": return resign(in);
			case "lifeline/status": return lifelineStatus(in);
			case "lifeline/clue": return lifeline(in, "clue", 0);
			case "lifeline/erase": return lifeline(in, "eraser", 1);
			case "lifeline/reveal": return lifeline(in, "revealer", 2);
			case "lifeline/jumble": return lifeline(in, "jumbler", 3);
			case "user/badges": return badges(in);
			case "player/status": return playerStatus(in);
			case "challenge/friends": return challengeMoreFriends(in);
			case "avatar": return new JSONObject().put("AvatarId", Integer.parseInt(player(in.optString("id")).avatarId));
			case "avatar/create": return chooseAvatar(in.optJSONObject("Avatars"));
			case "logout": player(in.optString("facebookId")).deviceId = null; return ok();
			case "converttofbuser": return convertToFacebookPlayer(in);
			default: return null;
			}
		} catch (Refusal refusal) {
			return new JSONObject().put("errorCode", "1").put("errorMessage", refusal.getMessage());
		}
	}

	// ---- players

	private JSONObject login(JSONObject in) throws JSONException {
		Player player = null;
		if ("true".equals(in.optString("isNotAnFbUser"))) {
			String alias = in.optString("userAliasName").trim();
			if (alias.isEmpty()) {
				throw new Refusal("Please enter an alias name");
			}
			String device = in.optString("DeviceID");
			for (Player p : players.values()) {
				if (p.id.startsWith("tg") && p.name.equals(alias) && !device.isEmpty() && device.equals(p.deviceId)) {
					player = p;
				}
			}
			if (player == null) {
				player = newPlayer("tg" + nextGuest++, alias, alias, "");
			}
		} else {
			String id = in.optString("FaceBookID");
			if (id.isEmpty()) {
				throw new Refusal("Facebook sign-in sent no Facebook id");
			}
			player = players.containsKey(id) ? players.get(id) : newPlayer(id, "", "", "");
			player.name = in.optString("UserName", player.name);
			player.firstName = in.optString("FirstName", player.firstName);
			player.lastName = in.optString("LastName", player.lastName);
		}
		player.deviceId = in.optString("DeviceID");
		freeCoins(player);
		return ok().put("facebookId", player.id).put("coins", player.coins);
	}

	private Player newPlayer(String id, String name, String firstName, String lastName) {
		Player player = new Player();
		player.id = id;
		player.name = name;
		player.firstName = firstName;
		player.lastName = lastName;
		players.put(id, player);
		return player;
	}

	private Player player(String id) {
		Player player = players.get(id);
		if (player == null) {
			throw new Refusal("No player with the id \"" + id + "\"");
		}
		return player;
	}

	/** A free coin each FREE_COIN_EVERY while a player holds fewer than FREE_COIN_LIMIT coins. */
	private void freeCoins(Player player) {
		long now = System.currentTimeMillis();
		if (player.coins < FREE_COIN_LIMIT && player.nextFreeCoin == 0) {
			player.nextFreeCoin = now + FREE_COIN_EVERY;
		}
		while (player.coins < FREE_COIN_LIMIT && now >= player.nextFreeCoin) {
			player.coins++;
			player.nextFreeCoin += FREE_COIN_EVERY;
		}
		if (player.coins >= FREE_COIN_LIMIT) {
			player.nextFreeCoin = 0;
		}
	}

	private JSONObject chooseAvatar(JSONObject in) throws JSONException {
		Player player = player(in.optString("facebookId"));
		String avatarId = in.optString("avatarId");
		// "0" picks the Facebook picture, which the app shows for the "no avatar" id
		if (avatarId.equals("0")) {
			player.avatarId = NO_AVATAR;
			return ok();
		}
		for (String[] avatar : AVATARS) {
			if (avatar[0].equals(avatarId) && !avatar[1].equals("None")) {
				player.avatarId = avatarId;
				return ok();
			}
		}
		throw new Refusal("No such avatar");
	}

	private JSONObject convertToFacebookPlayer(JSONObject in) throws JSONException {
		Player player = player(in.optString("userId"));
		String facebookId = in.optString("fbId");
		if (facebookId.isEmpty()) {
			throw new Refusal("Facebook sent no id");
		}
		if (players.containsKey(facebookId)) {
			throw new Refusal("This Facebook account already plays: sign in with Facebook to use it");
		}
		players.remove(player.id);
		for (Game game : games.values()) {
			Map<String, Guesser> guessers = new LinkedHashMap<>();
			for (Guesser guesser : game.guessers.values()) {
				guesser.id = guesser.id.equals(player.id) ? facebookId : guesser.id;
				guessers.put(guesser.id, guesser);
			}
			game.guessers = guessers;
			game.challenger = game.challenger.equals(player.id) ? facebookId : game.challenger;
			game.winner = player.id.equals(game.winner) ? facebookId : game.winner;
		}
		player.id = facebookId;
		player.name = in.optString("userName");
		player.firstName = in.optString("firstName");
		player.lastName = in.optString("lastName");
		players.put(facebookId, player);
		return ok();
	}

	private JSONObject playerStatus(JSONObject in) throws JSONException {
		JSONArray active = new JSONArray(), fresh = new JSONArray();
		JSONArray friends = in.optJSONArray("guesser");
		for (int i = 0; friends != null && i < friends.length(); i++) {
			Player friend = players.get(friends.getJSONObject(i).optString("id"));
			if (friend != null && !friend.id.equals(in.optString("challenger"))) {
				(friend.counted("games") > 0 ? active : fresh)
						.put(new JSONObject().put("fbid", friend.id).put("avatarId", friend.avatarId));
			}
		}
		return new JSONObject().put("activeList", active).put("newList", fresh);
	}

	private JSONObject badges(JSONObject in) throws JSONException {
		Player player = player(in.optString("facebookId"));
		return new JSONObject().put("badges", array(BADGES.length, i -> {
			String[] badge = BADGES[i];
			int count = player.counted(badge[2]);
			return new JSONObject().put("badgeName", badge[0]).put("badgeDescription", badge[1])
					.put("badgeCount", String.valueOf(count))
					.put("badgeStatus", String.valueOf(count >= Integer.parseInt(badge[3])))
					.put("badgeImage", "badges/" + badge[0].toLowerCase(Locale.US).replace(' ', '-') + ".png");
		}));
	}

	// ---- categories and hints

	private JSONObject categories() throws JSONException {
		List<Category> all = new ArrayList<>(categories.values());
		return list(all.size(), i -> new JSONObject().put("id", all.get(i).id).put("name", all.get(i).name)
				.put("image", all.get(i).image));
	}

	private Category category(String id) {
		Category category = categories.get(id);
		if (category == null) {
			throw new Refusal("No hints for this category");
		}
		return category;
	}

	private JSONObject challengeHints(JSONObject in) throws JSONException {
		Category category = category(in.optString("categoryID"));
		return ok().put("mostRecent", new JSONArray(ranked(category.words, 1)))
				.put("mostpopular", new JSONArray(ranked(category.words, 0)));
	}

	/** The guessers' questions of a category, the most asked first, in one comma-separated text. */
	private JSONObject questionHints(JSONObject in) throws JSONException {
		Category category = categories.get(in.optString("id"));
		return new JSONObject().put("hint",
				category == null ? "" : String.join(",", ranked(category.questions, 0)));
	}

	private List<String> ranked(Map<String, long[]> hints, int by) {
		List<String> texts = new ArrayList<>(hints.keySet());
		texts.sort(Comparator.comparingLong((String text) -> -hints.get(text)[by]));
		return texts.subList(0, Math.min(10, texts.size()));
	}

	private void use(Map<String, long[]> hints, String text) {
		long[] use = hints.computeIfAbsent(text, t -> new long[2]);
		use[0]++;
		use[1] = ++clock;
	}

	// ---- games

	private Game game(String id) {
		Game game = id.matches("\\d{1,9}") ? games.get(Integer.parseInt(id)) : null;
		if (game == null) {
			throw new Refusal("No game with the id \"" + id + "\"");
		}
		return game;
	}

	private Guesser guesser(Game game, String id) {
		Guesser guesser = game.guessers.get(id);
		if (guesser == null) {
			throw new Refusal("This player is not guessing in this game");
		}
		return guesser;
	}

	private Guesser playing(Game game, String id) {
		Guesser guesser = guesser(game, id);
		if (game.over || guesser.state != State.PLAYING) {
			throw new Refusal("This game is over for this player");
		}
		return guesser;
	}

	private Game newGame(Player challenger, String categoryId, String word, boolean random) {
		Category category = categories.get(categoryId);
		if (category == null) {
			throw new Refusal("Please choose a category");
		}
		if (word.trim().isEmpty()) {
			throw new Refusal("Please enter your question");
		}
		Game game = new Game();
		game.id = nextGame++;
		game.challenger = challenger.id;
		game.category = category;
		game.word = word.trim();
		game.random = random;
		game.started = game.lastActivity = System.currentTimeMillis();
		games.put(game.id, game);
		use(category.words, game.word.toUpperCase(Locale.US));
		challenger.count("created");
		challenger.count("games");
		challenger.categories.add(category.id);
		return game;
	}

	private void join(Game game, Player player) {
		Guesser guesser = new Guesser();
		guesser.id = player.id;
		game.guessers.put(player.id, guesser);
		game.lastActivity = System.currentTimeMillis();
		player.count("games");
		player.categories.add(game.category.id);
	}

	private JSONObject createGame(JSONObject in) throws JSONException {
		Player challenger = player(in.optString("challenger"));
		JSONArray ids = in.optJSONArray("guesser");
		if (ids == null || ids.length() == 0) {
			throw new Refusal("Please choose at least one friend");
		}
		if (ids.length() > MAX_GUESSERS) {
			throw new Refusal("You can challenge at most five friends");
		}
		List<Player> guessers = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			Player guesser = player(ids.getString(i));
			if (guesser == challenger) {
				throw new Refusal("You cannot guess your own challenge");
			}
			guessers.add(guesser);
		}
		Game game = newGame(challenger, in.optString("category"), in.optString("question"), false);
		for (Player guesser : guessers) {
			join(game, guesser);
		}
		return ok().put("gameId", String.valueOf(game.id));
	}

	private JSONObject createRandomGame(JSONObject in) throws JSONException {
		Game game = newGame(player(in.optString("facebookId")), in.optString("categoryId"), in.optString("question"), true);
		return ok().put("gameId", String.valueOf(game.id));
	}

	/** Joins the oldest random game that waits for a guesser and is not the player's own. */
	private JSONObject joinRandomGame(JSONObject in) throws JSONException {
		Player player = player(in.optString("facebookId"));
		for (Game game : games.values()) {
			if (game.random && game.guessers.isEmpty() && !game.challenger.equals(player.id)) {
				join(game, player);
				player.count("randomJoined");
				return ok().put("gameId", String.valueOf(game.id));
			}
		}
		throw new Refusal("No random game is waiting for a player right now. Try again later, or start one.");
	}

	private JSONObject challengeMoreFriends(JSONObject in) throws JSONException {
		Game game = game(in.optString("gameId"));
		if (!game.challenger.equals(in.optString("challengerFacebookId"))) {
			throw new Refusal("Only the challenger can challenge more friends");
		}
		if (game.over) {
			throw new Refusal("This game is over");
		}
		JSONArray ids = in.optJSONArray("guesser");
		List<Player> added = new ArrayList<>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			Player friend = player(ids.getString(i));
			if (!game.guessers.containsKey(friend.id) && !friend.id.equals(game.challenger) && !added.contains(friend)) {
				added.add(friend);
			}
		}
		if (game.guessers.size() + added.size() > MAX_GUESSERS) {
			throw new Refusal("A game takes at most five guessers");
		}
		for (Player friend : added) {
			join(game, friend);
		}
		return ok();
	}

	// ---- guessing

	private JSONObject ask(JSONObject in) throws JSONException {
		Game game = game(in.optString("gameId"));
		Guesser guesser = playing(game, in.optString("guesserFacebookId"));
		String text = in.optString("text").trim();
		if (text.isEmpty()) {
			throw new Refusal("Please type your question");
		}
		if (guesser.last() != null && guesser.last().reply == null) {
			throw new Refusal("Please wait for the reply to your last question");
		}
		if (guesser.remaining() <= 0) {
			throw new Refusal("You have no questions left");
		}
		Question question = new Question();
		question.answerId = nextAnswer++;
		question.serialNo = guesser.questions.size() + 1;
		question.text = text;
		question.asked = game.lastActivity = System.currentTimeMillis();
		guesser.questions.add(question);
		players.get(guesser.id).count("asked");
		use(game.category.questions, text.replace(",", ""));
		return ok();
	}

	private JSONObject challengerReply(JSONObject in) throws JSONException {
		Game game = game(in.optString("gameId"));
		if (!game.challenger.equals(in.optString("challengerFacebookId"))) {
			throw new Refusal("Only the challenger can reply");
		}
		Guesser guesser = playing(game, in.optString("guesserFacebookId"));
		String reply = in.optString("challengerReply");
		if (!REPLIES.contains(reply)) {
			throw new Refusal("Reply with Bingo, Yes, No or May be");
		}
		Question question = null;
		for (Question q : guesser.questions) {
			question = String.valueOf(q.answerId).equals(in.optString("answerId")) ? q : question;
		}
		if (question == null || question.reply != null) {
			throw new Refusal("This question has no reply to give");
		}
		question.reply = reply;
		game.lastActivity = System.currentTimeMillis();
		if (reply.equals("Bingo")) {
			win(game, guesser);
		} else if (guesser.remaining() == 0) {
			guesser.state = State.LOST;
			endIfNobodyPlays(game);
		}
		return ok();
	}

	/** "Bingo": the guesser wins and the game is over for everyone in it. */
	private void win(Game game, Guesser winner) {
		Player player = players.get(winner.id);
		winner.state = State.WON;
		winner.points = 5 * (winner.remaining() + 1);
		player.score += winner.points;
		player.count("wins");
		if (winner.questions.size() <= 5) {
			player.count("quickWins");
		}
		if (winner.remaining() == 0) {
			player.count("lastQuestionWins");
		}
		for (Guesser other : game.guessers.values()) {
			other.state = other.state == State.PLAYING ? State.LOST : other.state;
		}
		game.winner = winner.id;
		game.over = true;
	}

	/** Nobody solved it and nobody still plays: the challenger wins. */
	private void endIfNobodyPlays(Game game) {
		for (Guesser guesser : game.guessers.values()) {
			if (guesser.state == State.PLAYING) {
				return;
			}
		}
		Player challenger = players.get(game.challenger);
		game.over = true;
		game.challengerPoints = 5 * game.guessers.size();
		challenger.score += game.challengerPoints;
		challenger.count("unsolved");
	}

	private JSONObject resign(JSONObject in) throws JSONException {
		Game game = game(in.optString("gameId"));
		Guesser guesser = playing(game, in.optString("guesserFacebookId"));
		guesser.state = State.RESIGNED;
		game.lastActivity = System.currentTimeMillis();
		players.get(guesser.id).count("resigned");
		endIfNobodyPlays(game);
		return ok();
	}

	private JSONObject poke(JSONObject in) throws JSONException {
		playing(game(in.optString("gameId")), in.optString("guesserFacebookId"));
		return ok();
	}

	private JSONObject guessersInfo(JSONObject in) throws JSONException {
		Game game = game(in.optString("gameId"));
		Guesser me = guesser(game, in.optString("guesserFacebookId"));
		Player challenger = players.get(game.challenger);
		JSONArray others = new JSONArray(), questions = new JSONArray();
		for (Guesser other : game.guessers.values()) {
			if (other != me) {
				others.put(new JSONObject().put("facebookId", other.id).put("avatarId", players.get(other.id).avatarId)
						.put("guesserStatus", other.state == State.PLAYING ? "0" : "1")
						.put("noOfReplies", String.valueOf(other.questions.size())));
			}
		}
		for (Question q : me.questions) {
			questions.put(new JSONObject().put("serialNo", q.serialNo).put("text", q.text).put("time", time(q.asked))
					.put("reply", q.reply == null ? NOT_YET_REPLIED : q.reply));
		}
		return new JSONObject().put("remainingSteps", me.remaining())
				.put("challenger", new JSONObject().put("name", challenger.name).put("facebookId", challenger.id)
						.put("avatarId", challenger.avatarId))
				.put("gameInfo", new JSONObject().put("gameId", game.id).put("categoryId", Integer.parseInt(game.category.id))
						.put("categoryName", game.category.name).put("timeofGameStartedTillToday", ago(game.started)))
				.put("otherGuessersInfo", others).put("guesserInfo", questions);
	}

	// ---- lifelines

	private JSONObject lifelineStatus(JSONObject in) throws JSONException {
		Game game = game(in.optString("gameId"));
		Guesser guesser = guesser(game, in.optString("guesserFacebookId"));
		return ok().put("clue", guesser.clueAsked ? 1 : 0)
				.put("clueResponse", guesser.clueResponse == null ? NO_DATA : guesser.clueResponse)
				.put("eraser", guesser.eraser ? 1 : 0).put("revealer", guesser.revealer ? 1 : 0)
				.put("jumbler", guesser.jumbler ? 1 : 0)
				.put("revealedQuestion", guesser.revealer ? revealed(game.word) : "null")
				.put("jumbledQuestion", guesser.jumbler ? jumbled(game) : "null");
	}

	private JSONObject lifeline(JSONObject in, String kind, int cost) throws JSONException {
		Game game = game(in.optString("gameId"));
		Guesser guesser = playing(game, in.optString("guesserFacebookId"));
		Player player = players.get(guesser.id);
		boolean[] used = { guesser.clueAsked, guesser.eraser, guesser.revealer, guesser.jumbler };
		int usedCount = 0;
		for (boolean u : used) {
			usedCount += u ? 1 : 0;
		}
		boolean already = kind.equals("clue") ? used[0] : kind.equals("eraser") ? used[1] : kind.equals("revealer") ? used[2] : used[3];
		if (already) {
			throw new Refusal("You have already used this lifeline in this game");
		}
		if (usedCount >= MAX_LIFELINES) {
			throw new Refusal("You can use at most three lifelines in a game");
		}
		if (kind.equals("eraser") && guesser.questions.size() > QUESTIONS - 4) {
			throw new Refusal("The eraser cannot be used after question 16");
		}
		if (player.coins < cost) {
			throw new Refusal("You don't have enough coins");
		}
		player.coins -= cost;
		freeCoins(player);
		switch (kind) {
		case "clue": guesser.clueAsked = true; break;
		case "eraser": guesser.eraser = true; break;
		case "revealer": guesser.revealer = true; break;
		default: guesser.jumbler = true;
		}
		player.count("lifelines");
		game.lastActivity = System.currentTimeMillis();
		return ok();
	}

	private JSONObject saveClue(JSONObject in) throws JSONException {
		Game game = game(in.optString("gameId"));
		Guesser guesser = playing(game, in.optString("facebookId"));
		String clue = in.optString("clueResponse").trim();
		if (clue.isEmpty()) {
			throw new Refusal("Please give a clue");
		}
		if (!guesser.clueAsked || guesser.clueResponse != null) {
			throw new Refusal("This guesser is not waiting for a clue");
		}
		guesser.clueResponse = clue;
		game.lastActivity = System.currentTimeMillis();
		return ok();
	}

	/** Every other letter shown, the rest blanked: "ELEPHANT" gives "E_E_H_N_". */
	static String revealed(String word) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			shown.append(c == ' ' || i % 2 == 0 ? c : '_');
		}
		return shown.toString();
	}

	/** The word's letters shuffled, the same way each time for one game. */
	static String jumbled(Game game) {
		List<Character> letters = new ArrayList<>();
		for (char c : game.word.toCharArray()) {
			letters.add(c);
		}
		Collections.shuffle(letters, new Random(game.id));
		StringBuilder text = new StringBuilder();
		letters.forEach(text::append);
		if (text.toString().equals(game.word)) {
			text.append(text.charAt(0)).deleteCharAt(0);
		}
		return text.toString();
	}

	// ---- the challenger's view

	private JSONObject challengerInfo(JSONObject in) throws JSONException {
		Game game = game(in.optString("gameId"));
		if (!game.challenger.equals(in.optString("facebookId"))) {
			throw new Refusal("This is not your challenge");
		}
		JSONArray guessers = new JSONArray();
		for (Guesser guesser : game.guessers.values()) {
			Player player = players.get(guesser.id);
			Question last = guesser.last();
			boolean playing = guesser.state == State.PLAYING;
			guessers.put(new JSONObject().put("facebookId", player.id).put("avatarId", player.avatarId)
					.put("guesserName", player.name).put("guesserNickName", player.firstName)
					.put("guesserStatus", playing ? "0" : "1")
					.put("clue", !guesser.clueAsked ? "" : guesser.clueResponse != null ? guesser.clueResponse : playing ? AWAITING : "")
					.put("latestAnswerOfGuesser", last == null ? "" : last.text)
					.put("latestAnswerIdOfGuesser", last == null ? "" : String.valueOf(last.answerId))
					.put("latestAnswerSerialNo", last == null ? "" : String.valueOf(last.serialNo))
					.put("latestChallengerReply", last == null ? "" : last.reply != null ? last.reply : playing ? NOT_YET_REPLIED : "")
					.put("latestTimeOfGuesser", last == null ? JSONObject.NULL : time(last.asked)));
		}
		return new JSONObject().put("challengerInfo", new JSONObject().put("question", game.word)
				.put("categoryName", game.category.name).put("gameStartedOn", date(game.started))
				.put("avatarId", players.get(game.challenger).avatarId)).put("guesserInfo", guessers);
	}

	private JSONObject guesserReplies(JSONObject in) throws JSONException {
		Guesser guesser = guesser(game(in.optString("gameId")), in.optString("guesserFacebookId"));
		return new JSONObject().put("result", array(guesser.questions.size(), i -> {
			Question q = guesser.questions.get(i);
			return new JSONObject().put("time", time(q.asked)).put("guesserAnswer", q.text)
					.put("challengerAnswer", q.reply == null ? NOT_YET_REPLIED : q.reply);
		}));
	}

	// ---- the dashboard

	/**
	 * A player's games, the latest first: "yourTurn" where the player has to act, "theirTurn" where the
	 * player waits, "history" where the game is over for the player; with the player's score, coins and
	 * the time to the next free coin.
	 */
	private JSONObject status(JSONObject in) throws JSONException {
		Player player = player(in.optString("challenger"));
		JSONArray yourTurn = new JSONArray(), theirTurn = new JSONArray(), history = new JSONArray();
		List<Game> latestFirst = new ArrayList<>(games.values());
		latestFirst.sort(Comparator.comparingLong((Game game) -> -game.lastActivity).thenComparing(game -> -game.id));
		for (Game game : latestFirst) {
			boolean mine = game.challenger.equals(player.id);
			Guesser me = game.guessers.get(player.id);
			if (mine && game.over || me != null && (game.over || me.state != State.PLAYING)) {
				history.put(historyEntry(game, player));
			} else if (mine) {
				boolean waited = false;
				for (Guesser guesser : game.guessers.values()) {
					waited |= guesser.awaitsChallenger();
				}
				(waited ? yourTurn : theirTurn).put(turnEntry(game, player));
			} else if (me != null) {
				// a guesser waits only for the reply to the last question: a clue comes while the guesser asks on
				(me.last() != null && me.last().reply == null ? theirTurn : yourTurn).put(turnEntry(game, player));
			}
		}
		freeCoins(player);
		long wait = player.nextFreeCoin == 0 ? 0 : Math.max(0, player.nextFreeCoin - System.currentTimeMillis());
		return new JSONObject()
				.put("myChallengesGuesses", new JSONObject().put("yourTurn", yourTurn).put("theirTurn", theirTurn))
				.put("history", history).put("score", player.score).put("coins", player.coins)
				.put("nextFreeCoinMinutes", wait / 60000).put("nextFreeCoinSeconds", wait / 1000 % 60);
	}

	/** The fields of a dashboard row; facebookId and avatarId name the other player the row shows. */
	private JSONObject row(Game game, Player shown) throws JSONException {
		Player challenger = players.get(game.challenger);
		return new JSONObject().put("gameId", String.valueOf(game.id)).put("category", game.category.name)
				.put("categoryId", game.category.id).put("timestamp", ago(game.lastActivity))
				.put("challengerName", challenger.name).put("challengerFacebookId", challenger.id)
				.put("challengerAvatarId", challenger.avatarId).put("facebookId", shown.id)
				.put("avatarId", shown.avatarId);
	}

	/** For the challenger, the guesser who waits for a reply, else the first guesser, else the challenger. */
	private Player shownGuesser(Game game) {
		Guesser shown = null;
		for (Guesser guesser : game.guessers.values()) {
			shown = shown == null || !shown.awaitsChallenger() && guesser.awaitsChallenger() ? guesser : shown;
		}
		if (game.winner != null) {
			shown = game.guessers.get(game.winner);
		}
		return players.get(shown == null ? game.challenger : shown.id);
	}

	private JSONObject turnEntry(Game game, Player player) throws JSONException {
		if (game.challenger.equals(player.id)) {
			return row(game, shownGuesser(game)).put("isQuestion", true).put("questionOrLatestAns", game.word)
					.put("currentStep", "0");
		}
		Guesser me = game.guessers.get(player.id);
		Question last = me.last();
		return row(game, players.get(game.challenger)).put("isQuestion", false)
				.put("questionOrLatestAns", last == null ? "Ask your first question" : last.reply == null ? last.text : last.reply)
				.put("currentStep", String.valueOf(me.questions.size()));
	}

	/** A game over for the player, with the fields GcmIntentService.parseResponse reads. */
	private JSONObject historyEntry(Game game, Player player) throws JSONException {
		Player winner = game.winner == null ? null : players.get(game.winner);
		JSONObject entry;
		if (game.challenger.equals(player.id)) {
			JSONArray guessers = new JSONArray();
			for (Guesser guesser : game.guessers.values()) {
				guessers.put(new JSONObject().put("facebookId", guesser.id).put("avatarId", players.get(guesser.id).avatarId)
						.put("message", players.get(guesser.id).name + outcome(guesser)));
			}
			entry = row(game, shownGuesser(game)).put("guesserInfo", guessers)
					.put("message", winner != null ? LOST : "Congratulations! Nobody solved your challenge.")
					.put("status", winner != null ? "Solved by " + winner.name : "Nobody solved it")
					.put("score", String.valueOf(game.challengerPoints));
		} else {
			Guesser me = game.guessers.get(player.id);
			entry = row(game, players.get(game.challenger)).put("score", String.valueOf(me.points));
			if (me.state == State.WON) {
				entry.put("message", "Congratulations! You solved the challenge.").put("status", "You won")
						.put("curretStep", String.valueOf(me.questions.size()));
			} else {
				entry.put("message", LOST).put("status", me.state == State.RESIGNED ? "You resigned" : "You lost")
						.put("winnerName", (winner != null ? winner : players.get(game.challenger)).name);
			}
		}
		return entry.put("challengeWord", game.word);
	}

	private static String outcome(Guesser guesser) {
		switch (guesser.state) {
		case WON: return " solved it in " + guesser.questions.size() + " question(s)";
		case RESIGNED: return " resigned";
		default: return guesser.remaining() == 0 ? " ran out of questions" : " did not solve it";
		}
	}

	// ---- helpers

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("errorCode", "0");
	}

	interface Item {
		JSONObject at(int index) throws JSONException;
	}

	private static JSONObject list(int size, Item item) throws JSONException {
		return new JSONObject().put("object", array(size, item));
	}

	private static JSONArray array(int size, Item item) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < size; i++) {
			array.put(item.at(i));
		}
		return array;
	}

	static String ago(long when) {
		long minutes = (System.currentTimeMillis() - when) / 60000;
		if (minutes < 1) {
			return "just now";
		}
		if (minutes < 60) {
			return minutes + " min ago";
		}
		return minutes < 24 * 60 ? minutes / 60 + " hr ago" : minutes / (24 * 60) + " day(s) ago";
	}

	static String date(long when) {
		return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(when));
	}

	static String time(long when) {
		return new SimpleDateFormat("hh:mm a, dd MMM", Locale.US).format(new Date(when));
	}
}
