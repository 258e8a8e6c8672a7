// Replacement server (see Server): module "api_inform" — the business directory: trades, businesses near a
// point, detail, product categories and products, and the user's followed businesses; a logged-in business
// edits its profile (logo as img), categories and products.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ApiInform implements Api {
	public Object call(String action, Req r) throws Exception {
		State st = Server.state();
		Map<String, String> u = r.user();
		switch (action) {
		case "trade_list": {
			String parent = r.has("cid") ? r.s("cid") : "0";
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> t : st.rows("trade")) {
				String pid = t.get("pid") == null || t.get("pid").isEmpty() ? "0" : t.get("pid");
				if (pid.equals(parent)) out.add(Server.pick(t, "id", "title", "ico"));
			}
			return Server.page(out, r, 100);
		}
		case "list":
			return list(st, r);
		case "info": {
			Map<String, String> b = st.byId("business", r.s("id"));
			if (b == null) return Server.err(1502);
			Map<String, Object> m = Server.pick(b, "title", "phone", "logo", "address", "linkman", "opentime", "service", "cid",
					"intro", "service_distance", "service_price", "coord_x", "coord_y", "account");
			Map<String, String> t = st.byId("trade", b.get("trade"));
			m.put("c_title", t == null ? "" : t.get("title"));
			m.put("is_collect", u != null && collect(st, u, b) != null);
			return Server.ok(m);
		}
		case "cat_list": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> c : st.all("inform_cat", "bid", r.s("uid"))) out.add(Server.pick(c, "id", "name"));
			return Server.page(out, r, 100);
		}
		case "goods_list": {
			List<Map<String, String>> goods = new ArrayList<Map<String, String>>(st.all("goods", "bid", r.s("uid")));
			goods.removeIf(g -> r.i("aid", 0) > 0 && !r.s("aid").equals(g.get("aid")));
			goods.sort(Comparator.comparing((Map<String, String> g) -> State.toInt(g.get("id"), 0)).reversed());
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> g : goods) {
				Map<String, Object> m = Server.pick(g, "id", "name", "src", "descript", "time");
				Map<String, String> c = st.byId("inform_cat", g.get("aid"));
				m.put("type_name", c == null ? "" : c.get("name"));
				out.add(m);
			}
			return Server.page(out, r, 10);
		}
		case "collect": {
			if (u == null) return Server.err(8011);
			Map<String, String> b = st.byId("business", r.s("cid"));
			if (b == null) return Server.err(1502);
			Map<String, String> c = collect(st, u, b);
			if (r.i("type", 0) == 0 && c == null) st.insert("collect", "uid", u.get("id"), "bid", b.get("id"), "time", String.valueOf(Server.now()));
			if (r.i("type", 0) == 1) st.rows("collect").remove(c);
			return Server.ok(true);
		}
		case "col_view_list": {
			if (u == null) return Server.err(8011);
			List<Map<String, String>> cols = new ArrayList<Map<String, String>>(st.all("collect", "uid", u.get("id")));
			cols.sort(Comparator.comparing((Map<String, String> c) -> State.toInt(c.get("time"), 0)).reversed());
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> c : cols) {
				Map<String, String> b = st.byId("business", c.get("bid"));
				if (b == null) continue;
				Map<String, Object> m = Server.pick(b, "title", "address", "phone", "logo");
				m.put("uid", b.get("id"));
				out.add(m);
			}
			return Server.page(out, r, 10);
		}
		case "clear":
			if (u == null) return Server.err(8011);
			st.rows("collect").removeIf(c -> u.get("id").equals(c.get("uid")));
			return Server.ok(true);
		}
		Map<String, String> b = ApiCmp.merchant(r);
		if (b == null) return action.matches("edit|add_cat|update_cat|delete_cat|add_good|del_goods") ? Server.err(8011) : null;
		switch (action) {
		case "edit": {
			for (String f : new String[] { "title", "phone", "site", "address", "truename", "service_distance", "service_price", "intro" }) {
				if (r.has(f)) b.put(f, r.s(f));
			}
			if (r.has("pid")) b.put("trade", r.s("pid"));
			if (r.has("coord_x") || r.has("coode_x")) {
				b.put("coord_x", r.has("coord_x") ? r.s("coord_x") : r.s("coode_x"));
				b.put("coord_y", r.has("coord_y") ? r.s("coord_y") : r.s("coode_y"));
			}
			Req.Part img = r.file("img");
			if (img != null) b.put("logo", Server.saveUpload(img));
			return Server.done();
		}
		case "add_cat":
		case "update_cat": {
			String name = r.s("name");
			if (name.isEmpty()) return Server.err(1506);
			Map<String, String> c = action.equals("add_cat") ? null : own(st, "inform_cat", r.s("id"), b);
			if (action.equals("update_cat") && c == null) return Server.err(1513);
			for (Map<String, String> o : st.all("inform_cat", "bid", b.get("id"))) if (o != c && name.equals(o.get("name"))) return Server.err(1515);
			if (c == null) st.insert("inform_cat", "bid", b.get("id"), "name", name);
			else c.put("name", name);
			return Server.done();
		}
		case "delete_cat": {
			Map<String, String> c = own(st, "inform_cat", r.s("id"), b);
			if (c == null) return Server.err(1514);
			st.rows("inform_cat").remove(c);
			return Server.done();
		}
		case "add_good": {
			Req.Part img = r.file("img");
			if (!r.has("aid")) return Server.err(1507);
			if (own(st, "inform_cat", r.s("aid"), b) == null) return Server.err(1513);
			if (!r.has("name")) return Server.err(1508);
			if (img == null) return Server.err(1509);
			st.insert("goods", "bid", b.get("id"), "aid", r.s("aid"), "name", r.s("name"), "descript", r.s("descript"),
					"src", Server.saveUpload(img), "time", String.valueOf(Server.now()));
			return Server.done();
		}
		case "del_goods": {
			Map<String, String> g = own(st, "goods", r.s("id"), b);
			if (g == null) return Server.err(1502);
			st.rows("goods").remove(g);
			return Server.done();
		}
		}
		return null;
	}

	/** A row of the table by id that belongs to the business, or null. */
	private static Map<String, String> own(State st, String table, String id, Map<String, String> b) {
		Map<String, String> m = st.byId(table, id);
		return m != null && b.get("id").equals(m.get("bid")) ? m : null;
	}

	/** Businesses of the community's city (when cid is sent) by trade and keyword, nearest first within distance km. */
	private Object list(State st, Req r) {
		double x = r.d("coord_x", 0), y = r.d("coord_y", 0);
		Map<String, String> c = st.byId("community", r.s("cid"));
		if ((x == 0 || y == 0) && c != null) {
			x = State.toDouble(c.get("coord_x"), 0);
			y = State.toDouble(c.get("coord_y"), 0);
		}
		boolean located = x != 0 && y != 0;
		double limit = r.d("distance", 0) * 1000;
		String kws = r.s("kws");
		List<Object[]> found = new ArrayList<Object[]>();
		for (Map<String, String> b : st.rows("business")) {
			if (c != null && !c.get("city").equals(b.get("city"))) continue;
			if (r.i("pid", 0) > 0 && !r.s("pid").equals(b.get("trade")) && !r.s("pid").equals(parentTrade(st, b))) continue;
			if (!kws.isEmpty() && !(b.get("title") + b.get("intro") + b.get("address")).contains(kws)) continue;
			double m = Server.dist(x, y, b);
			if (located && limit > 0 && m > limit) continue;
			found.add(new Object[] { b, m });
		}
		if (located) found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
		List<Object> out = new ArrayList<Object>();
		for (Object[] o : found) {
			@SuppressWarnings("unchecked")
			Map<String, String> b = (Map<String, String>) o[0];
			Map<String, Object> item = Server.pick(b, "id", "title", "phone", "logo", "address", "renzheng");
			Map<String, String> t = st.byId("trade", b.get("trade"));
			double m = (Double) o[1];
			item.put("trade_title", t == null ? "" : t.get("title"));
			item.put("distance", m < 0 ? "-1" : String.valueOf(Math.round(m)));
			item.put("distance2", m < 0 ? "-1" : Server.distText(m));
			out.add(item);
		}
		return Server.page(out, r, 10);
	}

	private static String parentTrade(State st, Map<String, String> b) {
		Map<String, String> t = st.byId("trade", b.get("trade"));
		return t == null ? null : t.get("pid");
	}

	static Map<String, String> collect(State st, Map<String, String> u, Map<String, String> b) {
		for (Map<String, String> c : st.all("collect", "uid", u.get("id"))) if (b.get("id").equals(c.get("bid"))) return c;
		return null;
	}

	/** A city id from an id or a name ("北京" or "北京市"); the value itself when no city matches. */
	static String cityId(State st, String v) {
		for (Map<String, String> c : st.rows("city")) {
			if (!v.isEmpty() && (v.equals(c.get("id")) || v.contains(c.get("name")))) return c.get("id");
		}
		return v;
	}
}
