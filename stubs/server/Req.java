// Replacement server (see Server): one request's parameters (query, urlencoded or multipart body) and files.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Req {
	public static class Part {
		public String filename;
		public byte[] data;
	}

	public final Map<String, String> mParams = new HashMap<String, String>();
	public final Map<String, Part> mFiles = new HashMap<String, Part>();

	Req(HttpExchange ex) throws IOException {
		parseQuery(ex.getRequestURI().getRawQuery());
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
			} else {
				parseQuery(new String(body, StandardCharsets.ISO_8859_1));
			}
		}
	}

	public String s(String name) {
		String v = mParams.get(name);
		return v == null ? "" : v.trim();
	}

	public int i(String name, int def) {
		try {
			return Integer.parseInt(s(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double d(String name, double def) {
		try {
			return Double.parseDouble(s(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean has(String name) {
		return !s(name).isEmpty();
	}

	/** The logged-in user for the sent loginkey, or null. */
	public Map<String, String> user() {
		return has("loginkey") ? Server.state().find("user", "loginkey", s("loginkey")) : null;
	}

	public Part file(String name) {
		Part p = mFiles.get(name);
		return p == null || p.data.length == 0 ? null : p;
	}

	/** The first non-empty occurrence of a name wins (the runnable's own value before appended ones). */
	private void parseQuery(String q) {
		if (q == null) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (mParams.get(k) == null || mParams.get(k).isEmpty()) mParams.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Percent-decoding to UTF-8; raw bytes that arrived unencoded (as Latin-1 chars) are kept. */
	static String decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				bos.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				bos.write(' ');
			} else if (c < 256) {
				bos.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bos.write(b, 0, b.length);
			}
		}
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
			byte[] data = new byte[end - headEnd - 4];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (name != null) {
				if (filename != null) {
					Part p = new Part();
					p.filename = filename;
					p.data = data;
					mFiles.put(name, p);
				} else {
					mParams.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int from = head.indexOf('"', i) + 1;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
