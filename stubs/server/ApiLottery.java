// Replacement server (see Server): module "api_lottery" — official draws: list (drawn from the recorded
// numbers once ended), rock (a number; logged in it spends one chance and is recorded), record (my
// numbers), rock_submit (records a number shaken before logging in, for one chance).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ApiLottery implements Api {
	private final static Random mRandom = new Random();

	public Object call(String action, Req r) {
		State st = Server.state();
		Map<String, String> u = r.user();
		switch (action) {
		case "list": {
			List<Map<String, String>> ls = new ArrayList<Map<String, String>>(st.rows("lottery"));
			ls.sort(Comparator.comparing((Map<String, String> l) -> State.toInt(l.get("start_time"), 0)).reversed());
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> l : ls) {
				List<Map<String, String>> nums = st.all("lottery_number", "lid", l.get("id"));
				if (State.toInt(l.get("end_time"), 0) <= Server.now() && l.get("rightno").isEmpty() && !nums.isEmpty()) {
					l.put("rightno", nums.get(mRandom.nextInt(nums.size())).get("number"));
				}
				Map<String, Object> m = Server.pick(l, "id", "title", "price", "start_time", "end_time", "img", "rightno", "intro");
				m.put("num", String.valueOf(nums.stream().map(n -> n.get("uid")).distinct().count()));
				m.put("thumb", l.get("img").isEmpty() ? new ArrayList<String>() : List.of(l.get("img")));
				m.put("now", String.valueOf(Server.now()));
				out.add(m);
			}
			return Server.page(out, r, 1);
		}
		case "rock": {
			Map<String, String> l = st.byId("lottery", r.s("lid"));
			if (!r.has("lid")) return Server.err(2108);
			if (l == null) return Server.err(2299);
			if (State.toInt(l.get("end_time"), 0) <= Server.now()) return Server.err(2204);
			if (u != null && State.toInt(u.get("rock_num"), 0) < 1) return Server.err(2104);
			int issued = State.toInt(l.get("issued"), 0) + 1;
			l.put("issued", String.valueOf(issued));
			String number = String.valueOf(10000000 + issued);
			if (u == null) return Server.ok(Server.obj("number", number));
			return Server.ok(Server.obj("number", number, "rock_num", record(st, u, l, number)));
		}
		case "record": {
			if (u == null) return Server.err(8011);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> n : st.all("lottery_number", "uid", u.get("id"))) {
				if (r.s("lid").equals(n.get("lid"))) out.add(0, Server.pick(n, "number", "time"));
			}
			return Server.ok(out);
		}
		case "rock_submit": {
			if (u == null) return Server.err(8011);
			Map<String, String> l = st.byId("lottery", r.s("lid"));
			String number = r.s("number");
			if (!r.has("lid") || number.isEmpty()) return Server.err(2110);
			if (l == null) return Server.err(2299);
			if (State.toInt(l.get("end_time"), 0) <= Server.now()) return Server.err(2204);
			int n = State.toInt(number, 0) - 10000000;
			if (n < 1 || n > State.toInt(l.get("issued"), 0)) return Server.err(2102);
			for (Map<String, String> m : st.all("lottery_number", "lid", l.get("id"))) if (number.equals(m.get("number"))) return Server.err(2102);
			if (State.toInt(u.get("rock_num"), 0) < 1) return Server.err(2104);
			return Server.ok(Server.obj("rock_num", record(st, u, l, number)));
		}
		}
		return null;
	}

	/** Spends one of the user's chances on the number; answers the chances left. */
	private static int record(State st, Map<String, String> u, Map<String, String> l, String number) {
		int left = State.toInt(u.get("rock_num"), 0) - 1;
		u.put("rock_num", String.valueOf(left));
		st.insert("lottery_number", "lid", l.get("id"), "uid", u.get("id"), "number", number, "time", String.valueOf(Server.now()));
		return left;
	}
}
