// Replacement server (see Server): "api_user/near_list" — users of the city with a known position,
// nearest first, by sex (-1 any); the caller's own position is recorded and the caller left out.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ApiNearPeople implements Api {
	public Object call(String action, Req r) {
		if (!action.equals("near_list")) return null;
		State st = Server.state();
		Map<String, String> u = r.user();
		double x = r.d("coord_x", 0), y = r.d("coord_y", 0);
		if (x == 0 || y == 0) return Server.ok(false);
		if (u != null) {
			u.put("coord_x", r.s("coord_x"));
			u.put("coord_y", r.s("coord_y"));
		}
		String city = ApiInform.cityId(st, r.has("cityid") ? r.s("cityid") : r.s("city"));
		int sex = r.i("sex", -1);
		List<Object[]> found = new ArrayList<Object[]>();
		for (Map<String, String> w : st.rows("user")) {
			double m = Server.dist(x, y, w);
			if (w == u || m < 0) continue;
			if (sex >= 0 && sex != State.toInt(w.get("sex"), -1)) continue;
			if (!city.isEmpty() && !city.equals(w.get("city"))) continue;
			found.add(new Object[] { w, m });
		}
		found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
		List<Object> out = new ArrayList<Object>();
		for (Object[] o : found) {
			@SuppressWarnings("unchecked")
			Map<String, String> w = (Map<String, String>) o[0];
			Map<String, Object> m = Server.pick(w, "nickname", "sex", "age", "head", "identity", "coord_x", "coord_y");
			m.put("login_time", Server.date(w.get("login_time")));
			Map<String, String> c = st.byId("community", w.get("cid"));
			m.put("uid", w.get("id"));
			m.put("cname", c == null ? "" : c.get("title"));
			m.put("distance", String.valueOf(Math.round((Double) o[1])));
			m.put("dis", Server.distText((Double) o[1]));
			out.add(m);
		}
		return Server.page(out, r, 10);
	}
}
