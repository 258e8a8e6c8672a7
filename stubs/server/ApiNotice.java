// Replacement server (see Server): module "api_notice" — warn_config (a community's fee reminder).
package server;

import java.util.Map;

public class ApiNotice implements Api {
	public Object call(String action, Req r) {
		switch (action) {
		case "warn_config":
			if (!r.has("cid")) return Server.err(1007);
			Map<String, String> w = Server.state().find("warn", "cid", r.s("cid"));
			return Server.ok(w == null ? (Object) false : Server.pick(w, "id", "content", "start_time", "end_time", "phone"));
		}
		return null;
	}
}
