// Replacement server for the app's HTTP API (api.php?h=module/action) on 127.0.0.1, in-memory state
// seeded from stubs/server/seed.txt; uploads are stored under target/server-uploads and served back.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Server {
	private final static String mTag = "Server";
	public final static String SEED = "stubs/server/seed.txt";
	public final static String UPLOAD_DIR = "target/server-uploads";
	public final static String IMG_HOST = "http://img.example";

	/** module name (the part of h= before the slash), or a whole h= value, -> its handler */
	private final static Map<String, Api> mModules = new HashMap<String, Api>();
	static {
		mModules.put("api", new ApiConfig());
		mModules.put("api_version", new ApiVersion());
		mModules.put("api_city", new ApiCity());
		mModules.put("api_community", new ApiCommunity());
		mModules.put("api_notice", new ApiNotice());
		mModules.put("api_message", new ApiMessage());
		mModules.put("api_linli", new ApiLinli());
		mModules.put("api_dynamic", new ApiDynamic());
		mModules.put("api_user", new ApiUser());
		mModules.put("api_user_prize", new ApiUserPrize());
		mModules.put("api_feedback", new ApiFeedback());
		mModules.put("api_album", new ApiAlbum());
		mModules.put("api_inform", new ApiInform());
		mModules.put("api_linkman", new ApiLinkman());
		mModules.put("api_product", new ApiProduct());
		mModules.put("api_user/near_list", new ApiNearPeople());
		mModules.put("api_advert", new ApiAdvert());
		mModules.put("api_business_prize", new ApiBusinessPrize());
		mModules.put("api_lottery", new ApiLottery());
		mModules.put("api_cmp", new ApiCmp());
	}

	private final static AtomicInteger mUploads = new AtomicInteger();
	private static HttpServer mServer;
	private static State mState;

	/** Starts on a free 127.0.0.1 port with fresh state from the seed file; returns the port. */
	public static synchronized int start() throws IOException {
		if (mServer != null) return mServer.getAddress().getPort();
		mState = State.load(new File(SEED));
		new File(UPLOAD_DIR).mkdirs();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", Server::handle);
		mServer.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		}));
		mServer.start();
		return mServer.getAddress().getPort();
	}

	/** The live state, for tests to read or seed. */
	public static State state() {
		return mState;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null) path = "/";
			if (path.startsWith("/upload/")) {
				File f = new File(UPLOAD_DIR, new File(path.substring(8)).getName());
				if (f.isFile()) send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
				else send(ex, 404, "text/plain", new byte[0]);
			} else if (path.startsWith("/static/")) {
				send(ex, 200, "image/png", placeholder(path));
			} else if (path.startsWith("/download/")) {
				send(ex, 200, "application/vnd.android.package-archive", updatePackage(path));
			} else if (path.equals("/check")) {
				send(ex, 200, "text/html; charset=utf-8", portal(new Req(ex).s("gateway")).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("api.php")) {
				Req r = new Req(ex);
				send(ex, 200, "application/json; charset=utf-8", Json.write(call(r)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Throwable e) {
			System.out.println(mTag + ": " + e);
			send(ex, 200, "application/json", "{\"code\":4444}".getBytes(StandardCharsets.UTF_8));
		}
	}

	static Object call(Req r) throws Exception {
		String h = r.s("h");
		int slash = h.indexOf('/');
		Api api = slash < 0 ? null : mModules.getOrDefault(h, mModules.get(h.substring(0, slash)));
		Object out;
		synchronized (mState) {
			out = api == null ? null : api.call(h.substring(slash + 1), r);
		}
		System.out.println(mTag + ": " + h + " -> " + (out == null ? "unknown" : "ok"));
		return out == null ? err(4444) : out;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	/** A small solid PNG whose colour follows the path, for seeded pictures. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xffffff;
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	/** The update package named by the version row: an unsigned archive, so no install follows. */
	private static byte[] updatePackage(String path) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		zos.putNextEntry(new ZipEntry("README"));
		zos.write(("update " + path).getBytes(StandardCharsets.UTF_8));
		zos.closeEntry();
		zos.close();
		return bos.toByteArray();
	}

	/** The Wi-Fi portal's answer for a gateway: a community hotspot's page links to the portal's sign-in. */
	private static String portal(String gateway) {
		Map<String, String> w = mState.find("wifi", "gateway", gateway);
		if (w == null) return "<html><body>no portal</body></html>";
		return "<html><body><a href=\"http://auth.portal.example/login?gateway=" + gateway + "&cid=" + w.get("cid") + "\">" + w.get("name") + "</a></body></html>";
	}

	/** Stores an uploaded file and returns the URL it is served back at. */
	static String saveUpload(Req.Part part) throws IOException {
		String ext = part.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		String name = "u" + mUploads.incrementAndGet() + "_" + System.currentTimeMillis() + ext;
		Files.write(new File(UPLOAD_DIR, name).toPath(), part.data);
		return IMG_HOST + "/upload/" + name;
	}

	// ---- replies ----

	static Map<String, Object> err(int code) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		return m;
	}

	/** A write with nothing to return. */
	static Map<String, Object> done() {
		return err(0);
	}

	/** Success carrying data in list (an empty list or false reads as "no data"). */
	static Map<String, Object> ok(Object list) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("list", list);
		return m;
	}

	/** One page of items (page and pagesize from the request) with page_count. */
	static Map<String, Object> page(List<?> items, Req r, int defSize) {
		int size = Math.max(1, r.i("pagesize", defSize));
		int page = Math.max(1, r.i("page", 1));
		int from = Math.min(items.size(), (page - 1) * size);
		Map<String, Object> m = ok(new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + size))));
		m.put("page_count", (items.size() + size - 1) / size);
		return m;
	}

	/** Ordered map from key, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The named fields of a row, absent ones as "". */
	static Map<String, Object> pick(Map<String, String> row, String... fields) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : fields) m.put(f, row.get(f) == null ? "" : row.get(f));
		return m;
	}

	/** The server's clock: unix seconds. */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Unix seconds as the app's screens show a time, "2014-05-01 18:30"; "" when unset. */
	static String date(String secs) {
		long s = State.toInt(secs, 0);
		return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s * 1000));
	}

	/** Metres from the longitude/latitude point to the row's coord_x/coord_y; -1 when either is unknown. */
	static double dist(double x1, double y1, Map<String, String> row) {
		double x2 = row == null ? 0 : State.toDouble(row.get("coord_x"), 0), y2 = row == null ? 0 : State.toDouble(row.get("coord_y"), 0);
		if (x1 == 0 || y1 == 0 || x2 == 0 || y2 == 0) return -1;
		double r = Math.PI / 180, a = Math.sin((y2 - y1) * r / 2), b = Math.sin((x2 - x1) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(y1 * r) * Math.cos(y2 * r) * b * b));
	}

	/** "350m" or "1.2km". */
	static String distText(double m) {
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}
}
