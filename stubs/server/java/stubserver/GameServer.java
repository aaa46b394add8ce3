// A stand-in of the game's API server, for tests and the start example: an in-process HTTP server on 127.0.0.1
// whose every answer is computed from the seed data (/game-data.json) plus what clients have posted.
package stubserver;

import com.google.gson.*;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.ToIntFunction;

/**
 * Serves the paths the app calls. Every reply is a JSON object with an int "opcode"
 * (4 success, 2 unknown/stale Access-Token, other codes as the app's Constants) and HTTP status 200.
 *
 * Rules chosen here:
 * - Prediction points: 10 for the right outcome, +20 for the exact score (goal-scorer predictions only), +2 x goals x
 *   position multiplier (1,5,3,2 for keeper, defender, midfielder, forward) per predicted scorer (settled: the goals
 *   the player really scored, at most the predicted ones), all times the booster's multiplier. Potential points assume
 *   everything comes true; rewarded tokens = rewarded points / 10 and count towards the profile's gold_tokens.
 * - A game kicks off at the data's day/hour offset from the start of today (UTC) and is finished two hours later.
 *   Predictions are accepted (and amended) until kick-off, else opcode 22.
 * - game-week/until/{w}: milliseconds from now until week w opens, i.e. until the last game of week w-1 is over.
 * - Leaderboards: points per league = seed points + rewarded points of settled predictions in that league; custom
 *   boards rank their members by the rank_for league's points (all leagues when -1). Ranks are 1-based and unique
 *   (ties: lower user id first), pages are 1-based with 25 rows.
 */
public final class GameServer {
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR, GAME_LENGTH = 2 * HOUR;
    private static final int PAGE_SIZE = 25, OTHER_TEAM = 10184, CUSTOM_LEAGUE = 420, EVER = Integer.MAX_VALUE;
    private static final int[] POSITION_MULTIPLIER = {1, 1, 5, 3, 2};
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static GameServer instance;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new Random();

    // seed data, rebuilt by reset()
    private JsonObject data;
    private int currentWeek;
    private final Map<Integer, JsonObject> countries = new LinkedHashMap<>(), leagues = new LinkedHashMap<>(),
            teams = new LinkedHashMap<>(), players = new LinkedHashMap<>(), boosts = new LinkedHashMap<>();
    private final Map<Integer, Integer> teamLeague = new HashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    // posted state
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Board> boards = new LinkedHashMap<>();
    private final Map<Integer, Prediction> predictions = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private final Map<String, Integer> faults = new HashMap<>(); // path prefix -> opcode (0 = no answer)
    private int nextPrediction;

    // Seed rows of "games", "accounts", "boards" and "predictions" are read into these by Gson (field = key).
    private static final class Game {
        int id, league, week, home, away, day, hour;
        int[] goals = new int[0]; // player ids, negative = own goal
        transient long kickOff;
    }

    private static final class Account {
        int id, country, gold, played, won;
        Integer team;
        String email, password, username, first, last, dob, device;
        @SerializedName("social_type") int socialType;
        @SerializedName("social_id") String socialId;
        @SerializedName("rookie_reward") boolean rookie;
        boolean setup;
        @SerializedName("points") Map<Integer, Integer> seedPoints = new HashMap<>();
        List<Integer> leagues = new ArrayList<>();
        transient String pass, otherTeam; // pass = md5 hex of the password
        transient List<Integer> boards = new ArrayList<>(); // in joining order
    }

    private static final class Board {
        int id, owner;
        String name;
        boolean competition;
        @SerializedName("rank_for") int rankFor;
        @SerializedName("passcode") String code;
        List<Integer> members = new ArrayList<>();
    }

    private static final class Prediction {
        int id, user, game, type, booster = -1, home, away;
        long time;
        List<int[]> scorers = new ArrayList<>(); // {player id, goals}
    }

    /** An answer with an error opcode. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int opcode;
        Fail(int opcode) { super(null, null, false, false); this.opcode = opcode; }
    }

    // ---------------------------------------------------------------- test API

    /** Starts the one server of this JVM (127.0.0.1, ephemeral port) or returns the running one. */
    public static synchronized GameServer start() {
        if (instance == null) {
            try {
                instance = new GameServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the game server", e);
            }
        }
        return instance;
    }

