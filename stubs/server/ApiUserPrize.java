// Replacement server (see Server): module "api_user_prize" — spend (a purchase at a business, confirmed
// with the business's password, earns points at the business's rate).
package server;

import java.util.Map;

public class ApiUserPrize implements Api {
	public Object call(String action, Req r) {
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
					"time", Server.now());
			return Server.ok(Server.obj("score", score));
		}
		}
		return null;
	}
}
