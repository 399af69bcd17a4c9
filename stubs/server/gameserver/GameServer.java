// Stand-in for the app's game server (which can't be had): keeps its data in memory, loaded from a JSON data file.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
	private final HttpServer server;
	private final JSONObject data;
	private Map<String, String> in;

	private GameServer(HttpServer server, JSONObject data) {
		this.server = server;
		this.data = data;
	}

	public static GameServer start(int port, String dataFile) throws IOException, JSONException {
		String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
		final GameServer gs = new GameServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), new JSONObject(text));
		gs.server.createContext("/", gs::serve);
		gs.server.start();
		return gs;
	}

	public static void main(String[] args) throws Exception {
		GameServer gs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8352, args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("Game server stand-in at " + gs.base());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://localhost:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public JSONObject data() {
		return data;
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		int code = 200;
		String body;
		try {
			in = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Object reply = reply(ex.getRequestURI().getPath().substring(1));
			if (reply == null) {
				code = 404;
				body = "no such endpoint";
			} else {
				body = reply.toString();
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private Object reply(String name) throws JSONException {
		String me = p("player_id");
		switch (name) {
		case "config_app":
			return data.has("config") ? data.get("config") : list("config");
		case "authorization": {
			JSONObject pl = find("players", "id", p("id"));
			if (pl == null || !pl.optString("email").equals(p("email"))) return result("0", "Please sign in again");
			pl.put("gcm_id", p("gcm_id"));
			return result("1", null);
		}
		case "sign_up": {
			if (find("players", "email", p("email")) != null) return result("0", "This email is already registered");
			JSONObject pl = newPlayer();
			pl.put("country_id", p("country"));
			pl.put("language_id", p("language"));
			return result("1", "Your account has been created, you can sign in now");
		}
		case "sign_in": {
			JSONObject pl = find("players", "email", p("email"), "password", p("password"));
			return pl == null ? result("0", "Wrong email or password") : result("1", account(pl));
		}
		case "check_facebook_details":
		case "check_google_details": {
			String idKey = name.equals("check_facebook_details") ? "facebook_id" : "google_id";
			JSONObject pl = find("players", idKey, p(idKey));
			if (pl == null || p(idKey).isEmpty()) pl = find("players", "email", p("email"));
			if (pl == null || p("email").isEmpty() && p(idKey).isEmpty()) pl = newPlayer();
			if (!p(idKey).isEmpty()) pl.put(idKey, p(idKey));
			pl.put("gcm_id", p("gcm_id"));
			return result("1", account(pl));
		}
		case "forgot_password":
			return find("players", "email", p("email").trim()) == null ? result("0", "No player has this email")
					: result("1", "A new password has been sent to your email");
		case "country_list":
			return list("countries");
		case "language_list":
			return list("languages");
		case "home_content": {
			JSONArray requests = new JSONArray();
			for (JSONObject f : rows(where("friendships", "friend_id", me, "status", "0")))
				requests.put(friendRow(player(f.optString("player_id")), "0"));
			JSONObject page = new JSONObject(data.optJSONObject("home_page").toString());
			page.put("topic_details", topics("new"));
			List<String> favourites = Arrays.asList(player(me).optString("favourite_topics").split(","));
			JSONArray favourite = new JSONArray();
			for (JSONObject t : rows(list("topics"))) if (favourites.contains(t.optString("id"))) favourite.put(topicRow(t));
			return obj("friend_requests", requests, "home_page_details", new JSONArray().put(page),
					"favourite_topics", favourite, "popular_topics", topics("popular"), "friends_activity", new JSONArray());
		}
		case "accept_reject_friend_request": {
			JSONObject f = find("friendships", "player_id", p("friend_id"), "friend_id", me, "status", "0");
			if (f == null) return result("0", "There is no such friend request");
			if (p("type").equals("1")) f.put("status", "1");
			else remove("friendships", f);
			return result("1", p("type").equals("1") ? "Friend request accepted" : "Friend request rejected");
		}
		case "total_topic_count":
			return String.valueOf(list("topics").length());
		case "fetch_main_topics":
			return pickAll(list("main_topics"), "id", "name", "icon", "description");
		case "fetch_topics": {
			String type = p("type");
			String flag = type.equals("1") ? "new" : type.equals("2") ? "staff_pick" : type.equals("3") ? "popular" : type.equals("4") ? "recommended" : null;
			JSONArray out = new JSONArray();
			for (JSONObject t : rows(list("topics")))
				if ((p("main_topic_id").isEmpty() || t.optString("main_topic_id").equals(p("main_topic_id")))
						&& t.optString("name").toLowerCase().contains(p("keyword").toLowerCase())
						&& (flag == null || t.optString(flag).equals("1"))) out.put(topicRow(t));
			return out;
		}
		case "friends": {
			String type = p("type"), key = type.equals("2") ? "facebook_id" : "google_id";
			List<String> ids = Arrays.asList(p(type.equals("2") ? "facebook_friend_ids" : "google_friend_ids").split(","));
			JSONArray out = new JSONArray();
			for (JSONObject pl : rows(list("players"))) {
				String id = pl.optString("id"), status = status(me, id);
				boolean match = type.equals("1") ? status.equals("1")
						: type.equals("2") || type.equals("3") ? !pl.optString(key).isEmpty() && ids.contains(pl.optString(key))
						: type.equals("4") && !p("keyword").isEmpty() && pl.optString("display_name").toLowerCase().contains(p("keyword").toLowerCase());
				if (match && !id.equals(me)) out.put(friendRow(pl, status));
			}
			return out;
		}
		case "add_friend": {
			String other = p("friend_id");
			if (find("players", "id", other) == null || find("players", "id", me) == null || other.equals(me)) return result("0", "No such player");
			JSONObject f = find("friendships", "player_id", me, "friend_id", other);
			if (p("type").equals("1") && status(me, other).equals("0") && f == null) list("friendships").put(obj("player_id", me, "friend_id", other, "status", "0"));
			if (p("type").equals("2") && f != null && f.optString("status").equals("0")) remove("friendships", f);
			return result("1", obj("status", status(me, other)));
		}
		case "chating_list": {
			Map<String, JSONObject> chats = new LinkedHashMap<>();
			for (JSONObject m : rows(list("messages"))) {
				boolean mine = m.optString("player_id").equals(me);
				if (!mine && !m.optString("friend_id").equals(me)) continue;
				String other = m.optString(mine ? "friend_id" : "player_id");
				JSONObject pl = player(other), before = chats.remove(other);
				int unread = (before == null ? 0 : before.optInt("unread_count")) + (!mine && m.optString("readed").equals("0") ? 1 : 0);
				chats.put(other, obj("date_time", m.optString("date_time"), "friend_id", other, "friend_name", pl.optString("display_name"),
						"friend_pic", pl.optString("profile_picture"), "last_msg", m.optString("msg"), "player_id", me, "unread_count", String.valueOf(unread)));
			}
			return new JSONArray(chats.values());
		}
		case "fetch_chat_message": {
			JSONArray out = new JSONArray();
			for (JSONObject m : rows(list("messages")))
				if (m.optString("player_id").equals(me) && m.optString("friend_id").equals(p("friend_id"))
						|| m.optString("player_id").equals(p("friend_id")) && m.optString("friend_id").equals(me)) out.put(chatRow(m));
			return out;
		}
		case "mark_all_readed":
			for (JSONObject m : rows(where("messages", "player_id", p("friend_id"), "friend_id", me))) m.put("readed", "1");
			return result("1", null);
		case "send_message": {
			if (find("players", "id", p("friend_id")) == null) return result("0", "No such player");
			JSONObject m = add("messages", obj("player_id", me, "friend_id", p("friend_id"), "msg", p("msg"), "date_time", now(), "readed", "0"));
			return result("1", chatRow(m));
		}
		case "fetch_recent_discussion": {
			JSONArray out = new JSONArray();
			for (JSONObject d : rows(where("discussions", "topic_id", p("topic_id")))) {
				JSONArray msgs = where("discussion_messages", "discussion_topic_id", d.optString("id"));
				if (msgs.length() == 0) continue;
				JSONObject m = discussionRow(msgs.optJSONObject(msgs.length() - 1));
				m.put("discussion_topic_title", d.optString("title"));
				m.put("topic_id", d.optString("topic_id"));
				out.put(m);
			}
			return out;
		}
		case "create_new_discussion_topic":
			if (find("topics", "id", p("topic_id")) == null) return result("0", "No such topic");
			return result("1", add("discussions", obj("topic_id", p("topic_id"), "title", p("title"), "player_id", me)).optString("id"));
		case "fetch_discussion_messages":
			return rowsOf(where("discussion_messages", "discussion_topic_id", p("discussion_topic_id")), this::discussionRow);
		case "insert_new_discussion_message":
			if (find("discussions", "id", p("discussion_topic_id")) == null) return result("0", "No such discussion");
			return result("1", discussionRow(add("discussion_messages",
					obj("discussion_topic_id", p("discussion_topic_id"), "player_id", me, "msg", p("msg"), "date_time", now()))));
		case "do_you_kow_category":
			return pickAll(where("do_you_know_categories", "category", p("category_id")), "id", "name", "description");
		case "do_you_kow":
			return where("do_you_know", "category_id", p("category_id"));
		case "some_thing_to_know":
			return list("things_to_know");
		case "interview_questions_category":
			return obj("category", pickAll(where("interview_categories", "category", p("category_id")), "id", "name"));
		case "interview_mcq_questions_category":
			return obj("category", pickAll(where("mcq_categories", "category", p("category_id")), "id", "name"));
		case "interview_questions":
			return obj("questions", where("interview_questions", "category_id", p("category_id")));
		case "interview_mcq_questions":
			return obj("questions", where("mcq_questions", "category_id", p("category_id")));
		case "create_new_category":
		case "create_new_mcq_category": {
			JSONObject config = list("config").optJSONObject(0);
			add(name.equals("create_new_category") ? "interview_categories" : "mcq_categories",
					obj("category", config == null ? "" : config.optString("category"), "name", p("name")));
			return obj("message", "Category added");
		}
		case "add_interview_question":
		case "add_interview_mcq_question":
			add(name.equals("add_interview_question") ? "interview_questions" : "mcq_questions", new JSONObject(in));
			return obj("message", "Question added");
		case "new_game": {
			JSONArray questions = where("questions", "topic_id", p("topic_id"));
			if (questions.length() < 2) return result("0", "This topic does not have enough questions yet");
			return result("1", newGame(me, "", questions));
		}
		case "next_question": {
			if (p("put_question").equals("2"))
				add("answers", obj("game_id", p("game_id"), "player_id", me, "question_id", p("put_question_id"),
						"answer", p("answer"), "time", p("time"), "points", p("points")));
			JSONObject q = find("questions", "id", p("question_id"));
			return q == null ? result("0", "No such question")
					: result("1", pick(q, "id", "topic_id", "type", "question", "image", "option_1", "option_2", "option_3", "option_4", "correct_option"));
		}
		case "make_game_request": {
			JSONObject pl = find("players", "id", me);
			if (pl == null) return result("0", "Please sign in again");
			JSONArray questions = where("questions", "topic_id", p("topic_id"));
			for (JSONObject r : rows(where("game_requests", "topic_id", p("topic_id")))) {
				if (r.optString("player_id").equals(me)) continue;
				remove("game_requests", r);
				JSONObject opponent = gamePlayer(player(r.optString("player_id")));
				opponent.put("game_details", newGame(r.optString("player_id"), me, questions));
				return obj("result", "1", "player", gamePlayer(pl), "opponent_player", opponent);
			}
			JSONObject r = find("game_requests", "player_id", me, "topic_id", p("topic_id"));
			if (r == null) r = add("game_requests", obj("player_id", me, "topic_id", p("topic_id")));
			return obj("result", "2", "request_id", r.optString("id"), "player", gamePlayer(pl));
		}
		case "cancel_game_request": {
			JSONArray mine = where("game_requests", "player_id", me, "topic_id", p("topic_id"));
			for (JSONObject r : rows(mine)) remove("game_requests", r);
			return result(mine.length() > 0 ? "1" : "0", null);
		}
		case "send_game_details":
			add("game_details", new JSONObject(in));
			return result("1", null);
		case "game_completed": {
			JSONObject g = find("games", "id", p("game_id"));
			if (g != null) g.put("completed_" + p("player_number"), p("value"));
			return result("1", null);
		}
		case "game_result": {
			JSONObject g = find("games", "id", p("game_id"));
			if (g == null) return result("0", "No such game");
			JSONObject[] players = new JSONObject[2];
			boolean[] surrendered = new boolean[2];
			String[] ids = {me, p("opponent_player_id")};
			for (int i = 0; i < 2; i++) {
				int points = 0;
				for (JSONObject a : rows(where("answers", "game_id", g.optString("id"), "player_id", ids[i]))) points += a.optInt("points");
				players[i] = obj("id", ids[i], "name", player(ids[i]).optString("display_name"), "points", String.valueOf(points));
				surrendered[i] = g.optString("completed_" + (ids[i].equals(g.optString("player_1_id")) ? "1" : "2")).equals("1");
			}
			int difference = surrendered[0] != surrendered[1] ? (surrendered[0] ? -1 : 1) : players[0].optInt("points") - players[1].optInt("points");
			return result("1", obj("player", players[0], "opponent_player", players[1], "winner_id", difference > 0 ? me : difference < 0 ? ids[1] : ""));
		}
		default:
			return null;
		}
	}

	private String p(String key) {
		String v = in.get(key);
		return v == null ? "" : v;
	}

	private JSONArray list(String key) throws JSONException {
		if (data.optJSONArray(key) == null) data.put(key, new JSONArray());
		return data.optJSONArray(key);
	}

	private static List<JSONObject> rows(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	private JSONArray where(String key, String... fieldsAndValues) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows(list(key))) {
			boolean match = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2) match &= r.optString(fieldsAndValues[i]).equals(fieldsAndValues[i + 1]);
			if (match) out.put(r);
		}
		return out;
	}

	private JSONObject find(String key, String... fieldsAndValues) throws JSONException {
		return where(key, fieldsAndValues).optJSONObject(0);
	}

	private JSONObject add(String key, JSONObject row) throws JSONException {
		int max = 0;
		for (JSONObject r : rows(list(key))) max = Math.max(max, r.optInt("id"));
		row.put("id", String.valueOf(max + 1));
		list(key).put(row);
		return row;
	}

	private void remove(String key, JSONObject row) throws JSONException {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) == row) {
				a.remove(i);
				return;
			}
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	private static JSONObject result(String result, Object message) throws JSONException {
		return message == null ? obj("result", result) : obj("result", result, "message", message);
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String k : keys) out.put(k, o.optString(k));
		return out;
	}

	private static JSONArray pickAll(JSONArray a, String... keys) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : rows(a)) out.put(pick(o, keys));
		return out;
	}

	private interface Row {
		JSONObject of(JSONObject o) throws JSONException;
	}

	private static JSONArray rowsOf(JSONArray a, Row row) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : rows(a)) out.put(row.of(o));
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private JSONObject player(String id) throws JSONException {
		JSONObject pl = find("players", "id", id);
		return pl == null ? new JSONObject() : pl;
	}

	private JSONObject newPlayer() throws JSONException {
		JSONObject pl = new JSONObject(in);
		pl.put("title", "Beginner");
		pl.put("level", "1");
		return add("players", pl);
	}

	private JSONObject withCountry(JSONObject out, JSONObject pl) throws JSONException {
		JSONObject c = find("countries", "id", pl.optString("country_id"));
		out.put("country_id", pl.optString("country_id"));
		out.put("country_name", c == null ? "" : c.optString("name"));
		out.put("country_flag", c == null ? "" : c.optString("flag"));
		return out;
	}

	private JSONObject account(JSONObject pl) throws JSONException {
		return withCountry(pick(pl, "id", "google_id", "facebook_id", "twitter_id", "email", "display_name", "title", "profile_picture"), pl);
	}

	private JSONObject gamePlayer(JSONObject pl) throws JSONException {
		JSONObject out = pick(pl, "id", "title", "level", "profile_picture");
		out.put("name", pl.optString("display_name"));
		return withCountry(out, pl);
	}

	private static JSONObject friendRow(JSONObject pl, String status) throws JSONException {
		return obj("id", pl.optString("id"), "name", pl.optString("display_name"), "facebook_id", pl.optString("facebook_id"),
				"google_id", pl.optString("google_id"), "profile_pic", pl.optString("profile_picture"), "title", pl.optString("title"), "status", status);
	}

	private String status(String me, String other) throws JSONException {
		JSONObject mine = find("friendships", "player_id", me, "friend_id", other), theirs = find("friendships", "player_id", other, "friend_id", me);
		if (mine != null && mine.optString("status").equals("1") || theirs != null && theirs.optString("status").equals("1")) return "1";
		return mine != null ? "2" : "0";
	}

	private static JSONObject topicRow(JSONObject t) throws JSONException {
		return pick(t, "id", "name", "icon", "description");
	}

	private JSONArray topics(String flag) throws JSONException {
		return rowsOf(where("topics", flag, "1"), GameServer::topicRow);
	}

	private JSONObject chatRow(JSONObject m) throws JSONException {
		JSONObject from = player(m.optString("player_id")), to = player(m.optString("friend_id"));
		JSONObject out = pick(m, "id", "date_time", "friend_id", "player_id", "msg", "readed");
		out.put("friend_name", to.optString("display_name"));
		out.put("friend_profile_pic", to.optString("profile_picture"));
		out.put("player_name", from.optString("display_name"));
		out.put("player_profile_pic", from.optString("profile_picture"));
		return out;
	}

	private JSONObject discussionRow(JSONObject m) throws JSONException {
		JSONObject pl = player(m.optString("player_id"));
		JSONObject out = pick(m, "id", "date_time", "discussion_topic_id", "msg", "player_id");
		out.put("player_display_name", pl.optString("display_name"));
		out.put("player_profile_pic", pl.optString("profile_picture"));
		return out;
	}

	private JSONObject newGame(String player1, String player2, JSONArray questions) throws JSONException {
		StringBuilder ids = new StringBuilder();
		for (JSONObject q : rows(questions)) ids.append(ids.length() == 0 ? "" : ",").append(q.optString("id"));
		JSONObject game = add("games", obj("topic_id", p("topic_id"), "player_1_id", player1, "player_2_id", player2, "questions_id", ids.toString()));
		JSONObject details = obj("game_id", game.optString("id"), "questions_id", ids.toString(), "player_1_id", player1, "player_2_id", player2);
		JSONObject settings = data.optJSONObject("settings");
		for (String k : new String[] {"correct_answer_gain_point", "wrong_answer_loss_point", "initial_points",
				"question_time_limit", "answer_display_delay_time", "correct_answer_display_time"}) details.put(k, settings.optString(k));
		return details;
	}
}
