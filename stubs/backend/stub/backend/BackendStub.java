// Stand-in for the servers the app talks to, which cannot be had: the app's backend
// (http://www.host.example/App/ and /version.txt, the app's own version unless a test sets an update, with the update file), the Aliyun OSS bucket
// endpoint (<bucket>.oss-cn-qingdao.aliyuncs.com, PutObject) and the picture host media.example.
// The app's JVM uses it as its HTTP proxy, so it dispatches by Host header and path.
// It starts from seed.json (beside it, on the test classpath) and keeps what the app posts.
package stub.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStub {
	/** The lists kept in the store: seed lists and those the posts fill. */
	private static final String[] LISTS = { "helpers", "counties", "households", "policies", "diaries",
			"plans", "pictures", "measures", "industryReports", "signs", "likes" };

	private static HttpServer server;
	private static JSONObject db;
	private static int nextId;
	private static final Map<String, String> tokens = new HashMap<>(); // token -> helper phone
	private static final Map<String, String> codes = new HashMap<>(); // phone -> last code sent
	private static final Map<String, byte[]> objects = new LinkedHashMap<>(); // "bucket/key" -> bytes
	private static String versionJson;
	private static byte[] updateFile;
	private static String encoding;
	private static final Random random = new Random();

	private BackendStub() {}

	/** Starts the server once per JVM on 127.0.0.1 at the port of http.proxyPort (18917 by default). */
	public static synchronized void start() {
		if (server != null) return;
		try {
			reset();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
			server.createContext("/", BackendStub::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Stops the server, so that the app's calls cannot reach it until start() is called again. */
	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public static int port() {
		return Integer.parseInt(System.getProperty("http.proxyPort", "18917"));
	}

	/** Reloads the seed data and forgets what was posted, the codes, the OSS objects and the update. */
	public static synchronized void reset() {
		try (InputStream in = BackendStub.class.getResourceAsStream("/seed.json")) {
			db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (String name : LISTS) if (!db.has(name)) db.put(name, new JSONArray());
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed.json not readable", e);
		}
		nextId = 1000;
		codes.clear();
		objects.clear();
		versionJson = db.optJSONObject("version").toString(); // the app's own version: no update
		updateFile = null;
		encoding = null;
	}

	/** A copy of a stored list (see LISTS), e.g. "pictures", "measures", "signs", "diaries". */
	public static synchronized JSONArray list(String name) {
		try {
			return new JSONArray(db.getJSONArray(name).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	/** A copy of the helper with that phone (Phone, Pass, Name, WorkUnit, Duties, County, DeviceId), or null. */
	public static synchronized JSONObject helper(String phone) {
		JSONObject h = find("helpers", "Phone", phone);
		try {
			return h == null ? null : new JSONObject(h.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The code last "sent" by SMS to that phone, or null. */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The bytes stored in OSS under bucket and key, or null. */
	public static synchronized byte[] object(String bucket, String key) {
		return objects.get(bucket + "/" + key);
	}

	/** All stored OSS objects by "bucket/key". */
	public static synchronized Map<String, byte[]> objects() {
		return new LinkedHashMap<>(objects);
	}

	public static synchronized void putObject(String bucket, String key, byte[] bytes) {
		objects.put(bucket + "/" + key, bytes);
	}

	/** What /version.txt answers (seed.json's "version" until set) and the file served at the path of its "url". */
	public static synchronized void setUpdate(String versionJson, byte[] file) {
		BackendStub.versionJson = versionJson;
		BackendStub.updateFile = file;
	}

	/** How answers go out: null with their length; "chunked" without one; "gzip" as JSON answers go from servers that
	 * compress them for a client that accepts gzip, with the text beyond ASCII as \\u escapes. reset() sets null. */
	public static synchronized void setEncoding(String encoding) {
		BackendStub.encoding = encoding;
	}

	public static void main(String[] args) {
		start();
		System.out.println("BackendStub listening on 127.0.0.1:" + port()
				+ " (use it as HTTP proxy for www.host.example, fp917.oss-cn-qingdao.aliyuncs.com, media.example)");
	}

	// ---------------------------------------------------------------- dispatch

	private record Answer(int status, String type, byte[] body, String... headers) {}

	private static void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = uri.getHost() == null ? "" : uri.getHost();
			host = host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Answer a;
			String how;
			synchronized (BackendStub.class) {
				how = encoding;
				if (host.endsWith(".aliyuncs.com")) a = oss(ex.getRequestMethod(), host.substring(0, host.indexOf('.')), path.substring(1), body);
				else if (host.equals("media.example")) a = media(path.substring(1));
				else if (path.startsWith("/App/")) a = api(path.substring(5), ex.getRequestMethod(), params(uri.getRawQuery(), body));
				else if (path.equals("/version.txt") && versionJson != null) a = new Answer(200, "application/json; charset=utf-8", utf8(versionJson));
				else if (updateFile != null && path.equals(URI.create(new JSONObject(versionJson).optString("url")).getPath()))
					a = new Answer(200, "application/vnd.android.package-archive", updateFile);
				else a = json(404, fail("Not found: " + path));
			}
			for (int i = 0; i + 1 < a.headers().length; i += 2) header(ex.getResponseHeaders(), a.headers()[i], a.headers()[i + 1]);
			ex.getResponseHeaders().set("Content-Type", a.type());
			byte[] out = a.body();
			String accepts = ex.getRequestHeaders().getFirst("Accept-Encoding");
			if ("gzip".equals(how) && a.type().startsWith("application/json") && accepts != null && accepts.contains("gzip")) {
				StringBuilder escaped = new StringBuilder();
				for (char c : new String(out, StandardCharsets.UTF_8).toCharArray())
					escaped.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(utf8(escaped.toString()));
				}
				out = zipped.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// a length of 0 means chunked; -1 sends "Content-Length: 0"
			ex.sendResponseHeaders(a.status(), "chunked".equals(how) ? 0 : out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static Answer oss(String method, String bucket, String key, byte[] body) throws Exception {
		// Any method other than PUT is answered as a GET here. In OSS, DELETE removes the object
		// and answers 204, and HEAD has no body.
		if (method.equals("PUT")) {
			// The body is stored without any check of the request's signature. OSS refuses a
			// request whose signature does not match.
			objects.put(bucket + "/" + key, body);
			String etag = String.format("%032X", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
			return new Answer(200, "application/xml", new byte[0], "ETag", "\"" + etag + "\"",
					"x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		}
		byte[] b = objects.get(bucket + "/" + key);
		// OSS's NoSuchKey error also carries Message, RequestId, HostId and Key. This body has
		// only the Code.
		return b == null ? new Answer(404, "application/xml", utf8("<Error><Code>NoSuchKey</Code></Error>")) : new Answer(200, imageType(key), b);
	}

	/** media.example/<key>@!s3 shows the fp917 bucket's object; the "@!" style suffix is taken off. */
	private static Answer media(String path) {
		String key = path.contains("@!") ? path.substring(0, path.indexOf("@!")) : path;
		byte[] b = objects.get("fp917/" + key);
		return b == null ? new Answer(404, "text/plain", utf8("not found")) : new Answer(200, imageType(key), b);
	}

	/** Adds the header with its name in the case given where it can (surefire opens Headers for this): HttpServer writes
	 * "ETag" as "Etag", and the OSS SDK looks up "ETag" and "x-oss-request-id" in the case that OSS sends them. */
	@SuppressWarnings("unchecked")
	private static void header(Headers headers, String name, String value) {
		try {
			Field map = Headers.class.getDeclaredField("map");
			map.setAccessible(true);
			((Map<String, List<String>>) map.get(headers)).put(name, List.of(value));
		} catch (ReflectiveOperationException | RuntimeException e) {
			headers.add(name, value);
		}
	}

	private static String imageType(String key) {
		String k = key.toLowerCase();
		return k.endsWith(".png") ? "image/png" : k.endsWith(".gif") ? "image/gif"
				: k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	/** Query values come URL-encoded twice (RequestBuilder.addQuery, then Retrofit), form fields once. */
	private static Map<String, String> params(String rawQuery, byte[] body) throws JSONException {
		Map<String, String> p = new HashMap<>();
		parse(rawQuery, 2, p);
		parse(new String(body, StandardCharsets.UTF_8), 1, p);
		if (p.containsKey("JsonStr")) {
			JSONObject js = new JSONObject(p.get("JsonStr"));
			p.put("Token", js.optString("Token"));
		}
		return p;
	}

	private static void parse(String s, int times, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			for (int t = 0; t < times; t++) {
				k = URLDecoder.decode(k, StandardCharsets.UTF_8);
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			}
			p.put(k, v);
		}
	}

	// ---------------------------------------------------------------- the calls under /App/

	private static Answer api(String call, String method, Map<String, String> p) throws Exception {
		JSONObject r = account(call, p);
		if (r == null) {
			String token = p.containsKey("token") ? p.get("token") : p.get("Token");
			JSONObject me = find("helpers", "Phone", tokens.get(token));
			r = me == null ? fail("登录已失效，请重新登录") : helperCall(call, method, me, p);
		}
		return r == null ? json(404, fail("未知接口：" + call)) : json(200, r);
	}

	/** The calls that need no login; null for any other call. */
	private static JSONObject account(String call, Map<String, String> p) throws JSONException {
		switch (call) {
		case "Login": {
			JSONObject h = find("helpers", "Phone", p.get("username"));
			if (h == null || !h.optString("Pass").equals(p.get("password"))) return fail("用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, h.getString("Phone"));
			return ok("登录成功").put("Token", token);
		}
		case "GetTownList": {
			JSONObject c = county(p.get("countyname"));
			if (c == null) return fail("无此区县");
			JSONArray towns = c.getJSONArray("Towns"), data = new JSONArray();
			for (int i = 0; i < towns.length(); i++)
				data.put(new JSONObject().put("ID", c.getString("Code") + String.format("%03d", i + 1)).put("Name", towns.getString(i)));
			return ok("").put("Data", data);
		}
		case "GetCheckNumber": {
			String phone = p.getOrDefault("CheckNumber", "");
			if (!phone.matches("1\\d{10}")) return fail("手机号码不正确");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[BackendStub] SMS to " + phone + ": 您的验证码是" + code);
			return ok("验证码已发送");
		}
		case "RegHelper": {
			String phone = p.getOrDefault("Phone", "");
			if (find("helpers", "Phone", phone) != null) return fail("该手机号已注册");
			if (empty(p, "Phone", "Pass", "Name")) return fail("信息不完整");
			if (!useCode(phone, p.get("Note"))) return fail("验证码错误");
			db.getJSONArray("helpers").put(new JSONObject().put("Phone", phone).put("Pass", p.get("Pass"))
					.put("Name", p.get("Name")).put("WorkUnit", p.getOrDefault("WorkUnit", "")).put("Duties", p.getOrDefault("Duties", ""))
					.put("County", p.getOrDefault("CountyNo", "")).put("Town", p.getOrDefault("TownNo", "")).put("DeviceId", p.getOrDefault("DeviceId", "")));
			return ok("注册成功");
		}
		case "ChangePassword": {
			JSONObject h = find("helpers", "Phone", p.get("Phone"));
			if (h == null) return fail("该手机号未注册");
			if (empty(p, "Pass")) return fail("密码不能为空");
			if (!useCode(h.getString("Phone"), p.get("VerifyCode"))) return fail("验证码错误");
			h.put("Pass", p.get("Pass"));
			return ok("密码已重置");
		}
		default:
			return null;
		}
	}

	/** The calls made for the logged-in helper me; null for an unknown call. */
	private static JSONObject helperCall(String call, String method, JSONObject me, Map<String, String> p) throws JSONException {
		String phone = me.getString("Phone");
		JSONObject js = p.containsKey("JsonStr") ? new JSONObject(p.get("JsonStr")).optJSONObject("Data") : null;
		switch (call) {
		case "ChangeUser":
			if (method.equals("GET"))
				return ok("").put("Data", pick(me, "Phone", "Name", "WorkUnit", "Duties", "County"));
			me.put("WorkUnit", p.getOrDefault("WorkUnit", "")).put("Duties", p.getOrDefault("Duties", ""));
			return ok("修改成功").put("Data", "修改成功");
		case "SendDeviceId":
			me.put("DeviceId", p.getOrDefault("DeviceId", p.getOrDefault("deviceId", "")));
			return ok("");
		case "GetPHBasic": {
			JSONArray data = new JSONArray(), all = db.getJSONArray("households");
			for (int i = 0; i < all.length(); i++)
				if (phone.equals(all.getJSONObject(i).optString("Helper")))
					data.put(pick(all.getJSONObject(i), "ID_3_0", "County", "Town", "Village", "Ho_1_1", "Co_1_2", "Si_1_3", "At_1_4", "Re_1_5", "Yu_1_6"));
			return ok("").put("Data", data);
		}
		case "GetHelperDiaryList": {
			JSONArray data = new JSONArray(), all = db.getJSONArray("diaries");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject d = all.getJSONObject(i);
				data.put(pick(d, "Author", "County", "WorkUnit", "sRDate", "State", "RContent")
						.put("ID", d.getInt("ID")).put("Approval", d.optInt("Approval")));
			}
			return ok("").put("Data", data);
		}
		case "Approve": {
			JSONObject d = find("diaries", "ID", p.get("diaryId"));
			if (d == null) return fail("无此日志");
			int count = Integer.parseInt(p.getOrDefault("state", "0"));
			d.put("Approval", count);
			db.getJSONArray("likes").put(new JSONObject().put("DiaryId", d.getInt("ID")).put("Count", count).put("Helper", phone));
			return ok("已点赞");
		}
		case "GetPolicyCate": {
			JSONArray data = new JSONArray(), all = db.getJSONArray("policies");
			for (int i = 0; i < all.length(); i++)
				data.put(pick(all.getJSONObject(i), "No", "Name").put("ID", all.getJSONObject(i).getString("No")));
			return ok("").put("Data", data);
		}
		case "GetPolicyList": {
			JSONObject cate = find("policies", "No", p.get("Cate"));
			JSONArray data = new JSONArray(), items = cate == null ? new JSONArray() : cate.getJSONArray("Items");
			int page = Math.max(1, Integer.parseInt(p.getOrDefault("Page", "1")));
			for (int i = (page - 1) * 20; i < Math.min(items.length(), page * 20); i++)
				data.put(pick(items.getJSONObject(i), "Question", "Answer").put("ID", cate.getString("No") + "-" + (i + 1)));
			return ok("").put("Data", data);
		}
		case "CreateDiary": {
			if (household(phone, p.get("PhId")) == null) return fail("无此贫困户");
			JSONObject d = find("diaries", "ID", p.get("ID"));
			if (d == null || !phone.equals(d.optString("Helper"))) {
				d = new JSONObject().put("ID", nextId++).put("PhId", p.get("PhId")).put("Helper", phone).put("Author", me.optString("Name"))
						.put("County", countyCode(me.optString("County"))).put("WorkUnit", me.optString("WorkUnit")).put("Approval", 0);
				db.getJSONArray("diaries").put(d);
			}
			d.put("RContent", p.getOrDefault("Content", "")).put("sRDate", p.getOrDefault("RDate", "")).put("State", p.getOrDefault("IsSub", "1"));
			return ok("保存成功");
		}
		case "SetHelpPlan": {
			if (household(phone, p.get("PhId")) == null) return fail("无此贫困户");
			JSONObject plan = find("plans", "PhId", p.get("PhId"));
			if (plan == null) db.getJSONArray("plans").put(plan = new JSONObject().put("ID", String.valueOf(nextId++)).put("PhId", p.get("PhId")));
			plan.put("Content", p.getOrDefault("Content", "")).put("Helper", phone);
			return ok("保存成功");
		}
		case "Location":
			db.getJSONArray("signs").put(new JSONObject().put("PhId", p.getOrDefault("phid", "")).put("RDate", p.getOrDefault("time", ""))
					.put("Address", p.getOrDefault("Add", "")).put("Helper", phone));
			return ok("签到成功");
		case "PHPicNew":
			return store("pictures", phone, js, "BId", "Des", "Pic");
		case "MeaRptNew":
			return store("measures", phone, js, "PHId", "Des", "Cate", "Pic");
		case "IndusRpt":
			return store("industryReports", phone, js, "PHId", "InId", "Date", "Registra", "Cate", "Item", "Scale", "Des", "Pic");
		}
		// the rest read one household of the helper, by bid, phid, PhId or pid
		String id = p.getOrDefault("bid", p.getOrDefault("phid", p.getOrDefault("PhId", p.get("pid"))));
		JSONObject h = household(phone, id);
		switch (call) {
		case "GetPHIncome":
		case "GetPHFamily":
		case "GetPHCB":
		case "GetPHPic":
		case "GetHelpPlan":
		case "GetDiaryList":
		case "LocRecord":
		case "MeasureList":
			if (h == null) return fail("无此贫困户");
			break;
		default:
			return null;
		}
		switch (call) {
		case "GetPHIncome":
			return ok("").put("Data", h.getJSONObject("Income"));
		case "GetPHFamily":
			return ok("").put("Data", h.getJSONArray("Family"));
		case "GetPHCB":
			return ok("").put("Data", h.getJSONArray("Industries"));
		case "GetHelpPlan": {
			JSONObject plan = find("plans", "PhId", id);
			if (plan == null) return fail("暂无帮扶计划"); // the app shows 无... and ID 0 for an answer without a plan
			return ok("").put("Content", plan.getString("Content")).put("ID", plan.getString("ID"));
		}
		case "GetPHPic":
			return ok("").put("Data", select("pictures", "BId", id, null, null, "ID", "Des", "Pic"));
		case "MeasureList": { // Pic as its address on media.example: ImageViewActivity shows Pic as the list gives it
			JSONArray data = select("measures", "PHId", id, "Cate", p.get("cate"), "ID", "Des", "Cate", "Pic", "Date");
			for (int i = 0; i < data.length(); i++) data.getJSONObject(i).put("Pic", "http://media.example/" + data.getJSONObject(i).getString("Pic"));
			return ok("").put("Data", data);
		}
		case "LocRecord":
			return ok("").put("Data", select("signs", "PhId", id, null, null, "RDate", "Address"));
		default: // GetDiaryList
			return ok("").put("Data", select("diaries", "PhId", id, null, null, "ID", "RContent", "State", "sRDate"));
		}
	}

	/** Stores a posted report (JsonStr's Data) under a new ID, for a household of the helper. */
	private static JSONObject store(String list, String phone, JSONObject data, String... keys) throws JSONException {
		if (data == null) return fail("数据为空");
		if (household(phone, data.optString(keys[0])) == null) return fail("无此贫困户");
		JSONObject o = pick(data, keys).put("ID", String.valueOf(nextId++)).put("Helper", phone)
				.put("Date", data.has("Date") ? data.optString("Date") : new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		db.getJSONArray(list).put(o);
		return ok("保存成功");
	}

	// ---------------------------------------------------------------- helpers

	/** Items of a list whose key equals value (and key2 equals value2 when given), newest first, with only keys, as strings. */
	private static JSONArray select(String list, String key, String value, String key2, String value2, String... keys) throws JSONException {
		JSONArray all = db.getJSONArray(list), out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if (o.optString(key).equals(value) && (key2 == null || o.optString(key2).equals(value2))) out.put(pick(o, keys));
		}
		return out;
	}

	private static JSONObject find(String list, String key, String value) {
		JSONArray all = db.optJSONArray(list);
		for (int i = 0; value != null && i < all.length(); i++)
			if (value.equals(all.optJSONObject(i).optString(key))) return all.optJSONObject(i);
		return null;
	}

	private static JSONObject household(String phone, String id) {
		JSONObject h = find("households", "ID_3_0", id);
		return h != null && phone.equals(h.optString("Helper")) ? h : null;
	}

	/** The county named so; "渭滨" and "渭滨区" name the same one. */
	private static JSONObject county(String name) {
		JSONArray all = db.optJSONArray("counties");
		for (int i = 0; name != null && !name.isEmpty() && i < all.length(); i++) {
			String n = all.optJSONObject(i).optString("Name");
			if (n.startsWith(name) || name.startsWith(n) || name.equals(all.optJSONObject(i).optString("Code"))) return all.optJSONObject(i);
		}
		return null;
	}

	private static String countyCode(String name) {
		JSONObject c = county(name);
		return c == null ? name : c.optString("Code");
	}

	private static boolean useCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) return false;
		codes.remove(phone);
		return true;
	}

	private static boolean empty(Map<String, String> p, String... keys) {
		for (String k : keys) if (p.get(k) == null || p.get(k).trim().isEmpty()) return true;
		return false;
	}

	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, src.optString(k));
		return o;
	}

	private static JSONObject ok(String msg) throws JSONException {
		return new JSONObject().put("State", true).put("Msg", msg);
	}

	private static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("State", false).put("Msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Answer json(int status, JSONObject o) {
		return new Answer(status, "application/json; charset=utf-8", utf8(o.toString()));
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
