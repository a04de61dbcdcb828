/*
 * Stand-in for the app's back-end server (the /tm/device/*.do calls, the /tm/app APK, course packages,
 * images and resource files), which can't be had here. A plain JDK HTTPS server on 127.0.0.1, ports
 * 443 and 8080, routing by path whatever the host. Its data is loaded from data.json beside it and held
 * in memory; each reply is computed from that data and from what the app sends. Files are served from
 * files/ (GET or POST, Range answered with 206); a course's package lives in files/course/<package>/
 * and a missing "<x>.zip" is zipped in memory from the folder "<x>". Sign-in is a plain stand-in: the
 * app's DES key is empty in this tree, so the password arrives empty; the user is looked up by name and
 * nothing is decrypted.
 * Strings "@-Nd" / "@+Nd" in data.json are dates N days before/after the load time.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	static final String KEYSTORE = "target/stub-server.p12";
	static final char[] PASS = "changeit".toCharArray();
	static final int[] PORTS = {443, 8080};
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final int COMMENT_PAGE = 10;

	private static final Object LOCK = new Object();
	private static final List<HttpsServer> servers = new ArrayList<>();
	private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private static Map<String, Object> db;
	private static final Map<String, Long> issued = new HashMap<>();
	private static boolean log = Boolean.getBoolean("stubserver.log");

	private StubServer() {
	}

	static File dir() {
		return new File(System.getProperty("stubserver.dir", "stubs/server"));
	}

	public static synchronized void start() {
		if (!servers.isEmpty()) return;
		try {
			reset();
			File ks = new File(KEYSTORE);
			if (!ks.exists()) makeKeyStore(ks);
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, PASS);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, PASS);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			for (int port : PORTS) {
				HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				s.setHttpsConfigurator(new HttpsConfigurator(ssl));
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver-" + port);
					t.setDaemon(true);
					return t;
				}));
				s.createContext("/", StubServer::handle);
				s.start();
				servers.add(s);
			}
		} catch (Exception e) {
			for (HttpsServer s : servers) s.stop(0);
			servers.clear();
			throw new IllegalStateException("stub server failed to start: " + e, e);
		}
	}

	/** Reloads data.json and drops everything uploaded since. */
	@SuppressWarnings("unchecked")
	public static void reset() {
		try {
			String text = new String(Files.readAllBytes(new File(dir(), "data.json").toPath()), StandardCharsets.UTF_8);
			Map<String, Object> data = (Map<String, Object>) resolveDates(Json.parse(text), LocalDateTime.now());
			synchronized (LOCK) {
				db = data;
				uploads.clear();
				issued.clear();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("cannot read " + new File(dir(), "data.json"), e);
		}
	}

	public static void main(String[] args) throws Exception {
		log = true;
		start();
		System.out.println("stub server on https://127.0.0.1:443 and :8080, data from " + dir());
		new CountDownLatch(1).await();
	}

	/** keytool -genkeypair into a temporary file, moved into place only if the key store is still missing. */
	private static void makeKeyStore(File ks) throws Exception {
		StringBuilder san = new StringBuilder();
		for (String line : Files.readAllLines(new File(dir(), "hosts").toPath())) {
			if (line.startsWith("#")) continue;
			String[] f = line.trim().split("\\s+");
			for (int i = 1; i < f.length; i++) san.append("dns:").append(f[i]).append(',');
		}
		san.append("ip:127.0.0.1");
		File parent = ks.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		File tmp = new File(parent, "stub-server-" + ProcessHandle.current().pid() + ".p12.tmp");
		tmp.delete();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", tmp.getPath(), "-storetype", "PKCS12",
				"-storepass", "changeit", "-keypass", "changeit", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=stub server", "-ext", "SAN=" + san).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
		if (!ks.exists()) {
			try {
				Files.move(tmp.toPath(), ks.toPath(), StandardCopyOption.ATOMIC_MOVE);
			} catch (java.nio.file.FileAlreadyExistsException e) {
				// another process made it first
			}
		}
		tmp.delete();
	}

	@SuppressWarnings("unchecked")
	private static Object resolveDates(Object v, LocalDateTime now) {
		if (v instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) e.setValue(resolveDates(e.getValue(), now));
		} else if (v instanceof List) {
			List<Object> l = (List<Object>) v;
			for (int i = 0; i < l.size(); i++) l.set(i, resolveDates(l.get(i), now));
		} else if (v instanceof String) {
			Matcher m = Pattern.compile("@([+-])(\\d+)d").matcher((String) v);
			if (m.matches()) {
				long days = Long.parseLong(m.group(2));
				return (m.group(1).equals("+") ? now.plusDays(days) : now.minusDays(days)).format(TIME);
			}
		}
		return v;
	}

	// ---------------------------------------------------------------- HTTP plumbing

	static final class Req {
		String method, path;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		Headers headers;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	static final class Resp {
		int code = 200;
		String type;
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Resp(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static Resp json(Object o) {
		return new Resp("application/json;charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
	}

	static Resp text(Object o) {
		return new Resp("text/plain;charset=UTF-8", String.valueOf(o).getBytes(StandardCharsets.UTF_8));
	}

	static Resp html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
				+ esc(title) + "</h2>" + body + "</body></html>";
		return new Resp("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static Resp status(int code, String msg) {
		Resp r = text(msg);
		r.code = code;
		return r;
	}

	private static void handle(HttpExchange ex) {
		try {
			Req q = new Req();
			q.method = ex.getRequestMethod();
			q.path = ex.getRequestURI().getPath();
			q.headers = ex.getRequestHeaders();
			parseForm(ex.getRequestURI().getRawQuery(), q.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = q.headers.getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) parseMultipart(body, ct, q);
			else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), q.p);
			Resp r;
			try {
				r = route(q);
			} catch (RuntimeException e) {
				e.printStackTrace();
				r = status(500, "error: " + e);
			}
			Headers h = ex.getResponseHeaders();
			h.set("Content-Type", r.type);
			for (Map.Entry<String, String> e : r.headers.entrySet()) h.set(e.getKey(), e.getValue());
			boolean head = q.method.equalsIgnoreCase("HEAD");
			ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
			if (!head && r.body.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(r.body);
				}
			}
			if (log) System.out.println(q.method + " " + ex.getRequestURI() + " " + q.p.keySet() + " -> " + r.code + " " + r.body.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void parseMultipart(byte[] body, String ct, Req q) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!m.find()) return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (head.contains("filename=")) q.files.put(name.group(1), data);
				else q.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static Resp route(Req q) throws java.io.IOException {
		String path = q.path;
		if (path.startsWith("/tm/device/") && path.endsWith(".do")) {
			synchronized (LOCK) {
				return api(path.substring("/tm/device/".length()), q);
			}
		}
		if (path.equals("/zwy/sso")) {
			synchronized (LOCK) {
				Map<String, Object> u = find("users", "uuid", q.get("ticket"));
				return u == null ? html("中国干部网络学院", "<p>登录凭据无效</p>")
						: html("中国干部网络学院", "<p>欢迎，" + esc(s(u.get("realname"))) + "</p>");
			}
		}
		return file(q);
	}

	// ---------------------------------------------------------------- data helpers

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		Object v = db.get(key);
		if (v == null) {
			v = new ArrayList<>();
			db.put(key, v);
		}
		return (List<Map<String, Object>>) v;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object v) {
		return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> arr(Object v) {
		return v instanceof List ? (List<Object>) v : new ArrayList<>();
	}

	static String s(Object o) {
		if (o == null) return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return Long.toString(((Double) o).longValue());
		return o.toString();
	}

	static long n(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return Long.parseLong(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double d(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, Object> find(String coll, String key, String value) {
		for (Map<String, Object> m : list(coll)) if (s(m.get(key)).equals(value)) return m;
		return null;
	}

	static List<Map<String, Object>> where(String coll, Predicate<Map<String, Object>> f) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : list(coll)) if (f.test(m)) out.add(m);
		return out;
	}

	/** A new id: above every id in the list and every id handed out since the last reset (none is reused). */
	static long nextId(String coll) {
		long max = issued.getOrDefault(coll, 0L);
		for (Map<String, Object> m : list(coll)) max = Math.max(max, n(m.get("id")));
		issued.put(coll, max + 1);
		return max + 1;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static boolean containsId(Object list, Object id) {
		for (Object o : arr(list)) if (s(o).equals(s(id))) return true;
		return false;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static Map<String, Object> user(String id) {
		return find("users", "id", id);
	}

	static Map<String, Object> userCourse(String userId, Object courseId) {
		for (Map<String, Object> uc : list("user_courses"))
			if (s(uc.get("user_id")).equals(userId) && s(uc.get("course_id")).equals(s(courseId))) return uc;
		return null;
	}

	static long electiveCount(Object courseId) {
		return where("user_courses", uc -> s(uc.get("course_id")).equals(s(courseId))).size();
	}

	static boolean inCategory(Map<String, Object> c, Object subjectId) {
		for (String id : s(c.get("category")).split(",")) if (id.trim().equals(s(subjectId))) return true;
		return false;
	}

	static List<Map<String, Object>> liveCourses(Predicate<Map<String, Object>> f) {
		return where("courses", c -> n(c.get("deleted")) == 0 && f.test(c));
	}

	// ---------------------------------------------------------------- JSON views of the entities

	static Map<String, Object> courseJson(Map<String, Object> c, String userId) {
		Map<String, Object> t = find("teachers", "id", s(c.get("teacher_id")));
		if (t == null) t = new LinkedHashMap<>();
		List<Map<String, Object>> cs = where("comments", m -> s(m.get("course_id")).equals(s(c.get("id"))));
		double sum = 0;
		for (Map<String, Object> m : cs) sum += d(m.get("score"));
		Map<String, Object> uc = userCourse(userId, c.get("id"));
		Map<String, Object> o = obj("id", n(c.get("id")), "course_no", s(c.get("course_no")),
				"course_name", s(c.get("course_name")), "course_introduction", s(c.get("course_introduction")),
				"category", s(c.get("category")), "logo1", s(c.get("logo1")), "logo2", s(c.get("logo2")),
				"course_type", n(c.get("course_type")), "courseware_type", n(c.get("courseware_type")),
				"lecturer", s(t.get("teacher_name")), "lecturer_avatar", s(t.get("avatar")),
				"lecturer_introduction", s(t.get("introduction")), "elective_count", electiveCount(c.get("id")),
				"comment_score", cs.isEmpty() ? 0.0 : round1(sum / cs.size()), "comment_count", (long) cs.size(),
				"period", n(c.get("period")), "credit", d(c.get("credit")), "is_test", n(c.get("is_test")),
				"create_time", s(c.get("create_time")), "deleted", n(c.get("deleted")), "sn", 0L,
				"definition", n(c.get("definition")), "course_url", s(db.get("course_url")),
				"assess_url", "https://www.training-portal.example/tm/device/evaluation.do?course_id=" + s(c.get("id")),
				"status", uc == null ? 0L : n(uc.get("status")), "assess_status", n(c.get("assess_status")),
				"assess_message", s(c.get("assess_message")));
		return o;
	}

	static Map<String, Object> userCourseJson(Map<String, Object> uc) {
		Map<String, Object> c = find("courses", "id", s(uc.get("course_id")));
		Map<String, Object> o = courseJson(c == null ? obj("id", uc.get("course_id")) : c, s(uc.get("user_id")));
		o.remove("id");
		Map<String, Object> a = find("assigns", "id", s(uc.get("assign_id")));
		Map<String, Object> cl = find("classes", "id", s(uc.get("class_id")));
		Map<String, Object> r = obj("id", n(uc.get("id")), "course_id", n(uc.get("course_id")));
		r.putAll(o);
		r.put("status", n(uc.get("status")));
		r.put("complete_year", s(uc.get("complete_year")));
		r.put("elective_time", s(uc.get("elective_time")));
		r.put("assign_id", n(uc.get("assign_id")));
		r.put("assign_name", a == null ? "" : s(a.get("name")));
		r.put("class_id", n(uc.get("class_id")));
		r.put("class_name", cl == null ? "" : s(cl.get("class_name")));
		r.put("progress", d(uc.get("progress")));
		return r;
	}

	static Map<String, Object> courseBean(List<Map<String, Object>> courses, String userId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : courses) out.add(courseJson(c, userId));
		return obj("status", 1L, "course", out);
	}

	static Map<String, Object> subjectJson(Map<String, Object> sub) {
		long period = 0;
		List<Map<String, Object>> cs = liveCourses(c -> inCategory(c, sub.get("id")));
		for (Map<String, Object> c : cs) period += n(c.get("period"));
		return obj("id", n(sub.get("id")), "name", s(sub.get("name")), "logo1", s(sub.get("logo1")),
				"logo2", s(sub.get("logo2")), "course_count", (long) cs.size(), "total_period", period,
				"create_time", s(sub.get("create_time")), "type", n(sub.get("type")));
	}

	static Map<String, Object> subjectBean(String categoryId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> sub : where("subjects", m -> s(m.get("category_id")).equals(categoryId))) out.add(subjectJson(sub));
		return obj("status", 1L, "subject", out);
	}

	static Map<String, Object> teacherJson(Map<String, Object> t) {
		long period = 0;
		List<Map<String, Object>> cs = liveCourses(c -> s(c.get("teacher_id")).equals(s(t.get("id"))));
		for (Map<String, Object> c : cs) period += n(c.get("period"));
		return obj("id", n(t.get("id")), "teacher_name", s(t.get("teacher_name")),
				"duty_title_short", s(t.get("duty_title_short")), "avatar", s(t.get("avatar")),
				"total_course", (long) cs.size(), "total_period", period, "teacher_type", s(t.get("teacher_type")));
	}

	static Map<String, Object> member(String coll, String key, Object groupId, String userId) {
		for (Map<String, Object> m : list(coll))
			if (s(m.get(key)).equals(s(groupId)) && s(m.get("user_id")).equals(userId)) return m;
		return null;
	}

	static Map<String, Object> classJson(Map<String, Object> c, String userId) {
		Map<String, Object> m = member("class_members", "class_id", c.get("id"), userId);
		return obj("id", n(c.get("id")), "class_name", s(c.get("class_name")), "training_type", s(c.get("training_type")),
				"start", day(c.get("start")), "end", day(c.get("end")), "introduction", s(c.get("introduction")),
				"class_exam", n(c.get("class_exam")), "sign_open", n(c.get("sign_open")), "sign_limit", n(c.get("sign_limit")),
				"sign_verify", m == null ? 0L : n(m.get("sign_verify")), "status", m == null ? 0L : n(m.get("status")),
				"class_status", n(c.get("class_status")), "message", s(c.get("message")));
	}

	static String day(Object t) {
		String v = s(t);
		return v.length() >= 10 ? v.substring(0, 10) : v;
	}

	static Map<String, Object> classList(String key, Predicate<Map<String, Object>> f, String userId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : where("classes", f)) out.add(classJson(c, userId));
		return obj("status", 1L, key, out);
	}

	static Map<String, Object> userJson(Map<String, Object> u) {
		return obj("user_id", n(u.get("id")), "realname", s(u.get("realname")), "introduction", s(u.get("introduction")),
				"avatar", s(u.get("avatar")), "sex", s(u.get("sex")), "folk", s(u.get("folk")), "email", s(u.get("email")),
				"mobile", s(u.get("mobile")));
	}

	static Map<String, Object> usersOf(String coll, String key, String groupId, Predicate<Map<String, Object>> f) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> m : list(coll)) {
			if (!s(m.get(key)).equals(groupId) || !f.test(m)) continue;
			Map<String, Object> u = user(s(m.get("user_id")));
			if (u != null) out.add(userJson(u));
		}
		return obj("status", 1L, "users", out);
	}

	static Map<String, Object> chats(String relation, long afterId) {
		List<Object> out = new ArrayList<>(), deleted = new ArrayList<>();
		List<Map<String, Object>> rows = where("chats", m -> s(m.get("relation")).equals(relation));
		rows.sort(Comparator.comparingLong(m -> n(m.get("id"))));
		for (Map<String, Object> m : rows) {
			if (Boolean.TRUE.equals(m.get("deleted"))) {
				deleted.add(n(m.get("id")));
			} else if (n(m.get("id")) > afterId) {
				Map<String, Object> u = user(s(m.get("user_id")));
				out.add(obj("id", n(m.get("id")), "user_id", n(m.get("user_id")), "realname", u == null ? "" : s(u.get("realname")),
						"content", s(m.get("content")), "create_time", s(m.get("create_time")), "avatar", u == null ? "" : s(u.get("avatar"))));
			}
		}
		return obj("status", 1L, "chat", out, "delete_chat", deleted);
	}

	static long zanCount(Object photoId) {
		return where("photo_likes", m -> s(m.get("photo_id")).equals(s(photoId))).size();
	}

	static Map<String, Object> commentJson(Map<String, Object> m) {
		Map<String, Object> u = user(s(m.get("user_id")));
		return obj("id", n(m.get("id")), "realname", u == null ? "" : s(u.get("realname")), "create_time", s(m.get("create_time")),
				"comment", s(m.get("comment")), "avatar", u == null ? "" : s(u.get("avatar")), "score", d(m.get("score")));
	}

	// ---------------------------------------------------------------- the /tm/device/*.do calls

	private static Resp api(String name, Req q) {
		String uid = q.get("user_id");
		Map<String, Object> me = user(uid);
		switch (name) {
			// ---- login / user
			case "login.do": {
				Map<String, Object> u = find("users", "username", q.get("username").trim());
				if (u == null) return json(obj("status", 0L, "message", "用户名或密码错误"));
				return json(obj("status", 1L, "message", "登录成功", "system_uuid", s(db.get("system_uuid")),
						"is_class_teacher", s(u.get("is_class_teacher")),
						"user", obj("id", n(u.get("id")), "uuid", s(u.get("uuid")), "status", n(u.get("status")),
								"realname", s(u.get("realname")), "avatar", s(u.get("avatar")))));
			}
			case "user_status.do":
				return text(me == null ? 0 : n(me.get("status")));
			case "change_password.do":
				if (me == null || !s(me.get("password")).equals(q.get("old_password"))) return text("0");
				me.put("password", q.get("new_password"));
				return text("1");
			case "reset_password.do": {
				Map<String, Object> u = find("users", "username", q.get("login_name").trim());
				if (u == null || !s(u.get("realname")).equals(q.get("user_name").trim())) return text("0");
				u.put("password", s(db.get("default_password")));
				return text("1");
			}
			case "reset_password!baseInfo.do": {
				Map<String, Object> o = map(db.get("options"));
				return json(obj("status", 1L, "message", "", "nation", arr(o.get("nation")), "zzmm", arr(o.get("zzmm")),
						"position_class", arr(o.get("position_class"))));
			}
			case "reset_password!checkUserInfo.do": {
				Map<String, Object> u = me != null ? me : find("users", "username", q.get("username"));
				boolean ok = u != null;
				for (String k : new String[] {"username", "realname", "nation", "zzmm", "position_class"})
					ok = ok && s(u.get(k)).equals(q.get(k).trim());
				return json(ok ? obj("status", 1L, "message", "信息验证通过")
						: obj("status", 0L, "message", "填写的信息与档案不符"));
			}
			case "upload_avatar.do": {
				byte[] img = q.files.get("image");
				if (me == null || img == null || img.length == 0) return json(obj("status", 0L));
				String path = "/avatar/" + s(me.get("id")) + "_" + System.currentTimeMillis() + ".jpg";
				uploads.put(path, img);
				me.put("avatar", path);
				return json(obj("status", 1L, "avatar", path));
			}
			// ---- catalogue
			case "category.do": {
				List<Object> cats = new ArrayList<>();
				for (Map<String, Object> c : list("categories")) cats.add(obj("id", n(c.get("id")), "name", s(c.get("name"))));
				return json(obj("status", 1L, "category_group", List.of(obj("category", cats))));
			}
			case "subject.do":
				return json(subjectBean(q.get("category_id")));
			case "subject!microcourse.do":
				return json(subjectBean("0"));
			case "recommend.do":
				return json(recommend(uid));
			case "recommend!subject.do": {
				Map<String, Object> c = find("categories", "id", q.get("category_id"));
				Map<String, Object> cat = obj("id", n(q.get("category_id")), "name", c == null ? "" : s(c.get("name")));
				cat.put("subject", subjectBean(q.get("category_id")).get("subject"));
				return json(obj("status", c == null ? 0L : 1L, "category", cat));
			}
			case "teacher.do": {
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> t : list("teachers")) out.add(teacherJson(t));
				return json(obj("status", 1L, "teacher", out));
			}
			case "teacher!course.do":
				return json(courseBean(liveCourses(c -> s(c.get("teacher_id")).equals(q.get("teacher_id"))), uid));
			case "channel!newCourse.do": {
				String date = q.get("date");
				LocalDateTime from = LocalDateTime.now().minusDays(n(date));
				String since = from.format(TIME);
				List<Map<String, Object>> cs = liveCourses(c -> q.get("type").equals("2") ? s(c.get("create_time")).startsWith(date)
						: s(c.get("create_time")).compareTo(since) >= 0);
				cs.sort(Comparator.comparing((Map<String, Object> c) -> s(c.get("create_time"))).reversed());
				return json(courseBean(cs, uid));
			}
			case "channel!hot.do": {
				List<Map<String, Object>> cs = liveCourses(c -> true);
				cs.sort(Comparator.comparingLong((Map<String, Object> c) -> electiveCount(c.get("id"))).reversed());
				return json(courseBean(cs, uid));
			}
			case "channel!course.do":
				return json(channel(q.get("channel_id"), uid));
			case "course!list.do":
				return json(courseBean(liveCourses(c -> inCategory(c, q.get("subject_id"))), uid));
			case "search.do": {
				String k = q.get("keyword").trim().toLowerCase();
				return json(courseBean(liveCourses(c -> {
					Map<String, Object> cj = courseJson(c, uid);
					return (s(cj.get("course_name")) + "\n" + s(cj.get("lecturer")) + "\n" + s(cj.get("course_introduction")))
							.toLowerCase().contains(k);
				}), uid));
			}
			case "course.do": {
				Map<String, Object> c = find("courses", "id", q.get("course_id"));
				if (c == null) return json(obj("status", 0L, "course", new ArrayList<>()));
				return json(courseBean(List.of(c), uid));
			}
			// ---- enrolment
			case "user_course!all.do":
			case "user_course.do": {
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> uc : where("user_courses", m -> s(m.get("user_id")).equals(uid))) out.add(userCourseJson(uc));
				return json(obj("status", me == null ? 0L : 1L, "user_course", out));
			}
			case "course!assign.do": {
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> a : where("assigns", m -> containsId(m.get("user_ids"), uid))) {
					for (Object cid : arr(a.get("course_ids"))) {
						Map<String, Object> c = find("courses", "id", s(cid));
						if (c == null || n(c.get("deleted")) != 0 || userCourse(uid, cid) != null) continue;
						Map<String, Object> cj = courseJson(c, uid);
						cj.put("assign_id", n(a.get("id")));
						cj.put("assign_name", s(a.get("name")));
						out.add(cj);
					}
				}
				return json(obj("status", 1L, "course", out));
			}
			case "course!elective.do": {
				Map<String, Object> c = find("courses", "id", q.get("course_id"));
				if (me == null || c == null) return json(obj("status", 0L, "message", "课程不存在", "elective_count", 0L));
				// One elective record per course and assignment: the app keeps an assigned and an elective record apart.
				Map<String, Object> uc = null;
				for (Map<String, Object> x : where("user_courses", m -> s(m.get("user_id")).equals(uid)
						&& s(m.get("course_id")).equals(s(c.get("id"))) && n(m.get("assign_id")) == n(q.get("assign_id"))
						&& n(m.get("class_id")) == 0)) uc = x;
				if (uc != null) return json(obj("status", 0L, "message", "已选过该课程",
						"elective_count", electiveCount(c.get("id")), "user_course_id", n(uc.get("id"))));
				uc = obj("id", nextId("user_courses"), "user_id", n(uid), "course_id", n(c.get("id")),
						"assign_id", n(q.get("assign_id")), "class_id", 0L, "status", 0L, "progress", 0.0,
						"elective_time", now(), "complete_year", "");
				list("user_courses").add(uc);
				return json(obj("status", 1L, "message", "选课成功", "elective_count", electiveCount(c.get("id")),
						"user_course_id", n(uc.get("id"))));
			}
			case "course!unelective.do": {
				Map<String, Object> uc = !q.get("user_course_id").isEmpty() ? find("user_courses", "id", q.get("user_course_id"))
						: userCourse(uid, q.get("course_id"));
				if (uc == null) return json(obj("status", 0L, "message", "未找到选课记录",
						"elective_count", electiveCount(q.get("course_id"))));
				list("user_courses").remove(uc);
				list("sco_progress").removeIf(m -> s(m.get("user_course_id")).equals(s(uc.get("id"))));
				return json(obj("status", 1L, "message", "退选成功", "elective_count", electiveCount(uc.get("course_id"))));
			}
			// ---- classes
			case "teacher_class.do":
				return json(classList("user_class", c -> containsId(c.get("teacher_ids"), uid), uid));
			case "user_class.do":
				return json(classList("user_class", c -> {
					Map<String, Object> m = member("class_members", "class_id", c.get("id"), uid);
					return m != null && n(m.get("status")) == 1;
				}, uid));
			case "clazz.do":
				return json(classList("class", c -> true, uid));
			case "clazz!sign.do": {
				Map<String, Object> c = find("classes", "id", q.get("class_id"));
				if (me == null || c == null || n(c.get("sign_open")) != 1
						|| member("class_members", "class_id", c.get("id"), uid) != null) return text("-1");
				long taken = where("class_members", m -> s(m.get("class_id")).equals(s(c.get("id")))).size();
				if (n(c.get("sign_limit")) > 0 && taken >= n(c.get("sign_limit"))) return text("-1");
				list("class_members").add(obj("class_id", n(c.get("id")), "user_id", n(uid), "status", 0L, "sign_verify", 1L));
				return text("1");
			}
			case "clazz_unit!list.do": {
				List<Map<String, Object>> units = where("units", m -> s(m.get("class_id")).equals(q.get("class_id")));
				units.sort(Comparator.comparingLong(m -> n(m.get("unit_order"))));
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> u : units)
					out.add(obj("id", n(u.get("id")), "class_id", n(u.get("class_id")), "unit_order", n(u.get("unit_order")),
							"unit_name", s(u.get("unit_name")), "exam_url", s(u.get("exam_url")),
							"is_available", n(u.get("is_available")), "available_message", s(u.get("available_message")),
							"thesis_status", n(u.get("thesis_status")), "exam_status", n(u.get("exam_status")),
							"thesis_message", s(u.get("thesis_message"))));
				return json(obj("status", 1L, "message", "", "clazzUnit", out));
			}
			case "clazz_unit!clazzUnitCourse.do":
				return json(classCourses(q.get("class_id"), q.get("unit_id"), uid));
			case "clazz!course.do":
				return json(classCourses(q.get("class_id"), null, uid));
			case "clazz!user.do":
				return json(usersOf("class_members", "class_id", q.get("class_id"), m -> n(m.get("status")) == 1));
			case "clazz!schedule.do": {
				List<Map<String, Object>> days = where("schedule", m -> s(m.get("class_id")).equals(q.get("class_id")));
				days.sort(Comparator.comparingLong(m -> n(m.get("sort"))));
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> dd : days) {
					String t = s(dd.get("course_date"));
					String date = t.length() >= 10 ? t.substring(0, 4) + "年" + t.substring(5, 7) + "月" + t.substring(8, 10) + "日" : t;
					out.add(obj("course_date", date, "sort", n(dd.get("sort")), "detail", arr(dd.get("detail"))));
				}
				return json(obj("status", out.isEmpty() ? 0L : 1L, "course", out));
			}
			case "clazz_notice.do": {
				List<Object> out = new ArrayList<>();
				List<Map<String, Object>> rows = where("class_notices", m -> s(m.get("class_id")).equals(q.get("class_id")));
				rows.sort(Comparator.comparing((Map<String, Object> m) -> s(m.get("create_time"))).reversed());
				for (Map<String, Object> m : rows)
					out.add(obj("id", n(m.get("id")), "title", s(m.get("title")), "create_time", s(m.get("create_time")),
							"content", s(m.get("content"))));
				return json(obj("status", 1L, "notice", out));
			}
			// ---- groups and chat
			case "group!list.do": {
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> g : list("groups")) {
					long count = where("group_members", m -> s(m.get("group_id")).equals(s(g.get("id")))).size();
					out.add(obj("id", n(g.get("id")), "uuid", s(g.get("uuid")),
							"status", member("group_members", "group_id", g.get("id"), uid) != null ? 1L : 0L,
							"group_name", s(g.get("group_name")), "introduction", s(g.get("introduction")), "user_count", count));
				}
				return json(obj("status", 1L, "group", out));
			}
			case "group!join.do": {
				Map<String, Object> g = find("groups", "id", q.get("group_id"));
				if (me == null || g == null || member("group_members", "group_id", g.get("id"), uid) != null) return text("0");
				list("group_members").add(obj("group_id", n(g.get("id")), "user_id", n(uid)));
				return text("1");
			}
			case "group!quit.do": {
				Map<String, Object> m = member("group_members", "group_id", q.get("group_id"), uid);
				if (m == null) return text("0");
				list("group_members").remove(m);
				return text("1");
			}
			case "group!user.do":
				return json(usersOf("group_members", "group_id", q.get("group_id"), m -> true));
			case "chat.do":
				return json(chats(q.get("relation_id"), n(q.get("id"))));
			case "chat!submit.do":
				if (me != null && !q.get("content").isEmpty())
					list("chats").add(obj("id", nextId("chats"), "relation", q.get("relation_id"), "user_id", n(uid),
							"content", q.get("content"), "create_time", now(), "deleted", false));
				return json(chats(q.get("relation_id"), n(q.get("id"))));
			// ---- photos
			case "photo.do":
				return json(photos(q, uid));
			case "photo!upload.do": {
				if (me == null || q.files.isEmpty()) return text("0");
				String rel = q.get("relation_id");
				for (byte[] img : q.files.values()) {
					long id = nextId("photos");
					String dirPath = "/photo/" + rel.replaceAll("[^A-Za-z0-9_-]", "_") + "/";
					uploads.put(dirPath + "p" + id + ".jpg", img);
					uploads.put(dirPath + "s_p" + id + ".jpg", thumbnail(img));
					list("photos").add(obj("id", id, "relation", rel, "user_id", n(uid), "title", q.get("title"),
							"url", dirPath + "p" + id + ".jpg", "create_time", now(), "deleted", false));
				}
				return text("1");
			}
			case "photo!zan.do": {
				Map<String, Object> ph = find("photos", "id", q.get("photo_id"));
				if (me == null || ph == null || Boolean.TRUE.equals(ph.get("deleted"))
						|| member("photo_likes", "photo_id", ph.get("id"), uid) != null) return text("0");
				list("photo_likes").add(obj("photo_id", n(ph.get("id")), "user_id", n(uid)));
				return text(zanCount(ph.get("id")));
			}
			case "photo!delete.do": {
				Map<String, Object> ph = find("photos", "id", q.get("photo_id"));
				if (ph == null || Boolean.TRUE.equals(ph.get("deleted")) || !s(ph.get("user_id")).equals(uid)) return text("0");
				ph.put("deleted", true);
				return text("1");
			}
			case "photo!zancount.do": {
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> ph : where("photos", m -> s(m.get("relation")).equals(q.get("relation_id"))
						&& !Boolean.TRUE.equals(m.get("deleted"))))
					out.add(obj("id", n(ph.get("id")), "zan_count", zanCount(ph.get("id"))));
				return json(obj("status", 1L, "photo", out));
			}
			// ---- comments and notes
			case "comment!list.do": {
				String cid = q.get("course_id");
				long before = q.get("comment_id").isEmpty() ? Long.MAX_VALUE : n(q.get("comment_id"));
				List<Map<String, Object>> rows = where("comments", m -> s(m.get("course_id")).equals(cid) && n(m.get("id")) < before);
				rows.sort(Comparator.comparingLong((Map<String, Object> m) -> n(m.get("id"))).reversed());
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> m : rows.subList(0, Math.min(COMMENT_PAGE, rows.size()))) out.add(commentJson(m));
				Map<String, Object> mine = null;
				for (Map<String, Object> m : list("comments"))
					if (s(m.get("course_id")).equals(cid) && s(m.get("user_id")).equals(uid)) mine = commentJson(m);
				return json(obj("status", 1L, "comment", out, "mycomment", mine));
			}
			case "comment!send.do": {
				Map<String, Object> c = find("courses", "id", q.get("course_id"));
				long score = n(q.get("score"));
				if (me == null || c == null || score < 0 || score > 5) return text("0");
				Map<String, Object> m = null;
				for (Map<String, Object> x : list("comments"))
					if (s(x.get("course_id")).equals(s(c.get("id"))) && s(x.get("user_id")).equals(uid)) m = x;
				if (m == null) {
					m = obj("id", nextId("comments"), "course_id", n(c.get("id")), "user_id", n(uid));
					list("comments").add(m);
				}
				m.put("comment", q.get("comment"));
				m.put("score", score);
				m.put("create_time", now());
				return text("1");
			}
			case "course_note.do": {
				Map<String, Object> m = member("notes", "course_id", q.get("course_id"), uid);
				return text(m == null ? "" : s(m.get("note")));
			}
			case "course_note!save.do": {
				if (me == null || find("courses", "id", q.get("course_id")) == null) return text("0");
				Map<String, Object> m = member("notes", "course_id", q.get("course_id"), uid);
				if (m == null) {
					m = obj("user_id", n(uid), "course_id", n(q.get("course_id")));
					list("notes").add(m);
				}
				m.put("note", q.get("note"));
				return text("1");
			}
			// ---- notices
			case "notice.do": {
				// The app sends the user id under the name class_id.
				String who = q.get("class_id");
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> m : list("notices"))
					if (s(m.get("uuid")).equals(s(db.get("system_uuid")))) out.add(m);
				for (Map<String, Object> m : list("class_notices")) {
					Map<String, Object> mem = member("class_members", "class_id", m.get("class_id"), who);
					if (mem != null && n(mem.get("status")) == 1)
						out.add(obj("id", n(m.get("id")), "uuid", s(m.get("class_id")), "title", s(m.get("title")),
								"content", s(m.get("content")), "create_time", s(m.get("create_time"))));
				}
				return json(obj("status", 1L, "notice", out));
			}
			case "notice!send.do": {
				Map<String, Object> c = find("classes", "id", q.get("class_id"));
				String content = q.get("content").trim();
				if (c == null || content.isEmpty() || !containsId(c.get("teacher_ids"), uid)) return text("0");
				list("class_notices").add(obj("id", nextId("class_notices"), "class_id", n(c.get("id")),
						"title", content.length() > 20 ? content.substring(0, 20) : content, "content", content, "create_time", now()));
				return text("1");
			}
			// ---- study sync
			case "datetime.do":
				return text(now());
			case "study_sync.do":
				return json(studySync(q.get("data")));
			// ---- web pages
			case "exam_user!getExamList.do":
				return examList(uid);
			case "user_record.do":
				return q.method.equalsIgnoreCase("POST") ? json(userRecord(uid, q.get("year"))) : userRecordPage(uid);
			case "clazz_unit_exam!start.do":
				return classExam(q.get("class_id"), q.get("unit_id"), uid);
			case "course_exam!start.do":
				return courseExam(q.get("user_course_id"), uid);
			case "evaluation.do":
				return evaluation(q.get("class_id"), q.get("course_id"));
			// ---- misc
			case "version_check.do": {
				Map<String, Object> app = map(db.get("app"));
				if (compareVersions(q.get("version"), s(app.get("version"))) < 0) return text("1:" + s(app.get("notes")));
				return text("0");
			}
			case "zwy_login.do":
				if (me == null) return json(obj("status", 0L, "message", "用户不存在", "url", ""));
				return json(obj("status", 1L, "message", "", "url", s(db.get("zwy_url")) + "?ticket=" + enc(s(me.get("uuid")))));
			case "resource.do": {
				List<Object> out = new ArrayList<>();
				for (Map<String, Object> r : where("resources", m -> s(m.get("relation")).equals(q.get("relation_id"))))
					out.add(obj("id", s(r.get("id")), "title", s(r.get("title")), "url", s(r.get("url")),
							"size", sizeOf(s(r.get("url"))), "create_time", s(r.get("create_time")),
							"browse_count", n(r.get("browse_count")), "doc_type", n(r.get("doc_type"))));
				return json(obj("status", 1L, "resource", out));
			}
			case "document.do": {
				// The help and about-us PDFs (PDF2Activity): the app is given this call's URL and
				// reads {status, url}; no call of the app's own names it.
				Map<String, Object> d = find("documents", "name", q.get("name"));
				return json(d == null ? obj("status", 0L, "url", "") : obj("status", 1L, "url", s(d.get("url"))));
			}
			default:
				return status(404, "no such call: " + name);
		}
	}

	static Map<String, Object> recommend(String uid) {
		Map<String, Object> rc = map(db.get("recommend"));
		List<Object> small = new ArrayList<>();
		for (Object o : arr(rc.get("small"))) {
			Map<String, Object> row = map(o);
			List<Object> courses = new ArrayList<>();
			for (Object c : arr(channel(s(row.get("channel_id")), uid).get("course"))) {
				Map<String, Object> cj = map(c);
				courses.add(obj("course_id", cj.get("id"), "course_name", cj.get("course_name"), "lecturer", cj.get("lecturer"),
						"logo2", cj.get("logo2"), "create_time", cj.get("create_time"), "elective_count", cj.get("elective_count")));
			}
			small.add(obj("channel_name", s(row.get("channel_name")), "category_name", s(row.get("category_name")), "course", courses));
		}
		List<Object> teachers = new ArrayList<>();
		for (Object id : arr(rc.get("teacher_ids"))) {
			Map<String, Object> t = find("teachers", "id", s(id));
			if (t != null) teachers.add(teacherJson(t));
		}
		return obj("status", 1L, "recommend_big", arr(rc.get("big")), "recommend_small", small,
				"recommend_teacher", obj("category_name", s(rc.get("teacher_title")), "teacher", teachers));
	}

	static Map<String, Object> channel(String channelId, String uid) {
		List<Map<String, Object>> rows = where("channels", m -> s(m.get("channel_id")).equals(channelId));
		rows.sort(Comparator.comparingLong(m -> n(m.get("sn"))));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			Map<String, Object> c = find("courses", "id", s(r.get("course_id")));
			if (c == null || n(c.get("deleted")) != 0) continue;
			Map<String, Object> cj = courseJson(c, uid);
			cj.put("sn", n(r.get("sn")));
			out.add(cj);
		}
		return obj("status", 1L, "course", out);
	}

	/** A class's courses (of one unit, or of all its units) as user courses; members are enrolled on first ask. */
	static Map<String, Object> classCourses(String classId, String unitId, String uid) {
		Map<String, Object> cls = find("classes", "id", classId);
		List<Object> out = new ArrayList<>();
		if (cls == null || user(uid) == null) return obj("status", 0L, "user_course", out);
		List<Object> courseIds = new ArrayList<>();
		for (Map<String, Object> u : where("units", m -> s(m.get("class_id")).equals(classId)
				&& (unitId == null || s(m.get("id")).equals(unitId))))
			for (Object id : arr(u.get("course_ids"))) if (!courseIds.contains(id)) courseIds.add(id);
		for (Object id : courseIds) {
			if (find("courses", "id", s(id)) == null) continue;
			Map<String, Object> uc = userCourse(uid, id);
			if (uc == null) {
				uc = obj("id", nextId("user_courses"), "user_id", n(uid), "course_id", n(id), "assign_id", 0L,
						"class_id", n(classId), "status", 0L, "progress", 0.0, "elective_time", now(), "complete_year", "");
				list("user_courses").add(uc);
			}
			out.add(userCourseJson(uc));
		}
		return obj("status", 1L, "user_course", out);
	}

	static Map<String, Object> photos(Req q, String uid) {
		String rel = q.get("relation_id");
		long cursor = n(q.get("id"));
		boolean older = q.get("type").equals("1");
		long count = q.get("count").isEmpty() ? 40 : n(q.get("count"));
		List<Map<String, Object>> rows = where("photos", m -> s(m.get("relation")).equals(rel));
		rows.sort(Comparator.comparingLong((Map<String, Object> m) -> n(m.get("id"))).reversed());
		List<Object> out = new ArrayList<>(), deleted = new ArrayList<>();
		for (Map<String, Object> m : rows) {
			long id = n(m.get("id"));
			if (Boolean.TRUE.equals(m.get("deleted"))) {
				deleted.add(id);
				continue;
			}
			if ((older ? id >= cursor : id <= cursor) || out.size() >= count) continue;
			Map<String, Object> u = user(s(m.get("user_id")));
			out.add(obj("id", id, "title", s(m.get("title")), "realname", u == null ? "" : s(u.get("realname")),
					"zan_count", zanCount(id), "create_time", s(m.get("create_time")),
					"zan", member("photo_likes", "photo_id", id, uid) != null ? 1L : 0L, "url", s(m.get("url")),
					"user_id", n(m.get("user_id"))));
		}
		return obj("status", 1L, "photo", out, "delete_photo", deleted);
	}

	/**
	 * Adds the study increments of a readable payload to the per-SCO totals and echoes every accepted
	 * course with its new progress. The app sends the payload DES-encrypted under its hidden key (empty in
	 * this tree, so it arrives empty): nothing is decrypted here, an unreadable payload gets status 0.
	 */
	static Map<String, Object> studySync(String data) {
		Map<String, Object> ss;
		try {
			ss = map(map(Json.parse(data)).get("study_sync"));
		} catch (RuntimeException e) {
			return obj("status", 0L);
		}
		String uid = s(ss.get("user_id"));
		if (ss.isEmpty() || user(uid) == null) return obj("status", 0L);
		List<Object> out = new ArrayList<>();
		for (Object o : arr(ss.get("course"))) {
			Map<String, Object> c = map(o);
			Map<String, Object> uc = find("user_courses", "id", s(c.get("user_course_id")));
			if (uc == null || !s(uc.get("user_id")).equals(uid)) continue;
			for (Object so : arr(c.get("scorm_data"))) {
				Map<String, Object> sd = map(so);
				Map<String, Object> p = null;
				for (Map<String, Object> x : list("sco_progress"))
					if (s(x.get("user_course_id")).equals(s(uc.get("id"))) && s(x.get("sco_id")).equals(s(sd.get("sco_id")))) p = x;
				if (p == null) {
					p = obj("user_course_id", n(uc.get("id")), "sco_id", s(sd.get("sco_id")), "learn_times", 0L, "session_time", 0L);
					list("sco_progress").add(p);
				}
				p.put("learn_times", n(p.get("learn_times")) + n(sd.get("learn_times")));
				p.put("session_time", n(p.get("session_time")) + n(sd.get("session_time")));
				p.put("lesson_location", n(sd.get("lesson_location")));
				p.put("last_learn_time", s(sd.get("last_learn_time")));
			}
			long seconds = 0;
			for (Map<String, Object> x : where("sco_progress", x -> s(x.get("user_course_id")).equals(s(uc.get("id")))))
				seconds += n(x.get("session_time"));
			Map<String, Object> course = find("courses", "id", s(uc.get("course_id")));
			long period = course == null ? 0 : n(course.get("period"));
			double progress = period <= 0 ? 1.0 : Math.min(1.0, seconds / 60.0 / period);
			uc.put("progress", progress);
			if (progress >= 1.0 && n(uc.get("status")) != 1) {
				uc.put("status", 1L);
				uc.put("complete_year", now());
			}
			out.add(obj("course_id", n(uc.get("course_id")), "progress", progress, "user_course_id", n(uc.get("id"))));
		}
		return obj("status", 1L, "course", out);
	}

	/** Hours of the courses the user completed in the given year, by kind. */
	static Map<String, Object> userRecord(String uid, String year) {
		double required = 0, elective = 0, clazz = 0;
		for (Map<String, Object> uc : where("user_courses", m -> s(m.get("user_id")).equals(uid) && n(m.get("status")) == 1
				&& s(m.get("complete_year")).startsWith(year))) {
			Map<String, Object> c = find("courses", "id", s(uc.get("course_id")));
			double h = c == null ? 0 : n(c.get("period")) / 60.0;
			if (n(uc.get("assign_id")) != 0) required += h;
			else if (n(uc.get("class_id")) != 0) clazz += h;
			else elective += h;
		}
		String plan = "0";
		for (Map<String, Object> r : list("user_records"))
			if (s(r.get("user_id")).equals(uid) && s(r.get("year")).startsWith(year)) plan = s(r.get("plan_period"));
		return obj("status", user(uid) == null ? 0L : 1L, "plan_period", plan, "required_period", round1(required),
				"elective_period", round1(elective), "class_course_period", round1(clazz));
	}

	static Resp userRecordPage(String uid) {
		Map<String, Object> u = user(uid);
		if (u == null) return html("学习档案", "<p>用户不存在</p>");
		List<String> years = new ArrayList<>();
		for (Map<String, Object> uc : where("user_courses", m -> s(m.get("user_id")).equals(uid) && n(m.get("status")) == 1)) {
			String y = s(uc.get("complete_year"));
			if (y.length() >= 4 && !years.contains(y.substring(0, 4))) years.add(y.substring(0, 4));
		}
		years.sort(Comparator.reverseOrder());
		StringBuilder b = new StringBuilder("<p>" + esc(s(u.get("realname"))) + "</p><table border=\"1\"><tr><th>年度</th><th>计划学时</th>"
				+ "<th>必修学时</th><th>选修学时</th><th>班级学时</th></tr>");
		for (String y : years) {
			Map<String, Object> r = userRecord(uid, y);
			b.append("<tr><td>").append(y).append("</td><td>").append(esc(s(r.get("plan_period")))).append("</td><td>")
					.append(r.get("required_period")).append("</td><td>").append(r.get("elective_period")).append("</td><td>")
					.append(r.get("class_course_period")).append("</td></tr>");
		}
		return html("学习档案", b.append("</table>").toString());
	}

	static Resp examList(String uid) {
		Map<String, Object> u = user(uid);
		if (u == null) return html("我的考试", "<p>用户不存在</p>");
		StringBuilder b = new StringBuilder("<ul>");
		for (Map<String, Object> uc : where("user_courses", m -> s(m.get("user_id")).equals(uid))) {
			Map<String, Object> c = find("courses", "id", s(uc.get("course_id")));
			if (c == null || n(c.get("is_test")) == 0) continue;
			b.append("<li>").append(esc(s(c.get("course_name")))).append(" — ");
			if (d(uc.get("progress")) >= 1.0 || n(uc.get("status")) == 1)
				b.append("<a href=\"course_exam!start.do?user_course_id=").append(s(uc.get("id"))).append("&user_id=")
						.append(enc(uid)).append("\">参加考试</a>");
			else b.append("学习进度 ").append(Math.round(d(uc.get("progress")) * 100)).append("%，完成学习后可考试");
			b.append("</li>");
		}
		for (Map<String, Object> c : where("classes", c -> n(c.get("class_exam")) != 0)) {
			Map<String, Object> m = member("class_members", "class_id", c.get("id"), uid);
			if (m == null || n(m.get("status")) != 1) continue;
			b.append("<li>").append(esc(s(c.get("class_name")))).append(" — <a href=\"clazz_unit_exam!start.do?class_id=")
					.append(s(c.get("id"))).append("&user_id=").append(enc(uid)).append("\">班级考试</a></li>");
		}
		return html("我的考试", b.append("</ul>").toString());
	}

	static Resp classExam(String classId, String unitId, String uid) {
		Map<String, Object> c = find("classes", "id", classId);
		if (c == null) return html("班级考试", "<p>班级不存在</p>");
		Map<String, Object> m = member("class_members", "class_id", c.get("id"), uid);
		if (!uid.isEmpty() && (m == null || n(m.get("status")) != 1)) return html("班级考试", "<p>您不是该班学员</p>");
		StringBuilder b = new StringBuilder("<p>" + esc(s(c.get("class_name"))) + "</p><ul>");
		for (Map<String, Object> u : where("units", x -> s(x.get("class_id")).equals(classId)
				&& (unitId.isEmpty() || s(x.get("id")).equals(unitId))))
			b.append("<li>").append(esc(s(u.get("unit_name")))).append(n(u.get("exam_status")) == 1 ? " — 考试已开放" : " — 暂未开放")
					.append("</li>");
		return html("班级考试", b.append("</ul>").toString());
	}

	static Resp courseExam(String userCourseId, String uid) {
		Map<String, Object> uc = find("user_courses", "id", userCourseId);
		if (uc == null || (!uid.isEmpty() && !s(uc.get("user_id")).equals(uid))) return html("课程考试", "<p>未找到选课记录</p>");
		Map<String, Object> c = find("courses", "id", s(uc.get("course_id")));
		String name = c == null ? "" : s(c.get("course_name"));
		if (d(uc.get("progress")) < 1.0 && n(uc.get("status")) != 1)
			return html("课程考试", "<p>" + esc(name) + "：学习进度未完成，暂不能考试</p>");
		return html("课程考试", "<p>" + esc(name) + "（" + (c == null ? 0 : n(c.get("period"))) + " 分钟，"
				+ (c == null ? 0 : d(c.get("credit"))) + " 学分）</p><p>考试已开始</p>");
	}

	static Resp evaluation(String classId, String courseId) {
		StringBuilder b = new StringBuilder();
		Map<String, Object> c = find("classes", "id", classId);
		if (c != null) {
			b.append("<p>").append(esc(s(c.get("class_name")))).append("</p><ul>");
			for (Object t : arr(c.get("teacher_ids"))) {
				Map<String, Object> u = user(s(t));
				if (u != null) b.append("<li>班主任 ").append(esc(s(u.get("realname")))).append("</li>");
			}
			b.append("</ul>");
		}
		Map<String, Object> course = find("courses", "id", courseId);
		if (course != null) {
			Map<String, Object> cj = courseJson(course, "");
			b.append("<p>").append(esc(s(cj.get("course_name")))).append(" — ").append(esc(s(cj.get("lecturer"))))
					.append("，评分 ").append(cj.get("comment_score")).append("（").append(cj.get("comment_count")).append(" 人）</p>");
		}
		if (b.length() == 0) b.append("<p>没有可评估的内容</p>");
		return html("教学评估", b.toString());
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? n(x[i].replaceAll("\\D", "")) : 0, r = i < y.length ? n(y[i].replaceAll("\\D", "")) : 0;
			if (p != r) return p < r ? -1 : 1;
		}
		return 0;
	}

	static byte[] thumbnail(byte[] img) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(img));
			if (src == null) return img;
			double k = Math.min(1.0, 160.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			dst.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			return img;
		}
	}

	static String sizeOf(String url) {
		byte[] up = uploads.get(url);
		long len = up != null ? up.length : new File(new File(dir(), "files"), url).length();
		return len >= 1024 * 1024 ? round1(len / 1048576.0) + "M" : round1(len / 1024.0) + "K";
	}

	// ---------------------------------------------------------------- files

	private static Resp file(Req q) throws java.io.IOException {
		String path = q.path;
		if (path.contains("..")) return status(400, "bad path");
		byte[] data = uploads.get(path);
		if (data == null) {
			File root = new File(dir(), "files");
			File f = new File(root, path);
			Matcher m = Pattern.compile("/course/([^/]+)/(.+)").matcher(path);
			if (m.matches()) {
				String pkg;
				synchronized (LOCK) {
					Map<String, Object> c = find("courses", "course_no", m.group(1));
					pkg = c == null ? null : s(c.get("package"));
				}
				if (pkg == null || pkg.isEmpty()) return status(404, "no such course");
				f = new File(root, "course/" + pkg + "/" + m.group(2));
			}
			if (f.isFile()) {
				data = Files.readAllBytes(f.toPath());
			} else if (f.getName().endsWith(".zip")) {
				File folder = new File(f.getParentFile(), f.getName().substring(0, f.getName().length() - 4));
				if (folder.isDirectory()) data = zip(folder);
			}
		}
		if (data == null) return status(404, "not found");
		Resp r = new Resp(contentType(path), data);
		String range = q.headers.getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			long len = data.length, start, end;
			if (m.group(1).isEmpty()) {
				start = Math.max(0, len - Long.parseLong(m.group(2)));
				end = len - 1;
			} else {
				start = Long.parseLong(m.group(1));
				end = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
			}
			if (start >= len || start > end) {
				Resp bad = status(416, "");
				bad.body = new byte[0];
				bad.headers.put("Content-Range", "bytes */" + len);
				return bad;
			}
			r.code = 206;
			r.body = java.util.Arrays.copyOfRange(data, (int) start, (int) end + 1);
			r.headers.put("Accept-Ranges", "bytes");
			r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
		}
		return r;
	}

	static byte[] zip(File folder) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			File[] files = folder.listFiles();
			java.util.Arrays.sort(files);
			for (File f : files) {
				if (!f.isFile()) continue;
				ZipEntry e = new ZipEntry(f.getName());
				e.setTime(f.lastModified());
				z.putNextEntry(e);
				z.write(Files.readAllBytes(f.toPath()));
				z.closeEntry();
			}
		}
		return out.toByteArray();
	}

	static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "pdf": return "application/pdf";
			case "mp4": return "video/mp4";
			case "mp3": return "audio/mpeg";
			case "xml": return "text/xml;charset=UTF-8";
			case "html": return "text/html;charset=UTF-8";
			case "zip": return "application/zip";
			case "apk": return "application/vnd.android.package-archive";
			default: return "application/octet-stream";
		}
	}
}
