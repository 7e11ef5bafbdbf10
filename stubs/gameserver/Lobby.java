// Stand-in for the game server's data and rules: players, matches (couples), games and guesses kept in
// memory, and the reply document the app reads for each SOAP method. Not the real server.
package gameserver;

import java.util.ArrayList;
import java.util.Map;

class Lobby {
	static class Player {
		int id;
		String name;
		String password;
		String email;
		String fbID = "";

		String avatar()
		{
			return id + ".png";
		}
	}

	static class Game {
		int id;
		Player guesser;
		String solution = "";
		ArrayList<String> guesses = new ArrayList<String>();

		boolean solved()
		{
			return !guesses.isEmpty() && guesses.get(guesses.size() - 1).equals(solution);
		}

		// The board holds 15 rows: a game ends solved or after the 15th guess.
		boolean finished()
		{
			return solved() || guesses.size() >= 15;
		}
	}

	static class Match {
		int id;
		String mode;
		Player start;
		Player opponent;
		boolean accepted;
		int startScore;
		int opponentScore;
		int rounds;
		long changed = System.currentTimeMillis();
		Game active;
		Game inactive;

		Player other(Player p)
		{
			return p == start ? opponent : start;
		}
	}

	// A refused call: answered with <Error error="message"/>.
	static class Refusal extends Exception {
		Refusal(String message)
		{
			super(message);
		}
	}

	private final ArrayList<Player> players = new ArrayList<Player>();
	private final ArrayList<Match> matches = new ArrayList<Match>();
	private final ArrayList<Game> games = new ArrayList<Game>();
	private Player waiting;
	private int lastMatchId;

	synchronized String answer(String method, Map<String, String> in)
	{
		try {
			switch (method) {
			case "login": return login(in);
			case "register": return register(in);
			case "getCouples": return getCouples(in);
			case "createCouple": return createCouple(in);
			case "createCoupleFacebook": return createCoupleFacebook(in);
			case "acceptCouple": return acceptCouple(in);
			case "forfeitGame": return forfeitGame(in);
			case "createRandomGame": return createRandomGame(in);
			case "inviteByEmail": return inviteByEmail(in);
			case "searchUsers": return searchUsers(in);
			case "setFacebookUID": return setFacebookUID(in);
			case "uploadSolution": return uploadSolution(in);
			case "getGuesses": return getGuesses(in);
			case "playGuess": return playGuess(in);
			case "createNewGame": return createNewGame(in);
			case "setPromoCode": return setPromoCode(in);
			default: throw new Refusal("Unknown method " + method);
			}
		} catch (Refusal r) {
			return tag("Error", "error", r.getMessage());
		}
	}

	// The news feed's message, from what the server holds.
	synchronized String news()
	{
		int playing = 0;
		for (Match m : matches) {
			if (m.accepted && m.rounds <= 10)
				playing++;
		}
		return "Welcome to CodeBusters! " + players.size() + " players, " + playing + " matches under way.";
	}

	private String login(Map<String, String> in) throws Refusal
	{
		for (Player p : players) {
			if (p.name.equalsIgnoreCase(value(in, "username")) && p.password.equals(value(in, "password")))
				return tag("Login", "id", "" + p.id, "username", p.name, "avatarurl", p.avatar());
		}
		throw new Refusal("Wrong username or password");
	}

	private String register(Map<String, String> in) throws Refusal
	{
		for (Player p : players) {
			if (p.name.equalsIgnoreCase(value(in, "username")))
				throw new Refusal("This username is already taken");
			if (p.email.equalsIgnoreCase(value(in, "email")))
				throw new Refusal("This e-mail address is already registered");
		}
		Player p = new Player();
		p.id = players.size() + 1;
		p.name = value(in, "username");
		p.password = value(in, "password");
		p.email = value(in, "email");
		players.add(p);
		return tag("Login", "id", "" + p.id, "username", p.name, "avatarurl", p.avatar());
	}

