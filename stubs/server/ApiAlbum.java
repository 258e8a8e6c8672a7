// Replacement server (see Server): module "api_album" — album_list_day (a user's albums grouped by day,
// paged by a lasttime cursor), list (an album's photos), add_pic (album first, then one photo per call;
// each answers the new row's id).
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ApiAlbum implements Api {
	public Object call(String action, Req r) throws Exception {
		State st = Server.state();
		Map<String, String> u = r.user();
		switch (action) {
		case "album_list_day":
			return byDay(st, r);
		case "list": {
			if (!r.has("aid")) return Server.err(1703);
			Map<String, String> a = st.byId("album", r.s("aid"));
			if (a == null) return Server.err(1703);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> p : photos(st, a)) {
				out.add(Server.obj("name", a.get("name"), "album_name", a.get("name"), "src", p.get("src"), "view", p.get("view"),
						"descript", a.get("descript"), "time", p.get("time")));
			}
			return Server.page(out, r, 20);
		}
		case "add_pic": {
			if (u == null) return Server.err(8011);
			if (!r.has("aid")) {
				Map<String, String> a = st.insert("album", "uid", u.get("id"), "name", r.s("name"), "descript", r.s("descript"),
						"time", String.valueOf(Server.now()));
				return Server.ok(State.toInt(a.get("id"), 0));
			}
			Map<String, String> a = st.byId("album", r.s("aid"));
			if (a == null || !a.get("uid").equals(u.get("id"))) return Server.err(1703);
			Req.Part img = r.file("img");
			if (img == null) return Server.err(1702);
			Map<String, String> p = st.insert("album_img", "aid", a.get("id"), "serial", r.s("serial"), "src", Server.saveUpload(img),
					"view", "0", "time", String.valueOf(Server.now()));
			return Server.ok(State.toInt(p.get("id"), 0));
		}
		}
		return null;
	}

	private static List<Map<String, String>> photos(State st, Map<String, String> a) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>(st.all("album_img", "aid", a.get("id")));
		l.sort(Comparator.comparingInt(p -> State.toInt(p.get("serial"), 0)));
		return l;
	}

	private static LocalDate day(String time) {
		return Instant.ofEpochSecond(State.toInt(time, 0)).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private Object byDay(State st, Req r) {
		if (r.i("uid", 0) <= 0) return Server.err(1602);
		List<Map<String, String>> albums = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : st.all("album", "uid", r.s("uid"))) if (!photos(st, a).isEmpty()) albums.add(a);
		albums.sort(Comparator.comparing((Map<String, String> a) -> State.toInt(a.get("time"), 0)).reversed());
		LocalDate before = r.has("lasttime") ? day(r.s("lasttime")) : null;
		int days = Math.max(1, r.i("days", 10));
		List<List<Object>> groups = new ArrayList<List<Object>>();
		LocalDate current = null;
		String lasttime = "0";
		boolean more = false;
		for (Map<String, String> a : albums) {
			LocalDate d = day(a.get("time"));
			if (before != null && !d.isBefore(before)) continue;
			if (!d.equals(current)) {
				if (groups.size() == days) {
					more = true;
					break;
				}
				groups.add(new ArrayList<Object>());
				current = d;
			}
			List<Map<String, String>> ps = photos(st, a);
			groups.get(groups.size() - 1).add(Server.obj("aid", a.get("id"), "album_name", a.get("name"), "name", a.get("name"),
					"count", String.valueOf(ps.size()), "src", ps.get(0).get("src"), "time", a.get("time")));
			lasttime = a.get("time");
		}
		Map<String, Object> res = Server.ok(groups);
		res.put("total", albums.size());
		res.put("lasttime", lasttime);
		res.put("nextone", more ? "true" : "false");
		return res;
	}
}
