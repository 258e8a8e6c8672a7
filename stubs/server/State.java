// Replacement server (see Server): in-memory tables of string rows, seeded from a line file
// "table|field=value|field=value" ('#' starts a comment, "\n" in a value is a line break,
// "now-3600" is a time relative to the start).
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
	private final static String mTag = "State";
	private final static String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private final static SecureRandom mRandom = new SecureRandom();

	private final Map<String, List<Map<String, String>>> mTables = new HashMap<String, List<Map<String, String>>>();
	/** phone -> last verification code sent, and when (unix seconds) */
	private final Map<String, String[]> mSmsCodes = new HashMap<String, String[]>();

	static State load(File seed) throws IOException {
		State st = new State();
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq > 0) row.put(parts[i].substring(0, eq), value(parts[i].substring(eq + 1)));
			}
			st.rows(parts[0]).add(row);
		}
		return st;
	}

	/** "now" or "now-3600" become unix seconds relative to the start; "\n" a line break. */
	private static String value(String v) {
		if (v.matches("now([+-]\\d+)?")) return String.valueOf(Server.now() + (v.length() > 3 ? Long.parseLong(v.substring(3).replace("+", "")) : 0));
		return v.replace("\\n", "\n");
	}

	/** The live rows of a table (created empty when absent). */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> l = mTables.get(table);
		if (l == null) mTables.put(table, l = new ArrayList<Map<String, String>>());
		return l;
	}

	public synchronized Map<String, String> find(String table, String field, String value) {
		for (Map<String, String> row : rows(table)) if (value != null && value.equals(row.get(field))) return row;
		return null;
	}

	public synchronized List<Map<String, String>> all(String table, String field, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) if (value != null && value.equals(row.get(field))) out.add(row);
		return out;
	}

	public synchronized Map<String, String> byId(String table, String id) {
		return find(table, "id", id);
	}

	/** Next free numeric id of a table. */
	public synchronized int nextId(String table) {
		int max = 0;
		for (Map<String, String> row : rows(table)) max = Math.max(max, toInt(row.get("id"), 0));
		return max + 1;
	}

	/** Adds a row from field, value pairs; an id is assigned when none is given. */
	public synchronized Map<String, String> insert(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("id", String.valueOf(nextId(table)));
		for (int i = 0; i + 1 < kv.length; i += 2) row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		rows(table).add(row);
		return row;
	}

	/** A value of the single "config" row. */
	public synchronized String config(String key) {
		List<Map<String, String>> l = rows("config");
		String v = l.isEmpty() ? null : l.get(0).get(key);
		return v == null ? "" : v;
	}

	/** The last verification code sent to a phone (also printed to stdout), or null. */
	public synchronized String smsCode(String phone) {
		String[] c = mSmsCodes.get(phone);
		return c == null ? null : c[0];
	}

	synchronized long smsTime(String phone) {
		String[] c = mSmsCodes.get(phone);
		return c == null ? 0 : Long.parseLong(c[1]);
	}

	synchronized String newSmsCode(String phone) {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mSmsCodes.put(phone, new String[] { code, String.valueOf(Server.now()) });
		System.out.println(mTag + ": verification code for " + phone + " is " + code);
		return code;
	}

	/** A fresh login key of letters and digits. */
	static String newKey() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) sb.append(KEY_CHARS.charAt(mRandom.nextInt(KEY_CHARS.length())));
		return sb.toString();
	}

	public static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double toDouble(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