	private String getCouples(Map<String, String> in) throws Refusal
	{
		Player me = player(value(in, "id"));
		StringBuilder xml = new StringBuilder("<Games>");
		for (Match m : matches) {
			if (m.start != me && m.opponent != me)
				continue;
			String couple = tag("Couple", "id", "" + m.id, "mode", m.mode, "startscore", "" + m.startScore,
					"opponentscore", "" + m.opponentScore, "lastactivity", "" + (System.currentTimeMillis() - m.changed) / 1000,
					"accepted", m.accepted ? "1" : "0", "rounds", "" + m.rounds);
			xml.append(couple, 0, couple.length() - 2).append(">");
			xml.append(tag("startuser", "userid", "" + m.start.id, "username", m.start.name, "avatarurl", m.start.avatar()));
			xml.append(tag("opponent", "userid", "" + m.opponent.id, "username", m.opponent.name, "avatarurl", m.opponent.avatar()));
			if (m.active != null)
				xml.append(tag("activegame", "GameID", "" + m.active.id, "Solution", m.active.solution, "UserTurn", "" + m.active.guesser.id));
			if (m.inactive != null)
				xml.append(tag("inactivegame", "GameID", "" + m.inactive.id, "Solution", m.inactive.solution, "UserTurn", "" + m.inactive.guesser.id,
						"AmountTurns", "" + (m.inactive.solved() ? m.inactive.guesses.size() : 16)));
			xml.append("</Couple>");
		}
		return xml.append("</Games>").toString();
	}

	private String createCouple(Map<String, String> in) throws Refusal
	{
		Match m = invite(player(value(in, "startuser")), player(value(in, "opponent")), "user");
		return tag("Couple", "id", "" + m.id);
	}

	private String createCoupleFacebook(Map<String, String> in) throws Refusal
	{
		Player me = player(value(in, "startuser"));
		for (Player p : players) {
			if (!p.fbID.equals("") && p.fbID.equals(value(in, "fbID")))
				return tag("Couple", "id", "" + invite(me, p, "facebook").id);
		}
		throw new Refusal("This friend does not play CodeBusters yet");
	}

	private String acceptCouple(Map<String, String> in) throws Refusal
	{
		Match m = match(value(in, "coupleid"));
		if (m.accepted)
			throw new Refusal("This match has already started");
		if (value(in, "accepted").equals("1")) {
			Player guesser = player(value(in, "userturn"));
			if (guesser != m.start && guesser != m.opponent)
				throw new Refusal("Unknown player");
			startMatch(m, guesser);
		} else {
			matches.remove(m);
		}
		return "<AcceptCouple/>";
	}

	private String forfeitGame(Map<String, String> in) throws Refusal
	{
		Player me = player(value(in, "userID"));
		Match m = match(value(in, "coupleID"));
		if (me != m.start && me != m.opponent)
			throw new Refusal("This is not your match");
		if (!m.accepted || m.rounds > 10)
			throw new Refusal("This match is not under way");
		// The app judges a finished match by the scores, so the other player ends above the forfeiter.
		if (me == m.start)
			m.opponentScore = Math.max(m.opponentScore, m.startScore + 1);
		else
			m.startScore = Math.max(m.startScore, m.opponentScore + 1);
		m.rounds = 11;
		m.changed = System.currentTimeMillis();
		return "<Forfeit/>";
	}

	private String createRandomGame(Map<String, String> in) throws Refusal
	{
		Player me = player(value(in, "userid"));
		if (waiting != null && waiting != me) {
			Match m = newMatch(waiting, me, "random");
			startMatch(m, me);
			waiting = null;
		} else {
			waiting = me;
		}
		return "<Random/>";
	}

	private String inviteByEmail(Map<String, String> in) throws Refusal
	{
		Player me = player(value(in, "userid"));
		for (Player p : players) {
			if (p.email.equalsIgnoreCase(value(in, "email").trim())) {
				invite(me, p, "email");
				return "<Email/>";
			}
		}
		throw new Refusal("No player has this e-mail address");
	}

	private String searchUsers(Map<String, String> in) throws Refusal
	{
		Player me = player(value(in, "userid"));
		String text = value(in, "username").toLowerCase();
		int from = number(value(in, "startsearch"), "Bad search start");
		StringBuilder xml = new StringBuilder("<Users>");
		int index = 0;
		for (Player p : players) {
			if (p == me || !p.name.toLowerCase().contains(text))
				continue;
			if (index++ >= from)
				xml.append(tag("User", "userid", "" + p.id, "username", p.name, "avatarurl", p.avatar()));
		}
		return xml.append("</Users>").toString();
	}

	private String setFacebookUID(Map<String, String> in) throws Refusal
	{
		player(value(in, "userid")).fbID = value(in, "fbID");
		return "<Facebook/>";
	}

