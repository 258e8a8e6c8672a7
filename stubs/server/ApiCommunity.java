// Replacement server (see Server): module "api_community" — list of a city's communities, nearest first
// when coordinates are sent, with keyword search and paging.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ApiCommunity implements Api {
	public Object call(String action, Req r) {
		if (!action.equals("list")) return null;
		State st = Server.state();
		String cityId = r.s("city_id");
		if (cityId.isEmpty() && r.has("city")) {
			for (Map<String, String> c : st.rows("city")) {
				if (r.s("city").contains(c.get("name")) || c.get("name").contains(r.s("city"))) cityId = c.get("id");
			}
		}
		double x = r.d("coord_x", 0), y = r.d("coord_y", 0);
		boolean located = x != 0 && y != 0;
		double limit = r.d("distance", 40) * 1000;
		String kws = r.s("kws");
		List<Object[]> found = new ArrayList<Object[]>();
		for (Map<String, String> c : st.rows("community")) {
			if (!cityId.isEmpty() && !cityId.equals(c.get("city"))) continue;
			if (!kws.isEmpty() && !c.get("title").contains(kws) && !c.get("address").contains(kws)) continue;
			double m = Server.dist(x, y, c);
			if (cityId.isEmpty() && kws.isEmpty() && located && m > limit) continue;
			found.add(new Object[] { c, m });
		}
		if (located) found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
		List<Object> out = new ArrayList<Object>();
		for (Object[] o : found) {
			@SuppressWarnings("unchecked")
			Map<String, Object> item = Server.pick((Map<String, String>) o[0], "id", "title", "city", "area", "cover", "addr_1",
					"addr_2", "address", "coord_x", "coord_y", "recomment");
			double m = (Double) o[1];
			item.put("distance", m < 0 ? "-1" : String.valueOf(Math.round(m)));
			item.put("distance2", m < 0 ? "-1" : Server.distText(m));
			out.add(item);
		}
		return Server.page(out, r, 10);
	}
}
