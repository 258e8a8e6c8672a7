// Replacement server (see Server): module "api_city" — get_main (the located city), list (by letter).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ApiCity implements Api {
	public Object call(String action, Req r) {
		switch (action) {
		case "get_main":
			String pos = r.s("city_pos");
			for (Map<String, String> c : Server.state().rows("city")) {
				if (!pos.isEmpty() && (pos.contains(c.get("name")) || c.get("name").contains(pos))) {
					return Server.ok(Server.obj("city_name", c.get("name"), "id", c.get("id")));
				}
			}
			return Server.err(1101);
		case "list":
			List<Map<String, String>> cities = new ArrayList<Map<String, String>>(Server.state().rows("city"));
			cities.sort(Comparator.comparing((Map<String, String> c) -> c.get("letter")).thenComparing(c -> c.get("id")));
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> c : cities) out.add(Server.obj("code", c.get("id"), "name", c.get("name"), "letter", c.get("letter")));
			return Server.ok(out);
		}
		return null;
	}
}
