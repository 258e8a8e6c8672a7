// Replacement server (see Server): module "api_linli" — neighbourhood posts: list, info, reply_list,
// reply, praise, concern, add (text, then one photo per call) and close.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ApiLinli implements Api {
	/** time_con 1..5: within an hour, three hours, a day, three days, a month */
	private final static long[] WINDOWS = { 0, 3600, 3 * 3600, 86400, 3 * 86400, 30 * 86400 };

	public Object call(String action, Req r) throws Exception {
		State st = Server.state();
		Map<String, String> u = r.user();
		switch (action) {
		case "list":
			return list(st, u, r);
		case "info": {
			Map<String, String> p = open(st, r.s("id"));
			if (p == null) return Server.err(1403);
			p.put("view", String.valueOf(State.toInt(p.get("view"), 0) + 1));
			Map<String, Object> item = post(st, p);
			item.put("uid", p.get("uid"));
			item.put("is_praise", u != null && has(st, "praise", p, u));
			item.put("is_concern", u != null && has(st, "concern", p, u));
			return Server.ok(item);
		}
		case "reply_list": {
			if (!r.has("linli_id")) return Server.err(1401);
			List<Map<String, String>> replies = new ArrayList<Map<String, String>>(st.all("reply", "linli_id", r.s("linli_id")));
			replies.sort(Comparator.comparing((Map<String, String> m) -> State.toInt(m.get("time"), 0))
					.thenComparing(m -> State.toInt(m.get("id"), 0)).reversed());
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> m : replies) {
				Map<String, String> w = st.byId("user", m.get("uid"));
				out.add(Server.obj("content", m.get("content"), "time", Server.date(m.get("time")), "uid", m.get("uid"),
						"nickname", w == null ? "" : w.get("nickname"), "head", w == null ? "" : w.get("head")));
			}
			return Server.page(out, r, 10);
		}
		case "reply": {
			if (u == null) return Server.err(8011);
			if (!r.has("linli_id")) return Server.err(1401);
			if (!r.has("content")) return Server.err(1402);
			Map<String, String> p = open(st, r.s("linli_id"));
			if (p == null) return Server.err(1403);
			Map<String, String> m = st.insert("reply", "linli_id", p.get("id"), "uid", u.get("id"), "content", r.s("content"),
					"time", String.valueOf(Server.now()), "pid", r.s("pid"));
			return Server.ok(Server.obj("id", m.get("id"), "reply", count(st, "reply", p), "praise", count(st, "praise", p)));
		}
		case "praise": {
			if (u == null) return Server.err(8011);
			Map<String, String> p = open(st, r.s("id"));
			if (p == null) return Server.err(1411);
			boolean done = has(st, "praise", p, u);
			if (r.i("type", 0) == 0) {
				if (done) return Server.err(1409);
				st.insert("praise", "linli_id", p.get("id"), "uid", u.get("id"));
			} else {
				if (!done) return Server.err(1410);
				remove(st, "praise", p, u);
			}
			return Server.ok(Server.obj("praise_num", count(st, "praise", p)));
		}
		case "concern": {
			if (u == null) return Server.err(8011);
			Map<String, String> p = open(st, r.s("id"));
			if (p == null) return Server.err(1411);
			boolean done = has(st, "concern", p, u);
			if (r.i("type", 0) == 0) {
				if (p.get("uid").equals(u.get("id"))) return Server.err(1406);
				if (done) return Server.err(1407);
				st.insert("concern", "linli_id", p.get("id"), "uid", u.get("id"));
			} else {
				if (!done) return Server.err(1408);
				remove(st, "concern", p, u);
			}
			return Server.ok(true);
		}
		case "add":
			return add(st, u, r);
		case "close": {
			if (u == null) return Server.err(8011);
			Map<String, String> p = open(st, r.s("id"));
			if (p == null || !p.get("uid").equals(u.get("id"))) return Server.err(1403);
			p.put("state", "1");
			return Server.ok(true);
		}
		}
		return null;
	}

	private Object list(State st, Map<String, String> u, Req r) {
		int cid = r.i("cid", 0), catid = r.i("catid", 0), timeCon = r.i("time_con", 0);
		boolean concern = r.i("concern", -1) == 1;
		if (concern && u == null) return Server.err(8011);
		boolean mine = !concern && cid <= 0 && u != null;
		long since = timeCon > 0 && timeCon < WINDOWS.length ? Server.now() - WINDOWS[timeCon] : 0;
		String kws = r.s("kws");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : st.rows("linli")) {
			if ("1".equals(p.get("state"))) continue;
			if (cid > 0 && cid != State.toInt(p.get("cid"), 0)) continue;
			if (catid > 0 && catid != State.toInt(p.get("catid"), 0)) continue;
			if (State.toInt(p.get("time"), 0) < since) continue;
			if (!kws.isEmpty() && !p.get("title").contains(kws) && !p.get("content").contains(kws)) continue;
			if (concern && !has(st, "concern", p, u)) continue;
			if (mine && !p.get("uid").equals(u.get("id"))) continue;
			found.add(p);
		}
		found.sort(Comparator.comparing((Map<String, String> p) -> State.toInt(p.get("time"), 0))
				.thenComparing(p -> State.toInt(p.get("id"), 0)).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> p : found) out.add(post(st, p));
		return Server.page(out, r, 10);
	}

	private Object add(State st, Map<String, String> u, Req r) throws Exception {
		if (u == null) return Server.err(8011);
		if (r.has("id")) {
			Map<String, String> p = st.byId("linli", r.s("id"));
			if (p == null || !p.get("uid").equals(u.get("id"))) return Server.err(1411);
			Req.Part img = r.file("img");
			if (img == null) return Server.err(9008);
			if (!r.has("serial")) return Server.err(2107);
			st.insert("linli_img", "linli_id", p.get("id"), "serial", r.s("serial"), "url", Server.saveUpload(img));
			return Server.ok(Server.obj("id", State.toInt(p.get("id"), 0)));
		}
		String cid = r.has("cid") ? r.s("cid") : u.get("cid");
		if (cid == null || cid.isEmpty() || st.byId("community", cid) == null) return Server.err(1404);
		if (!r.has("title")) return Server.err(1005);
		if (!r.has("content")) return Server.err(1006);
		Map<String, String> p = st.insert("linli", "uid", u.get("id"), "cid", cid, "catid", r.s("type"), "title", r.s("title"),
				"content", r.s("content"), "phone", r.s("phone"), "price", r.s("price"), "address", r.s("address"),
				"end_time", r.s("end_time"), "right", r.s("right"), "supply", r.s("supply"), "coord_x", r.s("coord_x"),
				"coord_y", r.s("coord_y"), "time", String.valueOf(Server.now()), "view", "0", "state", "0");
		return Server.ok(Server.obj("id", State.toInt(p.get("id"), 0)));
	}

	/** An open (not closed) post by id. */
	private static Map<String, String> open(State st, String id) {
		Map<String, String> p = st.byId("linli", id);
		return p == null || "1".equals(p.get("state")) ? null : p;
	}

	static Map<String, Object> post(State st, Map<String, String> p) {
		Map<String, Object> item = Server.pick(p, "id", "title", "content", "phone", "end_time", "address", "view", "price");
		Map<String, String> w = st.byId("user", p.get("uid"));
		Map<String, String> cat = st.byId("dynamic_cat", p.get("catid"));
		item.put("time", Server.date(p.get("time")));
		item.put("reply", count(st, "reply", p));
		item.put("praise", count(st, "praise", p));
		item.put("type_title", cat == null ? "" : cat.get("title"));
		item.put("head", w == null ? "" : w.get("head"));
		item.put("nickname", w == null ? "" : w.get("nickname"));
		List<Map<String, String>> imgs = new ArrayList<Map<String, String>>(st.all("linli_img", "linli_id", p.get("id")));
		imgs.sort(Comparator.comparingInt(m -> State.toInt(m.get("serial"), 0)));
		List<Object> urls = new ArrayList<Object>();
		for (Map<String, String> m : imgs) urls.add(m.get("url"));
		item.put("img", urls.isEmpty() ? (Object) "" : urls);
		return item;
	}

	private static String count(State st, String table, Map<String, String> p) {
		return String.valueOf(st.all(table, "linli_id", p.get("id")).size());
	}

	private static boolean has(State st, String table, Map<String, String> p, Map<String, String> u) {
		for (Map<String, String> m : st.all(table, "linli_id", p.get("id"))) if (u.get("id").equals(m.get("uid"))) return true;
		return false;
	}

	private static void remove(State st, String table, Map<String, String> p, Map<String, String> u) {
		st.rows(table).removeIf(m -> p.get("id").equals(m.get("linli_id")) && u.get("id").equals(m.get("uid")));
	}
}
