// Replacement server (see Server): module "api" — config (the caller's draw chances, points per chance).
package server;

import java.util.Map;

public class ApiConfig implements Api {
	public Object call(String action, Req r) {
		if (!action.equals("config")) return null;
		Map<String, String> u = r.user();
		return Server.ok(Server.obj("rock_num", u == null ? "0" : u.get("rock_num"),
				"score_to_lottery", Server.state().config("score_to_lottery")));
	}
}