	private String uploadSolution(Map<String, String> in) throws Refusal
	{
		Game g = game(value(in, "gameID"));
		if (!g.solution.equals(""))
			throw new Refusal("The code of this game is already set");
		if (!value(in, "solution").matches("[1-6]{4}"))
			throw new Refusal("A code is four colours");
		g.solution = value(in, "solution");
		touch(g);
		return tag("Game", "id", "" + g.id, "userturn", "" + g.guesser.id);
	}

	private String getGuesses(Map<String, String> in) throws Refusal
	{
		StringBuilder xml = new StringBuilder("<Guesses>");
		for (String guess : game(value(in, "gameID")).guesses)
			xml.append(tag("Guess", "guess", guess));
		return xml.append("</Guesses>").toString();
	}

	private String playGuess(Map<String, String> in) throws Refusal
	{
		Game g = game(value(in, "gameID"));
		if (g.solution.equals(""))
			throw new Refusal("The code of this game is not set yet");
		if (g.finished())
			throw new Refusal("This game is over");
		if (!value(in, "guess").matches("[1-6]{4}"))
			throw new Refusal("A guess is four colours");
		g.guesses.add(value(in, "guess"));
		touch(g);
		return "<PlayGuess/>";
	}

	private String createNewGame(Map<String, String> in) throws Refusal
	{
		Match m = match(value(in, "coupleID"));
		if (!m.accepted)
			throw new Refusal("This match has not started");
		Game done = m.active;
		if (m.rounds <= 10) {
			if (!done.finished())
				throw new Refusal("This game is not over yet");
			int points = done.solved() ? 1600 - 100 * done.guesses.size() : 0;
			if (done.guesser == m.start)
				m.startScore += points;
			else
				m.opponentScore += points;
			m.inactive = done;
			m.rounds++;
			m.changed = System.currentTimeMillis();
			if (m.rounds <= 10)
				m.active = newGame(m.other(done.guesser));
		}
		return tag("Game", "id", "" + m.active.id, "userturn", "" + m.active.guesser.id);
	}

	private String setPromoCode(Map<String, String> in) throws Refusal
	{
		Player p = player(value(in, "userid"));
		int hash = (p.name.toLowerCase() + "/" + p.id).hashCode() & 0x7fffffff;
		String code = "CB" + p.id + "-" + Integer.toString(hash % 1679616, 36).toUpperCase();
		return tag("Promocode", "code", code);
	}

	// An open invite (accepted 0) from start to opponent.
	private Match invite(Player start, Player opponent, String mode) throws Refusal
	{
		if (start == opponent)
			throw new Refusal("You cannot invite yourself");
		return newMatch(start, opponent, mode);
	}

	private Match newMatch(Player start, Player opponent, String mode)
	{
		Match m = new Match();
		m.id = ++lastMatchId;
		m.mode = mode;
		m.start = start;
		m.opponent = opponent;
		matches.add(m);
		return m;
	}

	// Round 1 starts: the guesser waits for the other player's code.
	private void startMatch(Match m, Player guesser)
	{
		m.accepted = true;
		m.rounds = 1;
		m.active = newGame(guesser);
		m.changed = System.currentTimeMillis();
	}

	private Game newGame(Player guesser)
	{
		Game g = new Game();
		g.id = games.size() + 1;
		g.guesser = guesser;
		games.add(g);
		return g;
	}

	private void touch(Game g)
	{
		for (Match m : matches) {
			if (m.active == g)
				m.changed = System.currentTimeMillis();
		}
	}

	private Player player(String id) throws Refusal
	{
		int n = number(id, "Unknown player");
		if (n < 1 || n > players.size())
			throw new Refusal("Unknown player");
		return players.get(n - 1);
	}

	private Game game(String id) throws Refusal
	{
		int n = number(id, "Unknown game");
		if (n < 1 || n > games.size())
			throw new Refusal("Unknown game");
		return games.get(n - 1);
	}

	private Match match(String id) throws Refusal
	{
		int n = number(id, "Unknown match");
		for (Match m : matches) {
			if (m.id == n)
				return m;
		}
		throw new Refusal("Unknown match");
	}

	private static int number(String text, String refusal) throws Refusal
	{
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new Refusal(refusal);
		}
	}

	private static String value(Map<String, String> in, String name)
	{
		String v = in.get(name);
		return v == null ? "" : v;
	}

	// <name a="1" b="2"/>, values escaped.
	static String tag(String name, String... attributes)
	{
		StringBuilder xml = new StringBuilder("<").append(name);
		for (int i = 0; i < attributes.length; i += 2)
			xml.append(" ").append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append("\"");
		return xml.append("/>").toString();
	}

	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
