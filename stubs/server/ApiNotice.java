// Replacement server (see Server): module "api_notice" — warn_config (a community's fee reminder); list,
// newly and info of notices by kind (0 property office, 1 residents' committee, 2 service station,
// 3 government, 4 system): a notice with cid 0 is for its whole city, with city 0 too for everyone.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ApiNotice implements Api {
	public Object call(String action, Req r) {
		switch (action) {
		case "warn_config":
			if (!r.has("cid")) return Server.err(1007);
			Map<String, String> w = Server.state().find("warn", "cid", r.s("cid"));
			return Server.ok(w == null ? (Object) false : Server.pick(w, "id", "content", "start_time", "end_time", "phone"));
		case "list": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> n : notices(r)) {
				Map<String, Object> m = Server.pick(n, "id", "title", "content", "view", "cat_title");
				m.put("time", Server.date(n.get("time")));
				out.add(m);
			}
			return Server.page(out, r, 10);
		}
		case "newly": {
			List<Map<String, String>> l = notices(r);
			return Server.ok(l.isEmpty() ? (Object) false : Server.obj("id", l.get(0).get("id")));
		}
		case "info": {
			Map<String, String> n = Server.state().byId("notice", r.s("id"));
			if (n == null) return Server.err(1403);
			n.put("view", String.valueOf(State.toInt(n.get("view"), 0) + 1));
			Map<String, Object> m = Server.pick(n, "title", "content", "view");
			m.put("time", Server.date(n.get("time")));
			List<String> imgs = new ArrayList<String>();
			for (String s : n.get("img") == null ? new String[0] : n.get("img").split(",")) if (!s.isEmpty()) imgs.add(s);
			m.put("img", imgs);
			m.put("thumb", imgs);
			return Server.ok(m);
		}
		}
		return null;
	}

	/** Notices of the sent kind for the community (cid) and city, newest first. */
	private static List<Map<String, String>> notices(Req r) {
		State st = Server.state();
		String city = ApiInform.cityId(st, r.s("city"));
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : st.all("notice", "type", r.s("type"))) {
			boolean all = "0".equals(n.get("cid"));
			if (all ? !"0".equals(n.get("city")) && !n.get("city").equals(city) : !n.get("cid").equals(r.s("cid"))) continue;
			out.add(n);
		}
		out.sort(Comparator.comparing((Map<String, String> n) -> State.toInt(n.get("time"), 0))
				.thenComparing(n -> State.toInt(n.get("id"), 0)).reversed());
		return out;
	}
}
