// Replacement server (see Server): module "api_feedback" — add (text up to 155 characters, optional photo).
package server;

import java.util.Map;

public class ApiFeedback implements Api {
	public Object call(String action, Req r) throws Exception {
		if (!action.equals("add")) return null;
		String content = r.s("content");
		if (content.isEmpty() || content.length() > 155) return Server.err(1013);
		Req.Part img = r.file("img");
		Map<String, String> u = r.user();
		Server.state().insert("feedback", "uid", u == null ? "" : u.get("id"), "type", r.s("type"), "content", content,
				"linkman", r.s("linkman"), "linkphone", r.s("linkphone"), "xid", r.s("xid"), "coord_x", r.s("coord_x"),
				"coord_y", r.s("coord_y"), "img", img == null ? "" : Server.saveUpload(img), "time", String.valueOf(Server.now()));
		return Server.done();
	}
}