    private GameServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Base URL, "http://127.0.0.1:PORT/"; the app appends paths such as "profile" to it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Reloads the data file and drops everything posted since (accounts, predictions, boards, tokens…). */
    public synchronized void reset() {
        try (InputStream in = GameServer.class.getResourceAsStream("/game-data.json")) {
            if (in == null) throw new IllegalStateException("/game-data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map<?, ?> m : List.of(countries, leagues, teams, players, boosts, teamLeague, games, accounts, boards,
                predictions, sessions)) m.clear();
        purchaseTokens.clear();
        faults.clear();
        currentWeek = data.get("current_week").getAsInt();
        index("countries", countries);
        index("leagues", leagues);
        index("boosts", boosts);
        JsonArray squad = data.getAsJsonArray("squad"), firsts = data.getAsJsonArray("first_names"),
                lasts = data.getAsJsonArray("last_names");
        int t = 0;
        for (JsonElement e : data.getAsJsonArray("teams")) {
            JsonObject team = e.getAsJsonObject().deepCopy();
            int id = team.get("id").getAsInt(), league = team.remove("league").getAsInt();
            teams.put(id, team);
            teamLeague.put(id, league);
            for (int slot = 1; slot <= squad.size(); slot++, t++) {
                JsonObject p = new JsonObject();
                String first = firsts.get((t * 5 + slot) % firsts.size()).getAsString();
                String last = lasts.get((t * 7 + slot * 3) % lasts.size()).getAsString();
                p.addProperty("id", id * 100 + slot);
                p.addProperty("team_id", id);
                p.addProperty("country_id", leagues.get(league).get("country").getAsInt());
                p.addProperty("jersey_num", slot);
                p.addProperty("position", squad.get(slot - 1).getAsInt());
                p.addProperty("first_name", first);
                p.addProperty("last_name", last);
                p.addProperty("known_name", first.charAt(0) + ". " + last);
                players.put(id * 100 + slot, p);
            }
        }
        long today = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        for (JsonElement e : data.getAsJsonArray("games")) {
            Game g = gson.fromJson(e, Game.class);
            g.kickOff = today + g.day * DAY + g.hour * HOUR;
            games.put(g.id, g);
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            Account a = gson.fromJson(e, Account.class);
            a.pass = md5(a.password);
            accounts.put(a.id, a);
        }
        for (JsonElement e : data.getAsJsonArray("boards")) {
            Board b = gson.fromJson(e, Board.class);
            for (int m : b.members) accounts.get(m).boards.add(b.id);
            boards.put(b.id, b);
        }
        nextPrediction = 1;
        for (JsonElement e : data.getAsJsonArray("predictions")) {
            Prediction p = gson.fromJson(e, Prediction.class);
            p.id = nextPrediction++;
            p.time = games.get(p.game).kickOff - DAY; // seeded as made the day before kick-off
            predictions.put(p.id, p);
        }
    }

    /** Makes every token issued so far stale: its next use answers opcode 2. */
    public synchronized void expireTokens() {
        sessions.clear();
    }

    /** Adds n (may be negative) gold tokens to the account with this e-mail, for tests of token shortfalls. */
    public synchronized void grantTokens(String email, int n) {
        Account a = byEmail(email);
        if (a == null) throw new IllegalArgumentException("no account " + email);
        a.gold += n;
    }

    /** The device id the account with this e-mail last sent to gcm/register (null if none). */
    public synchronized String deviceOf(String email) {
        return byEmail(email).device;
    }

    /** Moves a game's kick-off to the given time (epoch ms), for tests of deadlines and kick-off times. */
    public synchronized void kickOff(int game, long millis) {
        games.get(game).kickOff = millis;
    }

    /**
     * Until reset(), every request whose path starts with this prefix (e.g. "games/") answers this opcode, or,
     * for opcode 0, gets its connection closed with no answer, as when the network fails; for tests of failures.
     */
    public synchronized void fail(String pathPrefix, int opcode) {
        faults.put(pathPrefix, opcode);
    }

