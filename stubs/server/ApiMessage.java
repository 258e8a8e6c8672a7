// Replacement server (see Server): module "api_message" — unread_total, unread_list (neighbours' unread
// messages by sender, or notices of a system type), add (type 5 to a neighbour), ajax_list (one
// conversation, paged by time).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiMessage implements Api {
	public Object call(String action, Req r) {
		State st = Server.state();
		Map<String, String> u = r.user();
		switch (action) {
		case "unread_total":
			int n = 0;
			if (u != null) {
				for (Map<String, String> m : st.all("message", "uid", u.get("id"))) if (isUnread(m)) n++;
			}
			return Server.ok(Server.obj("count_persion", String.valueOf(n)));
		case "unread_list":
			if (u == null) return Server.err(8011);
			return unreadList(st, u, r);
		case "add": {
			if (u == null) return Server.err(8011);
			Map<String, String> to = st.byId("user", r.s("fid"));
			if (to == null) return Server.err(1901);
			if (!r.has("type")) return Server.err(1902);
			if (r.i("type", 0) != 5) return Server.err(1905);
			if (!r.has("content")) return Server.err(1006);
			st.insert("message", "uid", to.get("id"), "fid", u.get("id"), "type", "5", "content", r.s("content"),
					"time", String.valueOf(nextTime(st)), "read", "0");
			return Server.done();
		}
		case "ajax_list":
			if (u == null) return Server.err(8011);
			return conversation(st, u, r);
		}
		return null;
	}

	private static boolean isUnread(Map<String, String> m) {
		return "5".equals(m.get("type")) && "0".equals(m.get("read"));
	}

	/** Message times stay distinct, so early_time/late_time cursors never skip one. */
	private static long nextTime(State st) {
		long t = Server.now();
		for (Map<String, String> m : st.rows("message")) t = Math.max(t, State.toInt(m.get("time"), 0) + 1L);
		return t;
	}

	private Object unreadList(State st, Map<String, String> u, Req r) {
		int type = r.i("type", 5);
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>(st.all("message", "uid", u.get("id")));
		mine.sort(Comparator.comparing((Map<String, String> m) -> State.toInt(m.get("time"), 0)).reversed());
		List<Object> out = new ArrayList<Object>();
		if (type == 5) {
			Map<String, Map<String, Object>> bySender = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, String> m : mine) {
				if (!isUnread(m)) continue;
				Map<String, Object> item = bySender.get(m.get("fid"));
				if (item == null) {
					Map<String, String> from = st.byId("user", m.get("fid"));
					item = Server.obj("id", m.get("id"), "uid", m.get("fid"), "nickname", from == null ? "" : from.get("nickname"),
							"head", from == null ? "" : from.get("head"), "content", m.get("content"), "start_time", Server.date(m.get("time")),
							"count", 0);
					bySender.put(m.get("fid"), item);
				}
				item.put("count", (Integer) item.get("count") + 1);
			}
			for (Map<String, Object> item : bySender.values()) {
				item.put("count", String.valueOf(item.get("count")));
				out.add(item);
			}
		} else {
			for (Map<String, String> m : mine) {
				if (!String.valueOf(type).equals(m.get("type"))) continue;
				m.put("read", "1");
				out.add(Server.obj("id", m.get("id"), "uid", m.get("fid"), "nickname", m.get("title") == null ? "" : m.get("title"),
						"head", "", "content", m.get("content"), "start_time", Server.date(m.get("time")), "count", "1"));
			}
		}
		return Server.page(out, r, 10);
	}

	private Object conversation(State st, Map<String, String> u, Req r) {
		String me = u.get("id"), other = r.s("uid_send");
		int count = Math.max(1, r.i("count", 5));
		long early = r.has("early_time") ? r.i("early_time", 0) : Long.MAX_VALUE;
		long late = r.has("late_time") ? r.i("late_time", 0) : -1;
		List<Map<String, String>> talk = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : st.rows("message")) {
			if (!"5".equals(m.get("type"))) continue;
			boolean in = me.equals(m.get("uid")) && other.equals(m.get("fid"));
			if (!in && !(other.equals(m.get("uid")) && me.equals(m.get("fid")))) continue;
			if (in) m.put("read", "1");
			talk.add(m);
		}
		talk.sort(Comparator.comparingInt(m -> State.toInt(m.get("time"), 0)));
		List<Map<String, String>> batch = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : talk) {
			long t = State.toInt(m.get("time"), 0);
			if (t < early && t > late) batch.add(m);
		}
		boolean older = false;
		if (late < 0 && batch.size() > count) {
			batch = new ArrayList<Map<String, String>>(batch.subList(batch.size() - count, batch.size()));
		}
		if (!batch.isEmpty()) older = State.toInt(talk.get(0).get("time"), 0) < State.toInt(batch.get(0).get("time"), 0);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> m : batch) {
			Map<String, String> from = st.byId("user", m.get("fid"));
			out.add(Server.obj("id", m.get("id"), "uid", m.get("fid"), "nickname", from == null ? "" : from.get("nickname"),
					"head", from == null ? "" : from.get("head"), "content", m.get("content"), "start_time", Server.date(m.get("time"))));
		}
		Map<String, Object> res = Server.ok(out);
		if (!batch.isEmpty()) {
			res.put("early_time", batch.get(0).get("time"));
			res.put("late_time", batch.get(batch.size() - 1).get("time"));
		}
		res.put("isnext", older ? 1 : 0);
		return res;
	}
}
