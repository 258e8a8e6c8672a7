// Replacement server (see Server): module "api_message" — unread_total (the caller's unread messages).
package server;

import java.util.Map;

public class ApiMessage implements Api {
	public Object call(String action, Req r) {
		Map<String, String> u = r.user();
		switch (action) {
		case "unread_total":
			int n = 0;
			if (u != null) {
				for (Map<String, String> m : Server.state().all("message", "uid", u.get("id"))) if ("0".equals(m.get("read"))) n++;
			}
			return Server.ok(Server.obj("count_persion", String.valueOf(n)));
		}
		return null;
	}
}
