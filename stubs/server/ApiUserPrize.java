// Replacement server (see Server): module "api_user_prize" — spend (a purchase at a business, confirmed
// with the business's password, earns points at the business's rate); the prizes a user won: list (state 0
// unused, 1 used), use_prize (redeemed with the business's password), complain_tag, complain (once each).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiUserPrize implements Api {
	public Object call(String action, Req r) throws Exception {
		State st = Server.state();
		Map<String, String> u = r.user();
		switch (action) {
		case "spend": {
			if (u == null) return Server.err(8011);
			Map<String, String> b = st.find("business", "account", r.s("account"));
			if (b == null) return Server.err(2601);
			double money = r.d("money", 0);
			if (money <= 0 || !b.get("password").equals(r.s("pwd"))) return Server.err(2502);
			int score = (int) Math.floor(money * State.toDouble(b.get("score_rate"), 1));
			u.put("score", String.valueOf(State.toInt(u.get("score"), 0) + score));
			st.insert("spend", "uid", u.get("id"), "bid", b.get("id"), "money", r.s("money"), "score", String.valueOf(score),
					"time", String.valueOf(Server.now()));
			return Server.ok(Server.obj("score", score));
		}
		case "complain_tag": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> t : st.rows("complain_tag")) out.add(Server.pick(t, "id", "title"));
			return Server.ok(out);
		}
		}
		if (u == null) return action.matches("list|use_prize|complain") ? Server.err(8011) : null;
		switch (action) {
		case "list": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> w : st.all("user_prize", "uid", u.get("id"))) {
				Map<String, String> p = st.byId("business_prize", w.get("pid"));
				if (p == null || r.i("state", -1) >= 0 && !r.s("state").equals(w.get("state"))) continue;
				Map<String, Object> m = Server.pick(p, "title", "type", "price", "discount");
				String cover = ApiBusinessPrize.images(st, p).get(0);
				double d = Server.dist(r.d("coord_x", 0), r.d("coord_y", 0), st.byId("business", p.get("bid")));
				m.put("id", w.get("id"));
				m.put("pid", p.get("id"));
				m.put("img", cover);
				m.put("thumb", cover);
				m.put("address", ApiBusinessPrize.address(st, p));
				m.put("distance", d < 0 ? "-1" : Server.distText(d));
				m.put("end_time", Server.date(p.get("end_time")));
				m.put("deal_time", Server.date(w.get("deal_time")));
				m.put("now_time", String.valueOf(Server.now()));
				m.put("pass", "");
				out.add(0, m);
			}
			return Server.page(out, r, 10);
		}
		case "use_prize": {
			if (!r.has("id")) return Server.err(2220);
			Map<String, String> w = st.byId("user_prize", r.s("id"));
			if (w == null || !u.get("id").equals(w.get("uid"))) return Server.err(2221);
			if (!r.has("pwd")) return Server.err(2218);
			if ("1".equals(w.get("state"))) return Server.err(2222);
			Map<String, String> b = st.byId("business", w.get("bid"));
			if (b == null || !b.get("password").equals(r.s("pwd"))) return Server.err(2219);
			Map<String, String> p = st.byId("business_prize", w.get("pid"));
			if (State.toInt(p.get("end_time"), 0) <= Server.now()) return Server.err(2204);
			w.put("state", "1");
			w.put("money", r.s("money"));
			w.put("deal_time", String.valueOf(Server.now()));
			p.put("use_num", String.valueOf(State.toInt(p.get("use_num"), 0) + 1));
			return Server.ok(State.toInt(w.get("id"), 0));
		}
		case "complain": {
			Map<String, String> w = st.byId("user_prize", r.s("id"));
			if (w == null || !u.get("id").equals(w.get("uid"))) return Server.err(2221);
			if (!r.has("title")) return Server.err(2223);
			if (st.find("complain", "upid", w.get("id")) != null) return Server.err(2234);
			Req.Part img = r.file("img");
			st.insert("complain", "upid", w.get("id"), "uid", u.get("id"), "rid", r.s("rid"), "title", r.s("title"),
					"content", r.s("content"), "coord_x", r.s("coord_x"), "coord_y", r.s("coord_y"), "address", r.s("address"),
					"img", img == null ? "" : Server.saveUpload(img), "time", String.valueOf(Server.now()));
			return Server.done();
		}
		}
		return null;
	}
}
