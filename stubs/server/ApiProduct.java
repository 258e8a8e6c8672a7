// Replacement server (see Server): module "api_product" — cat_list (the store's product categories).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiProduct implements Api {
	public Object call(String action, Req r) {
		if (!action.equals("cat_list")) return null;
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> c : Server.state().rows("product_cat")) out.add(Server.pick(c, "id", "title"));
		return Server.ok(out);
	}
}
