// Replacement server (see Server): module "api_user" — phone registration with a verification code,
// login, profile, pictures, community, daily chances, points exchange, Wi-Fi visits, invitations (invite
// records the phone invited by SMS and answers the text the SMS ends with; invite_success_list lists them),
// neighbours of one community (my_youlin).
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiUser implements Api {
	public Object call(String action, Req r) throws Exception {
		State st = Server.state();
		Map<String, String> u = r.user();
		String phone = r.s("phone");
		switch (action) {
		case "check_phone":
			if (!phone.matches("1\\d{10}")) return Server.err(1609);
			if (st.find("user", "phone", phone) != null) return Server.err(1607);
			return Server.ok(true);
		case "phone_check":
			if (!phone.matches("1\\d{10}")) return Server.err(1609);
			if (st.find("user", "phone", phone) != null) return Server.err(1607);
			if (Server.now() - st.smsTime(phone) < 60) return Server.err(1003);
			st.newSmsCode(phone);
			return Server.ok(true);
		case "reg_phone":
			return register(st, r, phone);
		case "login": {
			Map<String, String> w = st.find("user", "phone", r.s("account"));
			if (w == null || !w.get("password").equals(r.s("password"))) return Server.err(1807);
			return Server.ok(login(w));
		}
		case "info": {
			Map<String, String> w = r.i("uid", 0) > 0 ? st.byId("user", r.s("uid")) : u;
			if (u == null && w == null) return Server.err(8011);
			if (w == null) return Server.err(1223);
			return Server.ok(info(st, w));
		}
		case "update_pic": {
			if (u == null) return Server.err(8011);
			Req.Part img = r.file("img");
			if (img == null) return Server.err(9008);
			u.put("1".equals(r.s("type")) ? "head" : "top_pic", Server.saveUpload(img));
			return Server.done();
		}
		case "join_community": {
			if (u == null) return Server.err(8011);
			Map<String, String> c = st.byId("community", r.s("cid"));
			if (c == null) return Server.err(1201);
			u.put("cid", c.get("id"));
			u.put("city", c.get("city"));
			return Server.ok(true);
		}
		case "get_change": {
			if (u == null) return Server.err(8011);
			String today = LocalDate.now().toString();
			if (today.equals(u.get("get_day"))) return Server.err(2701);
			int n = State.toInt(st.config("daily_chances"), 0);
			u.put("get_day", today);
			u.put("rock_num", String.valueOf(State.toInt(u.get("rock_num"), 0) + n));
			return Server.ok(Server.obj("rock_num", u.get("rock_num"), "get_num", n));
		}
		case "exchange": {
			if (u == null) return Server.err(8011);
			int num = r.i("num", 0), cost = num * State.toInt(st.config("score_to_lottery"), 10);
			if (num < 1 || (r.has("score") && r.i("score", -1) != cost)) return Server.err(1615);
			int score = State.toInt(u.get("score"), 0);
			if (score < cost) return Server.err(1616);
			u.put("score", String.valueOf(score - cost));
			u.put("rock_num", String.valueOf(State.toInt(u.get("rock_num"), 0) + num));
			return Server.ok(Server.obj("rock_num", u.get("rock_num"), "score", u.get("score")));
		}
		case "wifi_connect": {
			Map<String, String> w = st.byId("user", r.s("uid"));
			if (w == null) return Server.ok(false);
			st.insert("wifi_connect", "uid", w.get("id"), "time", r.has("time") ? r.s("time") : String.valueOf(Server.now()));
			return Server.ok(true);
		}
		case "invite": {
			if (u == null) return Server.err(8011);
			if (!r.s("invite").matches("1\\d{10}")) return Server.err(1609);
			st.insert("invite", "uid", u.get("id"), "phone", r.s("invite"), "name", r.s("name"), "time", String.valueOf(Server.now()));
			return Server.ok(Server.obj("invite", " 注册时邀请人填写：" + u.get("phone")));
		}
		case "my_youlin": {
			if (u == null) return Server.err(8011);
			String cid = r.has("xid") ? r.s("xid") : u.get("cid");
			Map<String, String> c = st.byId("community", cid);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> w : st.all("user", "cid", cid)) {
				if (w == u) continue;
				Map<String, Object> m = Server.pick(w, "nickname", "head", "sex", "age", "flat", "floor", "identity");
				m.put("login_time", Server.date(w.get("login_time")));
				m.put("uid", w.get("id"));
				m.put("cname", c == null ? "" : c.get("title"));
				out.add(m);
			}
			return Server.page(out, r, 10);
		}
		case "invite_success_list": {
			if (u == null) return Server.err(8011);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> w : st.all("invite", "uid", u.get("id"))) out.add(Server.obj("phone", w.get("phone")));
			for (Map<String, String> w : st.all("user", "inviter", u.get("phone"))) out.add(Server.obj("phone", w.get("phone")));
			return Server.page(out, r, 100);
		}
		}
		return null;
	}

	private Object register(State st, Req r, String phone) {
		if (!phone.matches("1\\d{10}")) return Server.err(1609);
		if (st.find("user", "phone", phone) != null) return Server.err(1607);
		String code = st.smsCode(phone);
		if (code == null || !code.equals(r.s("code"))) return Server.err(1623);
		String nick = r.s("nick_name"), pw = r.s("password");
		if (nick.isEmpty()) return Server.err(1605);
		if (nick.length() > 16) return Server.err(1621);
		if (pw.isEmpty()) return Server.err(1618);
		if (!pw.equals(r.s("password2"))) return Server.err(1610);
		if (!pw.matches("[\\x21-\\x7e]{6,12}")) return Server.err(2236);
		String inviter = r.s("re_phone");
		if (!inviter.isEmpty() && st.find("user", "phone", inviter) == null) return Server.err(1608);
		Map<String, String> c = st.byId("community", r.s("community_id"));
		Map<String, String> w = st.insert("user", "phone", phone, "password", pw, "nickname", nick, "sex", r.s("sex"),
				"truename", "", "birthday", "", "age", "", "head", "", "top_pic", "", "cid", c == null ? "" : c.get("id"),
				"city", c == null ? r.s("cityid") : c.get("city"), "score", "0", "rock_num", "0", "flat", "", "floor", "",
				"coord_x", "", "coord_y", "", "identity", "0", "inviter", inviter, "get_day", "", "imei", r.s("imei"),
				"height", "", "intrest_label", "");
		return Server.ok(login(w));
	}

	/** Gives the account a fresh login key; answers {id,loginkey}. */
	static Map<String, Object> login(Map<String, String> w) {
		w.put("loginkey", State.newKey());
		w.put("login_time", String.valueOf(Server.now()));
		return Server.obj("id", State.toInt(w.get("id"), 0), "loginkey", w.get("loginkey"));
	}

	static Map<String, Object> info(State st, Map<String, String> w) {
		Map<String, Object> m = Server.pick(w, "truename", "nickname", "head", "sex", "birthday", "top_pic", "height",
				"intrest_label", "age", "city", "flat", "floor", "rock_num", "score", "coord_x", "coord_y");
		Map<String, String> c = st.byId("community", w.get("cid"));
		Map<String, String> city = st.byId("city", w.get("city"));
		m.put("login_time", Server.date(w.get("login_time")));
		m.put("mobile", w.get("phone"));
		m.put("xid", c == null ? "" : c.get("id"));
		m.put("xiaoqu", c == null ? "" : c.get("title"));
		m.put("xq_cover", c == null ? "" : Server.IMG_HOST + c.get("cover"));
		m.put("city_name", city == null ? "" : city.get("name"));
		m.put("is_get_num", LocalDate.now().toString().equals(w.get("get_day")));
		return m;
	}
}
