// Replacement server (see Server): module "api_city" — get_main (the located city), list (by letter),
// area (a city's districts, the first one the default).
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
		case "area":
			List<Object> areas = new ArrayList<Object>();
			for (Map<String, String> a : Server.state().all("area", "city", r.s("cityid"))) {
				areas.add(Server.obj("id", a.get("id"), "area_name", a.get("title"), "isdef", areas.isEmpty() ? "1" : "0"));
			}
			return areas.isEmpty() ? Server.err(1201) : Server.ok(areas);
		}
		return null;
	}
}
