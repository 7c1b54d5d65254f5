// 后端替身: 南沙岛 app 的后端服务器的替代品(真实服务器无法获得)，只用 JDK，数据放在内存里，从 stubs/server/seed.txt 装入。
// 启动: java stubs/server/com/kapp/nanshaisland/server/BackendServer.java 8080 (在仓库根目录)。
package com.kapp.nanshaisland.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class BackendServer {
	static final int PAGE = 10;
	static final String[] SHOP = { "title", "source", "hasNeed", "hasService", "price", "contact", "contactPhone", "address", "description", "zpNum" };
	static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("y-M-d");

	private HttpServer server;
	private ExecutorService pool;
	private final Path dir;
	private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>(), news = new LinkedHashMap<>(), shops = new LinkedHashMap<>(),
			cats = new LinkedHashMap<>(), areas = new LinkedHashMap<>();
	private final List<Map<String, Object>> comments = new ArrayList<>(), favs = new ArrayList<>(), advice = new ArrayList<>();
	private final Set<String> praises = new HashSet<>();
	private Map<String, Object> version;
	private String avatar = "";
	private int seq;

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("后端替身已启动: http://127.0.0.1:" + s.getPort() + "/nsproject");
	}

	/** 启动一个新服务器，数据从种子文件重新装入；port 为 0 时用空闲端口 */
	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		s.server.createContext("/nsproject", s::handle);
		s.server.setExecutor(s.pool = Executors.newFixedThreadPool(4));
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		try (Stream<Path> w = Files.walk(dir)) {
			w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (IOException e) {
		}
	}

	private BackendServer() throws IOException {
		dir = Files.createTempDirectory("nansha-server");
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (String x : f)
				for (String m : x.split(";"))
					if (m.startsWith("/upload/"))
						placeholder(m);
			switch (f[0]) {
			case "avatar":
				avatar = f[1];
				break;
			case "version":
				version = o("status", 0, "versionCode", Integer.valueOf(f[1]), "versionName", f[2], "url", f[3], "description", f[4]);
				break;
			case "user":
				users.put(Integer.valueOf(f[1]), o("userid", Integer.valueOf(f[1]), "username", f[2], "password", f[3], "nickName", f[4], "birthDay", f[5], "pic", null, "sign", 2));
				break;
			case "area":
				areas.put(Integer.valueOf(f[1]), o("Id", Integer.valueOf(f[1]), "name", f[2]));
				break;
			case "category":
				cats.put(Integer.valueOf(f[1]), o("Id", Integer.valueOf(f[1]), "name", f[3], "parent_id", null, "type", Integer.valueOf(f[2])));
				break;
			case "news":
				int id = Integer.parseInt(f[1]);
				news.put(id, o("id", id, "newsid", id, "types", Integer.valueOf(f[2]), "channel", Integer.valueOf(f[3]), "home", f[4].equals("1"),
						"createDate", time(now - Long.parseLong(f[5]) * 3600000), "dzNum", Integer.valueOf(f[6]), "plNum", 0, "minIcon", f[7],
						"newsimgs", imgs("picPath", f[8]), "title", f[9], "daoyu", f[10], "message", f[11]));
				break;
			case "shop":
				Map<String, String> v = new HashMap<>();
				for (int i = 0; i < SHOP.length; i++)
					v.put(SHOP[i], f[12 + i]);
				Map<String, Object> s = addShop(Integer.parseInt(f[1]), Integer.parseInt(f[2]), num(f[3]), num(f[4]), now - Long.parseLong(f[5]) * 3600000, f[9], v, f[10], imgs("imgPath", f[11]));
				s.putAll(o("zanNum", Integer.valueOf(f[6]), "isTop", Boolean.valueOf(f[7]), "isRecommed", Boolean.valueOf(f[8])));
				break;
			case "comment":
				comment(f[1].equals("n"), Integer.parseInt(f[2]), users.get(Integer.valueOf(f[3])), f[5], now - Long.parseLong(f[4]) * 3600000);
				break;
			}
		}
	}

	// ---------- HTTP ----------
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), op = path.substring(path.lastIndexOf('/') + 1), type = "application/json;charset=UTF-8";
		byte[] body;
		int code = 200;
		if (path.startsWith("/nsproject/upload/")) {
			Path f = dir.resolve(path.substring(11)).normalize();
			if (f.startsWith(dir) && Files.isRegularFile(f)) {
				body = Files.readAllBytes(f);
				type = op.endsWith(".png") ? "image/png" : op.endsWith(".jpg") ? "image/jpeg" : op.endsWith(".mp4") ? "video/mp4"
						: op.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			} else {
				body = new byte[0];
				code = 404;
			}
		} else {
			String r;
			try {
				Map<String, String> p = new HashMap<>();
				params(p, ex.getRequestURI().getRawQuery());
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				byte[] buf = new byte[65536];
				for (int n; (n = ex.getRequestBody().read(buf)) > 0;)
					in.write(buf, 0, n);
				params(p, in.toString("ISO-8859-1"));
				synchronized (this) {
					r = json(call(op, p));
				}
			} catch (Exception e) {
				// 参数不对或内部出错: 系统错误
				r = op.equals("alterPortrain") ? "{\"status\":\"1\"}" : "{\"status\":1}";
			}
			body = r.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void params(Map<String, String> p, String s) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	// ---------- 各接口 ----------
	private Object call(String op, Map<String, String> p) throws IOException {
		Map<String, Object> u = users.get(num(p.get("adid")));
		boolean nw = op.startsWith("news");
		switch (op) {
		case "login": {
			Map<String, Object> a = byName(p.get("admin.username"));
			if (a == null)
				return st(2);
			if (!a.get("password").equals(p.get("admin.password")))
				return st(7);
			return o("status", 8, "userid", a.get("userid"), "nickName", a.get("nickName"), "birthDay", a.get("birthDay"), "pic", a.get("pic"), "sign", a.get("sign"),
					"sessionid", null);
		}
		case "register": {
			String n = p.getOrDefault("admin.username", ""), pw = p.getOrDefault("admin.password", "");
			if (n.isEmpty() || pw.isEmpty())
				return st(1);
			if (byName(n) != null)
				return st(3);
			int id = next(users);
			users.put(id, o("userid", id, "username", n, "password", pw, "nickName", n, "birthDay", "", "pic", null, "sign", 2));
			return st(2);
		}
		case "alterPassword":
			if (u == null)
				return st(2);
			if (!u.get("password").equals(p.get("admin.password")))
				return st(3);
			u.put("password", must(p.get("newpassword")));
			return st(4);
		case "alterNickname":
			if (u == null)
				return st(2);
			u.put("nickName", must(p.get("admin.name")));
			return st(3);
		case "alterBirthday":
			if (u == null)
				return st(2);
			u.put("birthDay", LocalDate.parse(p.get("birthDay").trim(), YMD).toString());
			return st(3);
		case "alterPortrain":
			if (u == null)
				return o("status", "2");
			u.put("pic", save(p.get("bstr"), "portrait/" + u.get("userid")));
			return o("status", "3", "pic", u.get("pic"));
		case "advice":
			if (u == null)
				return st(2);
			advice.add(o("adid", u.get("userid"), "content", must(p.get("content")), "createDate", time(System.currentTimeMillis())));
			return st(3);
		case "homepageNews":
			return newest(news.values().stream().filter(n -> (Boolean) n.get("home")))
					.stream().map(n -> o("newsId", n.get("id"), "title", n.get("title"), "picPath", n.get("minIcon"))).collect(Collectors.toList());
		case "newsList": {
			boolean video = "1".equals(p.get("choose"));
			return page(newest(news.values().stream().filter(n -> video == n.get("types").equals(1))), p);
		}
		case "newsDetail":
		case "shopDetail": {
			Map<String, Object> t = target(nw, p);
			int s = u == null ? 3 : t != null && praises.contains(key(nw, t, u)) ? 1 : 2;
			if (t == null)
				return nw ? st(s) : o("status", s, "shop", Collections.emptyList(), "shopimgs", Collections.emptyList());
			return nw ? o("status", s, "news", t, "newsimgs", t.get("newsimgs")) : o("status", s, "shop", Collections.singletonList(t), "shopimgs", t.get("shopimgs"));
		}
		case "newsComment":
		case "shopComment": {
			Map<String, Object> t = target(nw, p);
			return page(newest(comments.stream().filter(c -> c.get("news").equals(nw) && c.get("tid").equals(t == null ? null : id(t)))).stream().map(c -> {
				Map<String, Object> a = users.get(c.get("adid"));
				Object pic = a == null ? null : a.get("pic"), name = a == null ? "" : a.get("nickName");
				return nw ? o("content", c.get("content"), "aname", name, "apicPath", pic == null ? "" : pic, "createDate", c.get("createDate"))
						: o("content", c.get("content"), "name", name, "imaPath", pic == null ? avatar : pic, "createDate", c.get("createDate"));
			}).collect(Collectors.toList()), p);
		}
		case "newsCommentAdd":
		case "shopCommentAdd": {
			Map<String, Object> t = target(nw, p);
			String c = p.getOrDefault("content", "").trim();
			int s = t == null ? 1 : u == null ? 3 : c.isEmpty() ? 4 : 2;
			if (s == 2)
				comment(nw, (Integer) id(t), u, c, System.currentTimeMillis());
			return counts(nw, s, t);
		}
		case "newsPraise":
		case "shopPraise": {
			Map<String, Object> t = target(nw, p);
			int s = u == null || t == null ? 4 : praises.add(key(nw, t, u)) ? 3 : 2;
			if (s == 3)
				inc(t, nw ? "dzNum" : "zanNum");
			return counts(nw, s, t);
		}
		case "categoryList": {
			Integer type = num(p.get("type"));
			return cats.values().stream().filter(c -> c.get("type").equals(type)).collect(Collectors.toList());
		}
		case "areaList":
			return new ArrayList<>(areas.values());
		case "shopList": {
			Integer type = num(p.get("_f_EQI_c0type")), cid = num(p.get("_f_EQL_c0id")), aid = num(p.get("_f_EQL_a0id")), mid = num(p.get("_f_EQL_m0id"));
			String by = p.getOrDefault("pager.orderBy", "").replace("s.", "");
			List<Map<String, Object>> l = newest(shops.values().stream().filter(s -> (type == null || type.equals(s.get("type"))) && (cid == null || cid.equals(s.get("pid")))
					&& (aid == null || aid.equals(s.get("areaId"))) && (mid == null || mid.equals(s.get("memberId")))));
			if (by.equals("zanNum") || by.equals("plNum"))
				l.sort(Comparator.comparing(s -> -(Integer) s.get(by)));
			return page(l, p);
		}
		case "release": {
			Integer pid = num(p.get("pid"));
			if (u == null || !cats.containsKey(pid))
				return st(1);
			int id = next(shops);
			Map<String, String> v = new HashMap<>();
			for (String k : SHOP)
				v.put(k, p.getOrDefault("shop." + k, ""));
			List<Map<String, Object>> im = new ArrayList<>();
			for (int i = 1; p.containsKey("bstr" + i); i++)
				im.add(o("imgPath", save(p.get("bstr" + i), "shop/" + id)));
			String mini = p.containsKey("thumbnail") ? save(p.get("thumbnail"), "shop/" + id + "_t") : im.isEmpty() ? "" : (String) im.get(0).get("imgPath");
			Map<String, Object> s = addShop(id, pid, null, (Integer) u.get("userid"), System.currentTimeMillis(), p.get("endDate"), v, mini, im);
			s.putAll(o("diffx", p.get("diffx"), "diffy", p.get("diffy")));
			return st(2);
		}
		case "releaseDel": {
			Integer id = num(p.get("shopid"));
			if (shops.remove(id) == null)
				return st(2);
			comments.removeIf(c -> c.get("news").equals(false) && c.get("tid").equals(id));
			praises.removeIf(k -> k.startsWith("s" + id + ":"));
			favs.removeIf(c -> c.get("szdx").equals(2) && c.get("sz_id").equals(id));
			return st(3);
		}
		case "search": {
			String q = p.getOrDefault("searStr", "").trim().toLowerCase();
			return page(newest(Stream.concat(shops.values().stream().map(s -> o("id", s.get("Id"), "type", s.get("type"), "title", s.get("title"), "createDate", s.get("createDate"))),
					news.values().stream().map(n -> o("id", n.get("id"), "type", n.get("channel"), "title", n.get("title"), "createDate", n.get("createDate"))))
					.filter(r -> ((String) r.get("title")).toLowerCase().contains(q))), p);
		}
		case "collectList":
			return page(newest(favs.stream().filter(c -> u != null && c.get("adid").equals(u.get("userid")))).stream().map(c -> {
				Map<String, Object> r = new LinkedHashMap<>(c);
				r.put("title", fav(c).get("title"));
				return r;
			}).collect(Collectors.toList()), p);
		case "collectAdd":
		case "collectDel": {
			Map<String, Object> c = o("adid", u == null ? null : u.get("userid"), "sz_id", num(p.get("szid")), "szdx", num(p.get("szdx")), "createDate", time(System.currentTimeMillis()));
			Predicate<Map<String, Object>> same = f -> f.get("adid").equals(c.get("adid")) && f.get("sz_id").equals(c.get("sz_id")) && f.get("szdx").equals(c.get("szdx"));
			if (op.equals("collectDel"))
				return st(u == null ? 1 : favs.removeIf(same) ? 2 : 3);
			if (u == null || fav(c) == null)
				return st(1);
			if (favs.stream().anyMatch(same))
				return st(3);
			favs.add(c);
			return st(2);
		}
		case "version":
			return version;
		}
		return st(1);
	}

	// ---------- 数据操作 ----------
	private Map<String, Object> addShop(int id, int pid, Integer area, Integer member, long t, String end, Map<String, String> v, String mini, List<Map<String, Object>> im) {
		Map<String, Object> s = o("Id", id, "pid", pid, "type", cats.get(pid).get("type"), "areaId", area, "memberId", member);
		for (String k : SHOP)
			s.put(k, v.get(k));
		s.putAll(o("miniIcon", mini, "shopimgs", im, "zanNum", 0, "plNum", 0, "isTop", false, "isRecommed", false, "stas", 1, "createDate", time(t), "endDate", null));
		try {
			s.put("endDate", time(LocalDate.parse(end.trim(), YMD).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
		} catch (Exception e) {
			// 没有或无法识别的有效期
		}
		shops.put(id, s);
		return s;
	}

	private void comment(boolean nw, int tid, Map<String, Object> u, String content, long t) {
		comments.add(o("news", nw, "tid", tid, "adid", u.get("userid"), "content", content, "createDate", time(t)));
		inc(nw ? news.get(tid) : shops.get(tid), "plNum");
	}

	private Map<String, Object> counts(boolean nw, int s, Map<String, Object> t) {
		Object a = t == null ? 0 : t.get(nw ? "dzNum" : "zanNum"), b = t == null ? 0 : t.get("plNum");
		return nw ? o("status", s, "dzNum", a, "plNum", b) : o("status", s, "favInt", a, "revInt", b);
	}

	private Map<String, Object> target(boolean nw, Map<String, String> p) {
		return nw ? news.get(num(p.get("newsid"))) : shops.get(num(p.get("shopid")));
	}

	private Map<String, Object> fav(Map<String, Object> c) {
		return (c.get("szdx").equals(1) ? news : shops).get(c.get("sz_id"));
	}

	private Map<String, Object> byName(String n) {
		return users.values().stream().filter(u -> u.get("username").equals(n)).findFirst().orElse(null);
	}

	private static Object id(Map<String, Object> t) {
		return t.containsKey("Id") ? t.get("Id") : t.get("id");
	}

	private static String key(boolean nw, Map<String, Object> t, Map<String, Object> u) {
		return (nw ? "n" : "s") + id(t) + ":" + u.get("userid");
	}

	private static void inc(Map<String, Object> t, String k) {
		t.put(k, (Integer) t.get(k) + 1);
	}

	private static int next(Map<Integer, ?> m) {
		return m.isEmpty() ? 1 : Collections.max(m.keySet()) + 1;
	}

	private static String must(String s) {
		if (s == null || s.trim().isEmpty())
			throw new IllegalArgumentException();
		return s;
	}

	/** 最新的在前；同一时刻的后加入者在前 */
	private static List<Map<String, Object>> newest(Stream<Map<String, Object>> s) {
		List<Map<String, Object>> l = s.collect(Collectors.toList());
		Collections.reverse(l);
		l.sort(Comparator.comparing(r -> -(Long) ((Map<?, ?>) r.get("createDate")).get("time")));
		return l;
	}

	/** 每页 10 条；没有页码时返回全部 */
	private static List<?> page(List<?> l, Map<String, String> p) {
		Integer n = num(p.get("pager.pageNumber"));
		if (n == null)
			return l;
		int from = Math.max(n - 1, 0) * PAGE;
		return from >= l.size() ? Collections.emptyList() : l.subList(from, Math.min(from + PAGE, l.size()));
	}

	// ---------- 图片 ----------
	private String save(String b64, String name) throws IOException {
		byte[] b = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
		if (b.length == 0)
			throw new IOException("empty image");
		String path = "/upload/" + name + "_" + (++seq) + ((b[0] & 0xff) == 0x89 ? ".png" : ".jpg");
		write(path, b);
		return path;
	}

	private void placeholder(String path) throws IOException {
		if (!path.endsWith(".png")) {
			write(path, "placeholder".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(), 0xDDDDDD);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		write(path, out.toByteArray());
	}

	private void write(String path, byte[] b) throws IOException {
		Path f = dir.resolve(path.substring(1));
		Files.createDirectories(f.getParent());
		Files.write(f, b);
	}

	private static List<Map<String, Object>> imgs(String k, String list) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String s : list.split(";"))
			if (!s.isEmpty())
				l.add(o(k, s));
		return l;
	}

	// ---------- JSON ----------
	private static Integer num(String s) {
		return s == null || s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
	}

	private static Map<String, Object> st(int s) {
		return o("status", s);
	}

	private static Map<String, Object> time(long ms) {
		return o("time", ms);
	}

	private static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object v) {
		if (v instanceof Map)
			return ((Map<?, ?>) v).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
		if (v instanceof Collection)
			return ((Collection<?>) v).stream().map(BackendServer::json).collect(Collectors.joining(",", "[", "]"));
		if (!(v instanceof String))
			return String.valueOf(v);
		StringBuilder b = new StringBuilder("\"");
		for (char c : ((String) v).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
