// Replacement server (see Server): module "api_advert" — list (adverts of a position; an advert without a
// community, city, area or keyword is shown for any).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiAdvert implements Api {
	public Object call(String action, Req r) {
		if (!action.equals("list")) return null;
		State st = Server.state();
		String city = ApiInform.cityId(st, r.s("city"));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> a : st.all("advert", "posi", r.s("posi"))) {
			if (!any(a, "cid", r.s("cid")) || !any(a, "city", city) || !any(a, "areaid", r.s("areaid")) || !any(a, "kwsid", r.s("kwsid"))) continue;
			out.add(Server.pick(a, "id", "title", "img", "url"));
		}
		return Server.page(out, r, 10);
	}

	/** The advert's field is unset or "0", the request leaves it out, or both match. */
	private static boolean any(Map<String, String> a, String field, String value) {
		String v = a.get(field);
		return v == null || v.isEmpty() || v.equals("0") || value.isEmpty() || value.equals("0") || v.equals(value);
	}
}