    /** Stops the server; a later start() starts a new one. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.pool.shutdownNow();
            instance = null;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = parseBody(body, type);
            synchronized (this) {
                for (Map.Entry<String, Integer> f : faults.entrySet()) {
                    if (!path.startsWith(f.getKey())) continue;
                    if (f.getValue() == 0) {
                        ex.close();
                        return;
                    }
                    throw new Fail(f.getValue());
                }
                reply = route(ex.getRequestMethod(), path.split("/"), json, ex.getRequestHeaders().getFirst("Access-Token"));
            }
        } catch (Fail f) {
            reply = Map.of("opcode", f.opcode);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Map.of("opcode", 3);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A JSON object body, or form fields (email=..&pass=..) as string properties. */
    private static JsonObject parseBody(String body, String contentType) {
        String b = body.trim();
        if (b.isEmpty()) return new JsonObject();
        boolean form = contentType != null && contentType.contains("x-www-form-urlencoded");
        if (!form && b.startsWith("{")) {
            try {
                return JsonParser.parseString(b).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(1);
            }
        }
        JsonObject o = new JsonObject();
        for (String pair : b.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) o.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    private Object route(String method, String[] seg, JsonObject b, String token) {
        List<Integer> n = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (int i = 0; i < seg.length; i++) {
            if (i > 0) key.append('/');
            if (seg[i].matches("-?\\d{1,9}")) {
                n.add(Integer.parseInt(seg[i]));
                key.append('#');
            } else key.append(seg[i].contains(",") ? "*" : seg[i]);
        }
        switch (key.toString()) { // endpoints open without a token
            case "GET boosts": return ok("boosts", boosts.values());
            case "GET tokens": return ok("tokens", data.get("tokens"));
            case "GET user-countries": return ok("countries", countries.values());
            case "GET leagues": return ok("leagues", leagues.values());
            case "GET leagues/sorted-country": return sortedLeagues();
            case "GET teams": { // the "Other" team that SetupActivity offers is a team of its own
                List<Object> all = new ArrayList<>(teams.values());
                all.add(map("id", OTHER_TEAM, "name", "Other", "logo", "other", "prefix", "Other", "img_url", ""));
                return ok("teams", all);
            }
            case "GET teams/#": return teamsOf(n.get(0));
            case "GET competitions": return competitions();
            case "POST authenticate": return authenticate(b);
            case "POST user": return register(b);
            case "POST profile/reset": return byEmail(str(b, "email")) != null ? ok() : fail(36);
            default: break;
        }
        Integer uid = token == null ? null : sessions.get(token);
        Account a = uid == null ? null : accounts.get(uid);
        if (a == null) return fail(2);
        switch (key.toString()) {
            case "GET profile": return ok("profile", profile(a));
            case "PUT profile/team": return setTeam(a, b);
            case "PUT profile/league": return unlockLeague(a, b);
            case "GET custom-leaderboards": return a.boards.isEmpty() ? fail(34) : ok("leaderboards", a.boards);
            case "GET custom-leaderboard/data/#": return boardData(a, n.get(0));
            case "POST custom-leaderboard/create": return createBoard(a, b);
            case "PUT custom-leaderboard/join": return joinBoard(a, b);
            case "GET games/#/#": return gamesOf(n.get(0), List.of(n.get(1)));
            case "GET games/optimized/#/#": return gamesOf(n.get(0), List.of(n.get(1)));
            case "GET games/optimized/#/*": return gamesOf(n.get(0), weekList(seg[3]));
            case "GET game-week/until/#": return until(n.get(0));
            case "GET game-weeks": return gameWeeks(a);
            case "GET predictions": return ok("predictions", predictionsOf(a, -1, -1));
            case "GET predictions/#/#": return ok("predictions", predictionsOf(a, n.get(0), n.get(1)));
            case "POST prediction": return submit(a, b);
            case "POST prediction/amend": return amend(a, b);
            case "GET prediction/last/#": return lastWeek(a, n.get(0));
            case "POST score/calculate": return calculate(b);
            case "GET players/team/#": return playersOf(n.get(0));
            case "POST player/lookup": return lookupPlayers(b);
            case "GET goals/#": return goalsOf(n.get(0));
            case "GET leaderboard/max-pages/#/#/#": return ok(pages(standings(n.get(0), n.get(1), n.get(2), EVER)));
            case "GET leaderboard/optimized/max-pages/#/#/#": return ok(
                    "overall", pages(standings(n.get(0), 0, -1, EVER)),
                    "team", pages(standings(n.get(0), 2, n.get(2), EVER)),
                    "country", pages(standings(n.get(0), 1, n.get(1), EVER)));
            case "GET leaderboard/#/#/#/#": return leaderboardPage(n.get(0), n.get(1), n.get(2), n.get(3));
            case "POST rookie-reward": return rookieReward(a);
            case "POST billing/google/verify": return verifyPurchase(a, b);
            case "POST gcm/register": a.device = str(b, "device_id"); return ok();
            default: return fail(404);
        }
    }

    // ---------------------------------------------------------------- accounts and profile

    private Object authenticate(JsonObject b) {
        Account a;
        if (b.has("uid") || b.has("social_type")) {
            String sid = str(b, "uid");
            int type = num(b, "social_type");
            a = accounts.values().stream().filter(x -> x.socialType == type && sid.equals(x.socialId))
                    .findFirst().orElse(null);
            if (a == null) return fail(28);
        } else {
            a = byEmail(str(b, "email"));
            if (a == null || !a.pass.equalsIgnoreCase(str(b, "pass"))) return fail(29);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.id);
        return ok("token", token, "uid", a.id, "register", false);
    }

    private Object register(JsonObject b) {
        String user = str(b, "user"), pass = str(b, "pass"), email = str(b, "email");
        String first = str(b, "first"), last = str(b, "last");
        int country = num(b, "country");
        if (accounts.values().stream().anyMatch(x -> x.username.equalsIgnoreCase(user))) return fail(31);
        if (byEmail(email) != null) return fail(41);
        if (!countries.containsKey(country)) return fail(32);
        Account a = new Account();
        a.id = accounts.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        a.username = user;
        a.pass = pass.toLowerCase();
        a.email = email;
        a.first = first;
        a.last = last;
        a.country = country;
        a.dob = opt(b, "dob");
        a.socialType = b.has("type") ? num(b, "type") : 0;
        a.socialId = opt(b, "social_id");
        a.gold = data.get("start_tokens").getAsInt();
        a.rookie = true;
        accounts.put(a.id, a);
        return ok("success", true, "uid", a.id);
    }

    private Map<String, Object> profile(Account a) {
        int played = a.played, won = a.won;
        for (Prediction p : predictionsOf(a.id))
            if (finished(games.get(p.game))) {
                played++;
                if (rewarded(p) > 0) won++;
            }
        List<int[]> all = rank(new ArrayList<>(accounts.values()), x -> totalPoints(x, EVER));
        int position = rankOf(all, a.id);
        return map("team", teamOf(a), "gold_tokens", tokensOf(a), "username", a.username,
                "points", totalPoints(a, EVER), "unlocked_leagues", a.leagues, "games_won", won,
                "games_played", played, "ranking", a.setup && position > 0 ? String.valueOf(position) : "-",
                "custom_leagues", a.boards, "country_id", a.country, "setup", a.setup, "game_week", currentWeek,
                "rookie_reward", a.rookie);
    }

    private Object setTeam(Account a, JsonObject b) {
        int league = num(b, "league"), team = num(b, "team");
        if (a.setup) return fail(35);
        if (!leagues.containsKey(league)) return fail(16);
        if (team == OTHER_TEAM) {
            String other = opt(b, "other");
            a.otherTeam = other == null || other.isBlank() ? "Other" : other.trim();
        } else if (!Integer.valueOf(league).equals(teamLeague.get(team))) return fail(15);
        a.team = team;
        if (!a.leagues.contains(league)) a.leagues.add(league);
        a.setup = true;
        return ok();
    }

    private Object unlockLeague(Account a, JsonObject b) {
        int league = num(b, "league");
        JsonObject l = leagues.get(league);
        if (l == null) return fail(16);
        if (a.leagues.contains(league)) return fail(25);
        int cost = l.get("cost").getAsInt();
        if (cost > tokensOf(a)) return fail(26);
        a.gold -= cost;
        a.leagues.add(league);
        return ok("gold_tokens", tokensOf(a));
    }

    private Object rookieReward(Account a) {
        if (!a.rookie) return fail(10);
        int tokens = data.get("rookie_reward_tokens").getAsInt();
        a.gold += tokens;
        a.rookie = false;
        return ok("tokens", tokens);
    }

    private Object verifyPurchase(Account a, JsonObject b) {
        String token = str(b, "token"), product = opt(b, "product");
        if (product == null && b.has("request") && b.get("request").isJsonObject())
            product = opt(b.getAsJsonObject("request"), "productId");
        JsonObject p = null;
        for (JsonElement e : data.getAsJsonArray("tokens"))
            if (e.getAsJsonObject().get("google_play_ref").getAsString().equals(product)) p = e.getAsJsonObject();
        if (p == null) return fail(1);
        int amount = purchaseTokens.add(token) ? p.get("token_amount").getAsInt() : 0; // a token credits once
        a.gold += amount;
        return ok("tokens", amount);
    }

    private Account byEmail(String email) {
        return accounts.values().stream().filter(x -> x.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private Object teamOf(Account a) {
        if (a.team == null) return null;
        if (a.team != OTHER_TEAM) return teams.get(a.team);
        return map("id", OTHER_TEAM, "name", a.otherTeam, "logo", "other", "prefix", "Other", "img_url", "");
    }

    private int tokensOf(Account a) {
        int t = a.gold;
        for (Prediction p : predictionsOf(a.id)) t += rewarded(p) / 10;
        return t;
    }

    // ---------------------------------------------------------------- leagues, teams, players, games

    private Object sortedLeagues() {
        Map<String, Object> sorted = new LinkedHashMap<>();
        for (JsonObject l : leagues.values()) {
            int c = l.get("country").getAsInt();
            @SuppressWarnings("unchecked")
            Map<String, Object> group = (Map<String, Object>) sorted.computeIfAbsent(String.valueOf(c),
                    k -> map("name", countries.get(c).get("name").getAsString(), "leagues", new ArrayList<>()));
            @SuppressWarnings("unchecked") List<Object> list = (List<Object>) group.get("leagues");
            list.add(l);
        }
        return ok("sorted", sorted);
    }

    private Object teamsOf(int league) {
        if (!leagues.containsKey(league)) return map("opcode", 16, "teams", List.of());
        List<JsonObject> list = new ArrayList<>();
        teams.forEach((id, t) -> { if (teamLeague.get(id) == league) list.add(t); });
        return ok("teams", list);
    }

    private Object playersOf(int team) {
        if (team != OTHER_TEAM && !teams.containsKey(team)) return fail(15);
        return ok("players", players.values().stream().filter(p -> p.get("team_id").getAsInt() == team).toList());
    }

    private Object lookupPlayers(JsonObject b) {
        if (!b.has("players") || !b.get("players").isJsonArray()) return fail(1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("players"))
            if (players.containsKey(e.getAsInt())) list.add(players.get(e.getAsInt()));
        return ok("players", list);
    }

    private Object gamesOf(int league, List<Integer> weeks) {
        if (!leagues.containsKey(league)) return fail(16);
        List<Object> list = new ArrayList<>();
        for (Game g : games.values()) if (g.league == league && weeks.contains(g.week)) list.add(gameJson(g));
        return ok("games", list);
    }

    private static List<Integer> weekList(String s) {
        List<Integer> weeks = new ArrayList<>();
        try {
            for (String w : s.split(",")) weeks.add(Integer.parseInt(w.trim()));
        } catch (NumberFormatException e) {
            throw new Fail(1);
        }
        return weeks;
    }

    private Object goalsOf(int game) {
        Game g = games.get(game);
        if (g == null) return fail(14);
        List<Object> list = new ArrayList<>();
        if (finished(g))
            for (int i = 0; i < g.goals.length; i++)
                list.add(map("id", g.id * 10 + i, "game_id", g.id, "player_id", Math.abs(g.goals[i]),
                        "own", g.goals[i] < 0 ? 1 : 0));
        return ok("goals", list);
    }

    private Object until(int week) {
        long open = games.values().stream().filter(g -> g.week == week - 1)
                .mapToLong(g -> g.kickOff + GAME_LENGTH).max().orElse(0);
        return ok("game_week", week, "until", Math.max(0, open - System.currentTimeMillis()));
    }

    private Map<String, Object> gameJson(Game g) {
        int[] score = score(g);
        int state = finished(g) ? 1 : 0;
        return map("id", g.id, "home_score", score[0], "away_score", score[1], "league", leagues.get(g.league),
                "home_team", teams.get(g.home), "away_team", teams.get(g.away), "game_week", g.week,
                "league_id", g.league, "game_state", state, "confirmed", state, "time",
                TIME.format(Instant.ofEpochMilli(g.kickOff)));
    }

    private static boolean finished(Game g) {
        return System.currentTimeMillis() >= g.kickOff + GAME_LENGTH;
    }

    /** {home, away} goals once finished; an own goal counts for the other side. */
    private int[] score(Game g) {
        int[] s = new int[2];
        if (finished(g))
            for (int goal : g.goals) {
                boolean homePlayer = players.get(Math.abs(goal)).get("team_id").getAsInt() == g.home;
                s[homePlayer == goal > 0 ? 0 : 1]++;
            }
        return s;
    }

    // ---------------------------------------------------------------- predictions and points

    private List<Prediction> predictionsOf(int user) {
        return predictions.values().stream().filter(p -> p.user == user).toList();
    }

    private List<Object> predictionsOf(Account a, int league, int week) {
        List<Object> list = new ArrayList<>();
        for (Prediction p : predictionsOf(a.id)) {
            Game g = games.get(p.game);
            if (league != -1 && (g.league != league || g.week != week)) continue;
            int rewarded = rewarded(p);
            List<Object> scorers = new ArrayList<>();
            for (int[] s : p.scorers) scorers.add(map("player_id", s[0], "player_score", s[1]));
            list.add(map("id", p.id, "potential_points", potential(p), "rewarded_points", rewarded,
                    "rewarded_tokens", rewarded / 10, "prediction_type", p.type, "booster_id", p.booster,
                    "home_score", p.home, "away_score", p.away, "time", TIME.format(Instant.ofEpochMilli(p.time)),
                    "league_id", g.league, "game", gameJson(g), "player_predictions", scorers));
        }
        return list;
    }

    private Object lastWeek(Account a, int league) {
        int last = -1;
        for (Prediction p : predictionsOf(a.id)) {
            Game g = games.get(p.game);
            if (g.league == league) last = Math.max(last, g.week);
        }
        return ok("last_active_week", last);
    }

    private Object submit(Account a, JsonObject b) {
        if (!b.has("predictions") || !b.get("predictions").isJsonArray()) return fail(1);
        List<Prediction> batch = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        int cost = 0;
        for (JsonElement e : b.getAsJsonArray("predictions")) {
            JsonObject o = e.getAsJsonObject();
            Game g = games.get(num(o, "game_id"));
            if (g == null) return fail(14);
            if (!seen.add(g.id)) return fail(17);
            if (predictionsOf(a.id).stream().anyMatch(p -> p.game == g.id)) return fail(21);
            if (!a.leagues.contains(g.league)) return fail(44);
            Prediction p = readPrediction(o, g);
            cost += boostCost(p.booster);
            batch.add(p);
        }
        if (cost > tokensOf(a)) return fail(19);
        a.gold -= cost;
        List<Integer> ids = new ArrayList<>();
        for (Prediction p : batch) {
            p.id = nextPrediction++;
            p.user = a.id;
            p.time = System.currentTimeMillis();
            predictions.put(p.id, p);
            ids.add(p.id);
        }
        return ok("predictions", ids);
    }

    private Object amend(Account a, JsonObject b) {
        if (!b.has("prediction") || !b.get("prediction").isJsonObject()) return fail(1);
        JsonObject o = b.getAsJsonObject("prediction");
        Prediction old = predictions.get(num(o, "id"));
        if (old == null) return fail(14);
        if (old.user != a.id) return fail(40);
        Game g = games.get(old.game);
        if (finished(g)) return fail(39);
        Prediction p = readPrediction(o, g);
        int extra = boostCost(p.booster) - boostCost(old.booster);
        if (extra > tokensOf(a)) return fail(19);
        a.gold -= extra;
        p.id = old.id;
        p.user = a.id;
        p.time = System.currentTimeMillis();
        predictions.put(p.id, p);
        return ok();
    }

    /** Reads a posted GamePrediction (or amend body) for game g; opcodes 22, 20, 18, 23, 24, 1. */
    private Prediction readPrediction(JsonObject o, Game g) {
        if (System.currentTimeMillis() >= g.kickOff) throw new Fail(22);
        Prediction p = new Prediction();
        p.game = g.id;
        p.type = num(o, "prediction_type");
        if (p.type < -1 || p.type > 2) throw new Fail(20);
        p.booster = o.has("booster") && !o.get("booster").isJsonNull() ? num(o, "booster") : -1;
        if (p.booster != -1 && !boosts.containsKey(p.booster)) throw new Fail(18);
        if (p.type == -1) {
            p.home = readSide(o, "home_team_prediction", g.home, p);
            p.away = readSide(o, "away_team_prediction", g.away, p);
        }
        return p;
    }

    private int readSide(JsonObject o, String key, int team, Prediction p) {
        if (!o.has(key) || !o.get(key).isJsonObject()) throw new Fail(1);
        JsonObject side = o.getAsJsonObject(key);
        int score = num(side, "score");
        if (score < 0 || score > 9) throw new Fail(20);
        if (side.has("scorers") && side.get("scorers").isJsonArray())
            for (JsonElement e : side.getAsJsonArray("scorers")) {
                int player = num(e.getAsJsonObject(), "player_id"), goals = num(e.getAsJsonObject(), "goals");
                JsonObject pl = players.get(player);
                if (pl == null || goals < 1 || goals > 9) throw new Fail(23);
                if (pl.get("team_id").getAsInt() != team) throw new Fail(24);
                p.scorers.add(new int[]{player, goals});
            }
        return score;
    }

    private int boostCost(int booster) {
        return booster == -1 ? 0 : boosts.get(booster).get("point_cost").getAsInt();
    }

    private int boostMultiplier(int booster) {
        return booster == -1 || !boosts.containsKey(booster) ? 1 : boosts.get(booster).get("boost").getAsInt();
    }

    private int multiplier(int player) {
        return POSITION_MULTIPLIER[players.get(player).get("position").getAsInt()];
    }

    /** The points rule (see the class comment). */
    private static int points(boolean outcome, boolean exact, int scorerPoints, int boost) {
        return ((outcome ? 10 : 0) + (exact ? 20 : 0) + scorerPoints) * Math.max(1, boost);
    }

    private Object calculate(JsonObject b) {
        int type = num(b, "prediction_type"), boost = b.has("booster") ? num(b, "booster") : 1;
        if (type < -1 || type > 2) return fail(20);
        int scorerPoints = 0;
        if (b.has("prediction_scorers") && b.get("prediction_scorers").isJsonArray())
            for (JsonElement e : b.getAsJsonArray("prediction_scorers"))
                scorerPoints += 2 * num(e.getAsJsonObject(), "prediction_goals")
                        * num(e.getAsJsonObject(), "prediction_multiplier");
        boolean exact = type == -1 && b.has("home_score") && b.has("away_score");
        return ok("potential_score", points(true, exact, scorerPoints, boost));
    }

    private int potential(Prediction p) {
        int scorerPoints = 0;
        for (int[] s : p.scorers) scorerPoints += 2 * s[1] * multiplier(s[0]);
        return points(true, p.type == -1, scorerPoints, boostMultiplier(p.booster));
    }

    /** Points a prediction earned; 0 until its game is finished. */
    private int rewarded(Prediction p) {
        Game g = games.get(p.game);
        if (!finished(g)) return 0;
        int[] s = score(g);
        int predicted = p.type != -1 ? p.type : p.home > p.away ? 1 : p.away > p.home ? 2 : 0;
        int actual = s[0] > s[1] ? 1 : s[1] > s[0] ? 2 : 0;
        int scorerPoints = 0;
        for (int[] sc : p.scorers) {
            int scored = 0;
            for (int goal : g.goals) if (goal == sc[0]) scored++;
            scorerPoints += 2 * Math.min(sc[1], scored) * multiplier(sc[0]);
        }
        boolean exact = p.type == -1 && p.home == s[0] && p.away == s[1];
        return points(predicted == actual, exact, scorerPoints, boostMultiplier(p.booster));
    }

    /** Seed points plus settled points in one league, counting games up to the given week. */
    private int leaguePoints(Account a, int league, int upToWeek) {
        int points = a.seedPoints.getOrDefault(league, 0);
        for (Prediction p : predictionsOf(a.id)) {
            Game g = games.get(p.game);
            if (g.league == league && g.week <= upToWeek) points += rewarded(p);
        }
        return points;
    }

    private int totalPoints(Account a, int upToWeek) {
        int points = a.seedPoints.values().stream().mapToInt(Integer::intValue).sum();
        for (Prediction p : predictionsOf(a.id)) if (games.get(p.game).week <= upToWeek) points += rewarded(p);
        return points;
    }

    // ---------------------------------------------------------------- leaderboards

    /** Rows {uid, points} of a board, best first. type 0 overall, 1 country, 2 team, 3 custom (attr = board id). */
    private List<int[]> standings(int league, int type, int attr, int upToWeek) {
        if (type == 3) {
            Board b = boards.get(attr);
            if (b == null) throw new Fail(8);
            List<Account> members = b.members.stream().map(accounts::get).toList();
            return rank(members, b.rankFor == -1 ? x -> totalPoints(x, upToWeek) : x -> leaguePoints(x, b.rankFor, upToWeek));
        }
        if (!leagues.containsKey(league)) throw new Fail(league == CUSTOM_LEAGUE ? 1 : 16);
        if (type < 0 || type > 2) throw new Fail(1);
        List<Account> who = accounts.values().stream().filter(x -> x.leagues.contains(league)
                && (type != 1 || x.country == attr) && (type != 2 || x.team != null && x.team == attr)).toList();
        return rank(who, x -> leaguePoints(x, league, upToWeek));
    }

    private static List<int[]> rank(List<Account> who, ToIntFunction<Account> points) {
        List<int[]> rows = new ArrayList<>();
        for (Account a : who) rows.add(new int[]{a.id, points.applyAsInt(a)});
        rows.sort(Comparator.<int[]>comparingInt(r -> -r[1]).thenComparingInt(r -> r[0]));
        return rows;
    }

    private static int rankOf(List<int[]> rows, int uid) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i)[0] == uid) return i + 1;
        return 0;
    }

