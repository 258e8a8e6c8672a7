// Replacement server (see Server): module "api_dynamic" — cat_list (post categories, includes as strings).
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ApiDynamic implements Api {
	public Object call(String action, Req r) {
		if (!action.equals("cat_list")) return null;
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> c : Server.state().rows("dynamic_cat")) {
			Map<String, Object> item = Server.pick(c, "id", "title", "icon");
			String inc = c.get("includes");
			item.put("includes", inc == null || inc.isEmpty() ? new ArrayList<String>() : Arrays.asList(inc.split(",")));
			out.add(item);
		}
		return Server.page(out, r, 100);
	}
}
