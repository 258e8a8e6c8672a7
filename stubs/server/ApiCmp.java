// Replacement server (see Server): module "api_cmp" — a business's own account: login (refused with 1009
// once its end_time has passed), info.
package server;

import java.util.Map;

public class ApiCmp implements Api {
	public Object call(String action, Req r) {
		State st = Server.state();
		switch (action) {
		case "login": {
			Map<String, String> b = st.find("business", "account", r.s("account"));
			if (b == null || !b.get("password").equals(r.s("password"))) return Server.err(1807);
			if (State.toInt(b.get("end_time"), 0) > 0 && State.toInt(b.get("end_time"), 0) <= Server.now()) return Server.err(1009);
			b.put("loginkey", State.newKey());
			return Server.ok(Server.obj("id", State.toInt(b.get("id"), 0), "loginkey", b.get("loginkey")));
		}
		case "info": {
			Map<String, String> b = merchant(r);
			if (b == null) return Server.err(1512);
			Map<String, Object> m = Server.pick(b, "cid", "title", "intro", "service", "opentime", "phone", "site", "logo", "address",
					"coord_x", "coord_y", "service_distance", "service_price", "truename", "credit", "pop_score", "city");
			long end = State.toInt(b.get("end_time"), 0);
			m.put("uid", b.get("id"));
			m.put("pid", b.get("trade"));
			m.put("time", Server.date(b.get("time")));
			m.put("end_time", Server.date(b.get("end_time")));
			m.put("lastdays", end == 0 ? "" : String.valueOf(Math.max(0, (end - Server.now()) / 86400)));
			m.put("collect_num", String.valueOf(st.all("collect", "bid", b.get("id")).size()));
			m.put("return", b.get("score_rate"));
			return Server.ok(m);
		}
		}
		return null;
	}

	/** The business logged in with the sent loginkey, or null. */
	static Map<String, String> merchant(Req r) {
		return r.has("loginkey") ? Server.state().find("business", "loginkey", r.s("loginkey")) : null;
	}
}
