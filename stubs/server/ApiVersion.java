// Replacement server (see Server): module "api_version" — check answers the newest version when it is
// newer than the sent versionCode, else list false.
package server;

import java.util.Map;

public class ApiVersion implements Api {
	public Object call(String action, Req r) {
		if (!action.equals("check")) return null;
		Map<String, String> best = null;
		for (Map<String, String> v : Server.state().rows("version")) {
			if (best == null || State.toInt(v.get("code"), 0) > State.toInt(best.get("code"), 0)) best = v;
		}
		if (best == null || State.toInt(best.get("code"), 0) <= r.i("version", Integer.MAX_VALUE)) return Server.ok(false);
		return Server.ok(Server.pick(best, "id", "descript", "name", "url", "must"));
	}
}
