// Replacement server (see Server): module "api_linkman" — list (a community's contacts of one kind:
// 0 property office, 1 residents' committee, 2 service station).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiLinkman implements Api {
	public Object call(String action, Req r) {
		if (!action.equals("list")) return null;
		if (!r.has("cid")) return Server.err(1007);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> m : Server.state().all("linkman", "cid", r.s("cid"))) {
			if (r.s("type").equals(m.get("type"))) out.add(Server.pick(m, "name", "position", "head", "duty", "phone", "duty_time"));
		}
		return Server.page(out, r, 10);
	}
}