    private static Map<String, Object> pages(List<int[]> rows) {
        return map("count", rows.size(), "pages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private Object leaderboardPage(int league, int page, int type, int attr) {
        List<int[]> rows = standings(league, type, attr, EVER);
        List<Object> ranks = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            Account a = accounts.get(rows.get(i)[0]);
            ranks.add(map("first_name", a.first, "last_name", a.last, "username", a.username, "user_id", a.id,
                    "points", rows.get(i)[1], "rank", i + 1, "leaderboard_attribute", attr, "leaderboard_type", type));
        }
        return ok("ranks", ranks);
    }

    private Object gameWeeks(Account a) {
        List<Object> weeks = new ArrayList<>();
        for (int w = currentWeek; w >= 1; w--) {
            int played = 0, points = 0;
            for (Prediction p : predictionsOf(a.id)) {
                Game g = games.get(p.game);
                if (g.week == w && finished(g)) {
                    played++;
                    points += rewarded(p);
                }
            }
            List<Object> archive = new ArrayList<>();
            for (int league : a.leagues)
                for (int type = 0; type <= 2; type++)
                    archive.add(archive(a, type, league, type == 0 ? -1 : type == 1 ? a.country
                            : a.team == null ? -1 : a.team, w));
            for (int board : a.boards) archive.add(archive(a, 3, boards.get(board).rankFor, board, w));
            weeks.add(map("uid", a.id, "week_id", w, "games_played", played, "points_gained", points,
                    "archive", archive));
        }
        return ok("weeks", weeks);
    }

