// Replacement server (see Server): module "api_business_prize" — businesses' prizes: near_prize (search),
// info, rock (a shake spends one chance and wins by the prize's odds while stock lasts), keyword_list,
// bind_info; for the logged-in business: distance_price_list, add (text, then one picture per call),
// list (cmd 1 running, 2 waiting, 3 ended), del, deal_list (winners), total_list (takings).
package server;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiBusinessPrize implements Api {
	private final static Random mRandom = new Random();
	private final static Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

	public Object call(String action, Req r) throws Exception {
		State st = Server.state();
		Map<String, String> u = r.user();
		switch (action) {
		case "near_prize":
			return near(st, u, r);
		case "info": {
			Map<String, String> p = prize(st, r.s("id"));
			if (p == null) return Server.err(2230);
			Map<String, Object> m = info(st, p);
			Map<String, String> b = st.byId("business", p.get("bid"));
			double d = Server.dist(r.d("coord_x", 0), r.d("coord_y", 0), b);
			m.put("dis", d < 0 ? "-1" : Server.distText(d));
			if (r.i("cmpinfo", 0) == 1) m.put("cmpinfo", b == null ? Server.obj() : Server.pick(b, "title", "address", "phone", "coord_x", "coord_y"));
			return Server.ok(m);
		}
		case "rock": {
			if (u == null) return Server.err(8011);
			if (!r.has("bid")) return Server.err(2108);
			Map<String, String> p = prize(st, r.s("bid"));
			if (p == null) return Server.err(2230);
			if (State.toInt(p.get("end_time"), 0) <= Server.now()) return Server.err(2204);
			int chances = State.toInt(u.get("rock_num"), 0);
			if (chances < 1) return Server.err(2104);
			u.put("rock_num", String.valueOf(--chances));
			p.put("join_num", String.valueOf(State.toInt(p.get("join_num"), 0) + 1));
			boolean win = left(p) > 0 && mRandom.nextDouble() * 100 < State.toDouble(String.valueOf(p.get("odds")).replace("%", ""), 0);
			if (win) {
				p.put("win_num", String.valueOf(State.toInt(p.get("win_num"), 0) + 1));
				st.insert("user_prize", "uid", u.get("id"), "pid", p.get("id"), "bid", p.get("bid"), "time", String.valueOf(Server.now()), "state", "0");
			}
			return Server.ok(Server.obj("rock_num", chances, "target", win));
		}
		case "keyword_list": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> k : st.all("keyword", "city", ApiInform.cityId(st, r.s("cityid")))) {
				Map<String, String> b = st.byId("business", k.get("bid"));
				out.add(Server.obj("id", k.get("id"), "name", k.get("name"), "owner", b == null ? "" : b.get("title")));
			}
			return Server.page(out, r, 10);
		}
		case "bind_info": {
			Map<String, String> k = st.byId("keyword", r.s("kwsid"));
			if (k == null) return Server.err(2101);
			return Server.ok(Server.pick(k, "linkman"));
		}
		case "distance_price_list": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> d : st.rows("distance_price")) out.add(Server.pick(d, "distance", "min", "max", "diff"));
			return Server.ok(out);
		}
		}
		Map<String, String> b = ApiCmp.merchant(r);
		if (b == null) return action.matches("add|list|del|deal_list|total_list") ? Server.err(8011) : null;
		switch (action) {
		case "add":
			return add(st, b, r);
		case "list": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> p : st.all("business_prize", "bid", b.get("id"))) {
				long start = State.toInt(p.get("start_time"), 0), end = State.toInt(p.get("end_time"), 0);
				int cmd = end <= Server.now() ? 3 : start > Server.now() ? 2 : 1;
				if (!"1".equals(p.get("state")) && cmd == r.i("cmd", 1)) out.add(0, info(st, p));
			}
			return Server.page(out, r, 10);
		}
		case "del": {
			Map<String, String> p = prize(st, r.s("id"));
			if (p == null || !b.get("id").equals(p.get("bid"))) return Server.err(2220);
			p.put("state", "1");
			return Server.done();
		}
		case "deal_list": {
			Map<String, String> p = prize(st, r.s("id"));
			if (p == null || !b.get("id").equals(p.get("bid"))) return Server.err(2220);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> w : st.all("user_prize", "pid", p.get("id"))) {
				Map<String, String> wu = st.byId("user", w.get("uid"));
				out.add(0, Server.obj("id", w.get("id"), "uid", w.get("uid"), "uname", wu == null ? "" : wu.get("nickname"),
						"phone", wu == null ? "" : wu.get("phone"), "deal_time", Server.date(w.get("time"))));
			}
			return Server.page(out, r, 10);
		}
		case "total_list":
			return total(st, b, r);
		}
		return null;
	}

	/** A new prize from the text fields, or with id a change to it; with img a picture (cover=1 or serial) of prize id. */
	private Object add(State st, Map<String, String> b, Req r) throws Exception {
		Map<String, String> p = r.has("id") ? prize(st, r.s("id")) : null;
		if (r.has("id") && (p == null || !b.get("id").equals(p.get("bid")))) return Server.err(2220);
		Req.Part img = r.file("img");
		if (img != null) {
			if (p == null) return Server.err(2220);
			String url = Server.saveUpload(img);
			if (r.i("cover", 0) == 1) p.put("cover", url);
			else st.insert("prize_img", "pid", p.get("id"), "serial", r.s("serial"), "url", url);
			return Server.ok(State.toInt(p.get("id"), 0));
		}
		long end = parseTime(r.s("end_time"));
		if (r.has("end_time") && end == 0) return Server.err(2228);
		if (end != 0 && end <= Server.now()) return Server.err(2226);
		if (p == null) {
			if (!r.has("title")) return Server.err(2206);
			if (r.s("title").length() > 30) return Server.err(1114);
			if (State.toDouble(r.s("odds").replace("%", ""), 0) <= 0) return Server.err(2207);
			if (r.i("distance", 0) <= 0) return Server.err(2208);
			if (end == 0) return Server.err(2228);
			if (!r.has("address")) return Server.err(2210);
			if (!r.has("info")) return Server.err(1112);
			p = st.insert("business_prize", "bid", b.get("id"), "cid", b.get("cid"), "city", b.get("city"), "start_time", String.valueOf(Server.now()),
					"join_num", "0", "win_num", "0", "use_num", "0", "state", "0", "send", "0", "img", "", "cover", "");
		}
		for (String f : new String[] { "title", "type", "price", "discount", "num", "distance", "address", "info", "send" }) {
			if (r.has(f)) p.put(f, r.s(f));
		}
		if (r.has("odds")) p.put("odds", r.s("odds").replace("%", ""));
		if (r.has("city")) p.put("city", ApiInform.cityId(st, r.s("city")));
		if (end != 0) p.put("end_time", String.valueOf(end));
		return Server.ok(State.toInt(p.get("id"), 0));
	}

	/** Takings between start_time and end_time (days): 1 purchases (of users of community xid), 2 redeemed prizes, 0 both. */
	private Object total(State st, Map<String, String> b, Req r) {
		long from = parseTime(r.s("start_time")), to = parseTime(r.s("end_time"));
		int type = r.i("type", 0);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (type != 2) {
			for (Map<String, String> s : st.all("spend", "bid", b.get("id"))) {
				Map<String, String> w = st.byId("user", s.get("uid"));
				if (!r.has("xid") || w != null && r.s("xid").equals(w.get("cid"))) rows.add(s);
			}
		}
		if (type != 1) {
			for (Map<String, String> w : st.all("user_prize", "bid", b.get("id"))) if ("1".equals(w.get("state"))) rows.add(w);
		}
		rows.removeIf(m -> {
			long t = State.toInt(when(m), 0);
			return from > 0 && t < from || to > 0 && t >= to + 86400;
		});
		rows.sort(Comparator.comparing((Map<String, String> m) -> State.toInt(when(m), 0)).reversed());
		BigDecimal sum = BigDecimal.ZERO;
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> m : rows) {
			Map<String, String> w = st.byId("user", m.get("uid"));
			BigDecimal money = new BigDecimal(State.toDouble(m.get("money"), 0) == 0 ? "0" : m.get("money").trim());
			sum = sum.add(money);
			out.add(Server.obj("uname", w == null ? "" : w.get("nickname"), "money", money.toPlainString(),
					"deal_time", Server.date(when(m))));
		}
		Map<String, Object> page = Server.page(out, r, 10);
		page.put("num", String.valueOf(rows.size()));
		page.put("money", sum.toPlainString());
		return page;
	}

	/** When a purchase was made or a prize redeemed. */
	private static String when(Map<String, String> m) {
		return m.containsKey("deal_time") ? m.get("deal_time") : m.get("time");
	}

	/** Running prizes of the city by type, keyword (kws, kwsid), area, favourites (is_visit); nearest or newest first. */
	private Object near(State st, Map<String, String> u, Req r) {
		boolean visit = r.i("is_visit", 0) == 1;
		if (visit && u == null) return Server.err(8011);
		String city = ApiInform.cityId(st, r.s("city"));
		Map<String, String> kw = st.byId("keyword", r.s("kwsid"));
		List<Object[]> found = new ArrayList<Object[]>();
		for (Map<String, String> p : st.rows("business_prize")) {
			Map<String, String> b = st.byId("business", p.get("bid"));
			Map<String, String> c = st.byId("community", p.get("cid"));
			if (b == null || "1".equals(p.get("state")) || State.toInt(p.get("start_time"), 0) > Server.now() || State.toInt(p.get("end_time"), 0) <= Server.now()) continue;
			if (!city.isEmpty() && !city.equals(p.get("city"))) continue;
			if (r.i("type", 0) > 0 && !r.s("type").equals(p.get("type"))) continue;
			if (visit && ApiInform.collect(st, u, b) == null) continue;
			String text = p.get("title") + p.get("info") + b.get("title");
			if (r.has("kws") && !text.contains(r.s("kws"))) continue;
			if (kw != null && !text.contains(kw.get("name"))) continue;
			if (r.i("areaid", 0) > 0 && (c == null || !r.s("areaid").equals(c.get("area")))) continue;
			double m = Server.dist(r.d("coord_x", 0), r.d("coord_y", 0), b);
			if (m >= 0 && State.toInt(p.get("distance"), 0) > 0 && m > State.toInt(p.get("distance"), 0)) continue;
			found.add(new Object[] { p, m });
		}
		if (r.i("new", 0) == 1) found.sort(Comparator.comparing((Object[] o) -> State.toInt(((Map<?, ?>) o[0]).get("start_time").toString(), 0)).reversed());
		else found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
		List<Object> out = new ArrayList<Object>();
		for (Object[] o : found) {
			@SuppressWarnings("unchecked")
			Map<String, String> p = (Map<String, String>) o[0];
			Map<String, Object> m = Server.pick(p, "id", "price", "discount", "title", "type", "join_num");
			double d = (Double) o[1];
			m.put("img", images(st, p).get(0));
			m.put("num", String.valueOf(left(p)));
			m.put("address", address(st, p));
			m.put("dis", d < 0 ? "-1" : Server.distText(d));
			out.add(m);
		}
		return Server.page(out, r, 10);
	}

	/** The fields of a prize that its detail and the merchant's list share. */
	static Map<String, Object> info(State st, Map<String, String> p) {
		Map<String, Object> m = Server.pick(p, "id", "title", "type", "price", "discount", "num", "win_num", "use_num", "join_num",
				"distance", "info", "send", "state", "city");
		long end = State.toInt(p.get("end_time"), 0);
		List<String> imgs = images(st, p);
		m.put("cid", p.get("bid"));
		m.put("address", address(st, p));
		m.put("odds", p.get("odds") + "%");
		m.put("days", String.valueOf(Math.max(0, (end - Server.now() + 86399) / 86400)));
		m.put("end_time", Server.date(p.get("end_time")));
		m.put("end_times", String.valueOf(end));
		m.put("now_times", String.valueOf(Server.now()));
		m.put("cover", imgs.get(0));
		m.put("img", imgs.subList(1, imgs.size()));
		m.put("thumb", imgs.subList(1, imgs.size()));
		return m;
	}

	/** The cover followed by the pictures in serial order (a seeded prize's one img is both). */
	static List<String> images(State st, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(st.all("prize_img", "pid", p.get("id")));
		rows.sort(Comparator.comparingInt(m -> State.toInt(m.get("serial"), 0)));
		List<String> out = new ArrayList<String>();
		String img = p.get("img") == null ? "" : p.get("img");
		out.add(p.get("cover") != null && !p.get("cover").isEmpty() ? p.get("cover") : img);
		for (Map<String, String> m : rows) out.add(m.get("url"));
		if (rows.isEmpty() && !img.isEmpty()) out.add(img);
		return out;
	}

	/** A prize that was not deleted. */
	static Map<String, String> prize(State st, String id) {
		Map<String, String> p = st.byId("business_prize", id);
		return p == null || "1".equals(p.get("state")) ? null : p;
	}

	static int left(Map<String, String> p) {
		return State.toInt(p.get("num"), 0) - State.toInt(p.get("win_num"), 0);
	}

	static String address(State st, Map<String, String> p) {
		Map<String, String> b = st.byId("business", p.get("bid"));
		return p.get("address") != null && !p.get("address").isEmpty() ? p.get("address") : b == null ? "" : b.get("address");
	}

	/** "2014-5-1", "2014-5-1 18:30" or "2014-5-1 9:5:00" as unix seconds (local time), 0 when not such a time. */
	static long parseTime(String s) {
		Matcher m = TIME.matcher(s.trim());
		if (!m.matches()) return 0;
		try {
			LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
					m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
					m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
			return t.atZone(ZoneId.systemDefault()).toEpochSecond();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