    private Map<String, Object> archive(Account a, int type, int league, int attr, int week) {
        int rank = rankOf(standings(league, type, attr, week), a.id);
        int before = rankOf(standings(league, type, attr, week - 1), a.id);
        int arrow = before == 0 || before == rank ? 0 : rank < before ? 1 : 2;
        return map("type", type, "league", league, "attribute", attr, "arrow_type", arrow, "rank", rank);
    }

    // ---------------------------------------------------------------- custom leaderboards

    private Object competitions() {
        List<Object> list = new ArrayList<>();
        for (Board b : boards.values())
            if (b.competition) list.add(map("id", b.id, "unique_passcode", b.code, "rank_for", b.rankFor,
                    "leaderboard_name", b.name));
        return ok("competitions", list);
    }

    private Object boardData(Account a, int id) {
        Board b = boards.get(id);
        if (b == null || !b.members.contains(a.id)) return fail(8);
        return ok("leaderboard_id", b.id, "owner", b.owner, "members", b.members, "unique_passcode", b.code,
                "name", b.name, "ranked_for", b.rankFor);
    }

    private Object createBoard(Account a, JsonObject b) {
        String name = str(b, "name").trim();
        int rankFor = num(b, "rank_for");
        if (name.length() > 40) return fail(1);
        if (rankFor != -1 && !leagues.containsKey(rankFor)) return fail(43);
        if (rankFor != -1 && !a.leagues.contains(rankFor)) return fail(44);
        Board board = new Board();
        board.id = boards.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        board.name = name;
        board.owner = a.id;
        board.rankFor = rankFor;
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            board.code = code.toString();
        } while (boardByCode(board.code) != null);
        board.members.add(a.id);
        boards.put(board.id, board);
        a.boards.add(board.id);
        return ok("leaderboard_id", board.id, "unique_passcode", board.code);
    }

    private Object joinBoard(Account a, JsonObject b) {
        Board board = boardByCode(str(b, "passcode"));
        if (board == null) return fail(5);
        if (board.members.contains(a.id)) return fail(6);
        if (board.rankFor != -1 && !a.leagues.contains(board.rankFor)) return fail(44);
        board.members.add(a.id);
        a.boards.add(board.id);
        return ok("leaderboard_id", board.id);
    }

    private Board boardByCode(String code) {
        return boards.values().stream().filter(x -> x.code.equalsIgnoreCase(code.trim())).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- small helpers

    private void index(String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(key)) into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("opcode", 4);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> ok(Map<String, Object> fields) {
        Map<String, Object> m = map("opcode", 4);
        m.putAll(fields);
        return m;
    }

    private static Map<String, Object> fail(int opcode) {
        return map("opcode", opcode);
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) throw new Fail(1);
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            throw new Fail(1);
        }
    }

    private static String opt(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String str(JsonObject o, String key) {
        String s = opt(o, key);
        if (s == null || s.isBlank()) throw new Fail(1);
        return s;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
