/*
 * STAND-IN for the app's server, which cannot be had. Plain JDK (com.sun.net.httpserver), bound to
 * 127.0.0.1: an HTTP port (default 80) answering every *.aspx endpoint the app's Conn classes call,
 * plus covers, audio files and downloads, and a stream port (default 8000) playing the radio
 * stations. Host names are ignored; requests are routed on the path (case-insensitive) and told
 * apart by their parameters. Replies are computed from stubs/server/data.xml and from what earlier
 * requests did. Points are given only by a test's Java call (givePoints, addPaidOrder).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import stubs.server.StubData.Dj;
import stubs.server.StubData.Episode;
import stubs.server.StubData.Product;
import stubs.server.StubData.Program;
import stubs.server.StubData.Topic;

public class StubServer {

	/** The app reckons 16 kbit/s audio: 2,000 bytes a second. */
	public static final int BYTES_PER_SECOND = 2000;
	/** Where every URL in a reply points (the hosts file maps it to 127.0.0.1). */
	public static final String BASE = "http://if.service.example/";
	/** Bytes a radio connection gets before the stream closes (about 200 s of audio). */
	public static final int STREAM_BYTES = 400 * 1024;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Chat times: the app shows text from index 9 on, i.e. the clock time. */
	private static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");
	private static final String ALL_KEY = "全部";

	private static final class User {
		String loginName, password, question, answer, nickName, uid, registTime, lastLogin;
		int xm;
		boolean shared, followed;
	}

	private static final class Msg {
		String id, nick, text, from;
		LocalDateTime time;
	}

	private final StubData data;
	private final byte[] png;
	private HttpServer http, stream;
	private ExecutorService pool;

	private String updateState = "3";
	private int lastUid = 100000;
	private int lastChatId = 0;
	private final Map<String, User> users = new LinkedHashMap<>();
	/** login name → (product id → purchase time), in purchase order */
	private final Map<String, LinkedHashMap<String, String>> purchases = new HashMap<>();
	/** product id → comments, oldest first */
	private final Map<String, List<Msg>> comments = new HashMap<>();
	/** station T → chat messages, oldest first */
	private final Map<String, List<Msg>> chats = new HashMap<>();
	private final Map<String, Integer> flowers = new HashMap<>();
	private final Set<String> flowersGiven = new HashSet<>();
	private final Set<String> notesSent = new HashSet<>();
	private final Set<String> answered = new HashSet<>();
	/** order id → {login name, points} */
	private final Map<String, String[]> orders = new HashMap<>();
	private final List<Map<String, String>> reports = new ArrayList<>();
	private final List<Map<String, String>> playReports = new ArrayList<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final List<Map<String, String>> radioNotes = new ArrayList<>();
	private final List<String> requestLog = new ArrayList<>();

	public StubServer() {
		this(StubData.locate());
	}

	public StubServer(File dataFile) {
		data = StubData.load(dataFile);
		for (Dj dj : data.djs.values()) {
			flowers.put(dj.id, dj.flowers);
		}
		for (String[] c : data.comments) {
			comments.computeIfAbsent(c[0], k -> new ArrayList<>()).add(msg(c[1], c[3], LocalDateTime.parse(c[2], TIME)));
		}
		for (String[] c : data.chats) {
			chats.computeIfAbsent(c[0], k -> new ArrayList<>()).add(msg(c[1], c[3], LocalDateTime.parse(c[2], TIME)));
		}
		png = makePng();
	}

	public static void main(String[] args) throws Exception {
		new StubServer().start(80, 8000);
		System.out.println("stub server on 127.0.0.1:80 and :8000");
		new CountDownLatch(1).await();
	}

	// ------------------------------------------------------------------ lifecycle

	public void start() throws IOException {
		start(80, 8000);
	}

	public synchronized void start(int httpPort, int streamPort) throws IOException {
		if (http != null) {
			throw new IllegalStateException("already started");
		}
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		try {
			stream = HttpServer.create(new InetSocketAddress(lo, streamPort), 50);
		} catch (IOException e) {
			http = null;
			pool.shutdownNow();
			throw e;
		}
		stream.createContext("/", this::radio);
		stream.setExecutor(pool);
		http.start();
		stream.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			stream.stop(0);
			pool.shutdownNow();
			http = null;
			stream = null;
		}
	}

	// ------------------------------------------------------------------ Java API for tests

	/** Adds points to a registered user; returns the new balance, or -1 for an unknown user. */
	public synchronized int givePoints(String loginName, int xm) {
		User u = users.get(loginName);
		if (u == null) {
			return -1;
		}
		u.xm += xm;
		return u.xm;
	}

	/** The user's points, or -1 for an unknown user. */
	public synchronized int getPoints(String loginName) {
		User u = users.get(loginName);
		return u == null ? -1 : u.xm;
	}

	/**
	 * Records a paid recharge order (the trade number the payment library reports) and credits its
	 * points at once; Alipay/SelectAlipay.aspx then confirms it. Returns the new balance or -1.
	 */
	public synchronized int addPaidOrder(String orderId, String loginName, int xm) {
		int balance = givePoints(loginName, xm);
		if (balance >= 0) {
			orders.put(orderId, new String[] { loginName, String.valueOf(xm) });
		}
		return balance;
	}

	public synchronized boolean hasUser(String loginName) {
		return users.containsKey(loginName);
	}

	public synchronized boolean hasBought(String loginName, String productId) {
		return bought(loginName, productId);
	}

	/** Versioncheck US: "3" go on (default), "1" update forced, "2" update offered. */
	public synchronized void setUpdateState(String us) {
		updateState = us;
	}

	public synchronized String getUpdateState() {
		return updateState;
	}

	/** ReportLog.aspx requests: their parameters plus the V, PNO, TEL, UID headers and "time". */
	public synchronized List<Map<String, String>> getReports() {
		return new ArrayList<>(reports);
	}

	/** PlayReport.aspx requests (PID, PAID, Second, headers, time). */
	public synchronized List<Map<String, String>> getPlayReports() {
		return new ArrayList<>(playReports);
	}

	/** Feedback.aspx entries that were accepted (YJ, LX, headers, time). */
	public synchronized List<Map<String, String>> getFeedback() {
		return new ArrayList<>(feedback);
	}

	/** zhitiao.aspx notes that were sent (LN, NN, CN, T, time). */
	public synchronized List<Map<String, String>> getRadioNotes() {
		return new ArrayList<>(radioNotes);
	}

	/** Every request seen on the HTTP port, as "path?rawQuery" (a POST's form body in its place), oldest first. */
	public synchronized List<String> getRequestLog() {
		return new ArrayList<>(requestLog);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			String raw = ex.getRequestURI().getRawQuery();
			Map<String, String> q = query(raw);
			if ("POST".equals(ex.getRequestMethod())) {
				// a form body: its fields are read, and logged, as the query's would be
				raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				q.putAll(query(raw));
			}
			Map<String, String> h = new LinkedHashMap<>();
			for (String name : new String[] { "V", "PNO", "TEL", "UID" }) {
				String v = ex.getRequestHeaders().getFirst(name);
				if (v != null) {
					h.put(name, v);
				}
			}
			synchronized (this) {
				requestLog.add(ex.getRequestURI().getPath() + (raw == null ? "" : "?" + raw));
			}
			// files are sent outside the lock: a slow reader must not hold up other requests
			String xml = null;
			if (path.startsWith("/img/")) {
				sendBytes(ex, "image/png", png, null);
				return;
			} else if (path.startsWith("/audio/")) {
				Episode ep = data.episodes.get(path.substring(7).replace(".mp3", ""));
				if (ep != null) {
					sendBytes(ex, "audio/mpeg", null, ep);
					return;
				}
			} else if (path.startsWith("/download/")) {
				sendBytes(ex, "application/vnd.android.package-archive", apk(path), null);
				return;
			} else if (path.startsWith("/topic/")) {
				String page = topicPage(path);
				if (page != null) {
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else {
				synchronized (this) {
					xml = route(path, q, h);
				}
			}
			if (xml == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String route(String path, Map<String, String> q, Map<String, String> h) {
		switch (path) {
		case "/versioncheck.aspx":
			return versionCheck(q, h);
		case "/loginclient.aspx":
			return login(q);
		case "/userregister.aspx":
			return register(q, h);
		case "/typeclass.aspx":
			return classes();
		case "/productlist_zq.aspx":
			return homeList(q);
		case "/productlist.aspx":
			return q.containsKey("TID") ? topicBooks(q) : classList(q);
		case "/productinfo.aspx":
			return productInfo(q);
		case "/productaudiolist.aspx":
			return audioList(q);
		case "/playdownaudio.aspx":
			return playDownAudio(q);
		case "/playreport.aspx":
			return playReport(q, h);
		case "/reportlog.aspx":
			return reportLog(q, h);
		case "/search.aspx":
			return q.containsKey("Search") ? search(q) : q.containsKey("CID") ? classKeys(q) : hotKeys();
		case "/guessyoulike.aspx":
			return guessLike(q);
		case "/commentslist.aspx":
			return q.containsKey("content") ? postComment(q) : commentList(q);
		case "/topiclist.aspx":
			return q.containsKey("Top") ? topicTop(q) : topicClass();
		case "/programlist.aspx":
			if (q.containsKey("content")) {
				return postChat(q);
			} else if (q.containsKey("DJID")) {
				return giveFlowers(q);
			} else if (q.containsKey("PCID")) {
				return chatList(q);
			} else if (q.containsKey("PGID")) {
				return programBrief(q);
			}
			return programList(q);
		case "/zhitiao.aspx":
			return radioNote(q);
		case "/feedback.aspx":
			return feedback(q, h);
		case "/findintegral.aspx":
			return findIntegral(q);
		case "/getbackpassword.aspx":
			return q.containsKey("NN") ? editNickName(q) : q.containsKey("QTID") ? findPassword(q) : resetPassword(q);
		case "/mybuy.aspx":
			return q.containsKey("TJ") ? myBuyRecord(q) : myBuy(q);
		case "/alipay/buyproduct.aspx":
			return buyProduct(q);
		case "/alipay/selectalipay.aspx":
			return selectAlipay(q);
		case "/alipay/shareintegral.aspx":
			return shareIntegral(q);
		case "/share.aspx":
			return share(q);
		case "/softlist.aspx":
			return softList();
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ users

	private String versionCheck(Map<String, String> q, Map<String, String> h) {
		String uid = uid(q.containsKey("UID") ? q.get("UID") : h.get("UID"));
		User u = users.get(s(q, "LN"));
		if (u != null && !u.password.equals(s(q, "PW"))) {
			u = null;
		}
		if (u != null) {
			u.lastLogin = now();
		}
		String tel = q.containsKey("TEL") ? q.get("TEL") : s(h, "TEL");
		String v = q.containsKey("V") ? q.get("V") : s(h, "V");
		return new X().open("UInfo").el("UID", uid).el("TEL", tel).el("LN", u == null ? "" : u.loginName)
				.el("NN", u == null ? "" : u.nickName).el("TS", u == null ? "" : u.registTime)
				.el("LS", u == null ? "" : u.lastLogin).el("XM", u == null ? "0" : u.xm).close("UInfo")
				.open("V").el("NowV", v).el("NewV", data.newVersion).el("UVP", data.updateWord).el("US", updateState)
				.el("VF", BASE + "download/AndroidClient.apk").close("V")
				.open("LCInfo").el("CID", data.coverId).el("LC", img("loading" + data.coverId)).close("LCInfo").toString();
	}

	private String login(Map<String, String> q) {
		String ln = s(q, "LN");
		User u = users.get(ln);
		String error = ln.isEmpty() ? "请输入用户名" : u == null ? "用户名不存在" : !u.password.equals(s(q, "PW")) ? "密码错误" : null;
		if (error != null) {
			return new X().el("CW", error).toString();
		}
		u.lastLogin = now();
		return new X().open("UI").el("LN", u.loginName).el("NN", u.nickName).el("RTSJ", u.registTime)
				.el("LSJ", u.lastLogin).el("XM", u.xm).close("UI").toString();
	}

	private String register(Map<String, String> q, Map<String, String> h) {
		String ln = s(q, "LN");
		String error = ln.trim().isEmpty() || s(q, "PW").isEmpty() ? "用户名和密码不能为空"
				: users.containsKey(ln) ? "该用户名已被注册" : null;
		if (error != null) {
			return new X().el("CW", error).toString();
		}
		User u = new User();
		u.loginName = ln;
		u.password = s(q, "PW");
		u.question = s(q, "QTID");
		u.answer = s(q, "DA");
		u.nickName = s(q, "NN");
		u.uid = uid(h.get("UID"));
		u.registTime = now();
		u.lastLogin = u.registTime;
		users.put(ln, u);
		return new X().open("UI").el("UID", u.uid).el("LN", u.loginName).el("NN", u.nickName)
				.el("RTSJ", u.registTime).el("LSJ", u.lastLogin).close("UI").toString();
	}

	private String editNickName(Map<String, String> q) {
		User u = users.get(s(q, "LN"));
		String nn = s(q, "NN");
		if (u == null || nn.trim().isEmpty()) {
			return result("JG", false, u == null ? "用户不存在" : "昵称不能为空");
		}
		u.nickName = nn;
		return result("JG", true, "昵称修改成功");
	}

	private String findPassword(Map<String, String> q) {
		User u = users.get(s(q, "LN"));
		if (u == null) {
			return result("JG", false, "用户不存在");
		}
		if (!u.question.equals(s(q, "QTID")) || !u.answer.equals(s(q, "DA"))) {
			return result("JG", false, "密码问题或答案错误");
		}
		answered.add(u.loginName);
		return result("JG", true, "回答正确");
	}

	/** Allowed only after a correct answer to the user's question (findPassword). */
	private String resetPassword(Map<String, String> q) {
		User u = users.get(s(q, "LN"));
		if (u == null) {
			return result("JG", false, "用户不存在");
		}
		if (!answered.contains(u.loginName)) {
			return result("JG", false, "请先回答密码保护问题");
		}
		if (s(q, "PW").isEmpty()) {
			return result("JG", false, "密码不能为空");
		}
		u.password = q.get("PW");
		answered.remove(u.loginName);
		return result("JG", true, "密码修改成功,下次请使用新密码登录");
	}

	/** Feedback.aspx: YJ (the opinion, 1 to 500 characters), LX (contact). JG false refuses it. */
	private String feedback(Map<String, String> q, Map<String, String> h) {
		if (s(q, "YJ").trim().isEmpty() || s(q, "YJ").length() > 500) {
			return new X().el("JG", false).toString();
		}
		feedback.add(record(q, h));
		return new X().el("JG", true).toString();
	}

	private String findIntegral(Map<String, String> q) {
		User u = users.get(s(q, "LN"));
		return new X().el("LN", s(q, "LN")).el("XM", u == null ? 0 : u.xm).toString();
	}

	// ------------------------------------------------------------------ catalogue

	private String classes() {
		X x = new X().open("TS", "C", data.classes.size());
		for (StubData.Cls c : data.classes) {
			x.open("T").el("ID", c.id).el("CN", c.name).close("T");
		}
		return x.close("TS").toString();
	}

	/**
	 * ProductList_zq.aspx: CID (the home id means the hot products; "1", "2", "3" the month, week and
	 * total rankings), Top = page size, NP from 1.
	 */
	private String homeList(Map<String, String> q) {
		String cid = s(q, "CID");
		if (cid.equals("1") || cid.equals("2") || cid.equals("3")) {
			return rankList(cid, num(q, "Top", 20));
		}
		List<Product> list = new ArrayList<>();
		for (Product p : data.products.values()) {
			if (cid.equals(data.homeCid) ? p.hot : p.cid.equals(cid)) {
				list.add(p);
			}
		}
		return books(list, num(q, "NP", 1), num(q, "Top", 20), cid, false);
	}

	/**
	 * A ranking: the most played products out within the last 31 days (month, "1") or 7 days (week,
	 * "2") of the newest one, or of all ("3" total). Books carries only C and CID.
	 */
	private String rankList(String cid, int top) {
		String newest = "";
		for (Product p : data.products.values()) {
			newest = p.date.compareTo(newest) > 0 ? p.date : newest;
		}
		String since = cid.equals("3") ? "" : LocalDate.parse(newest).minusDays(cid.equals("1") ? 31 : 7).toString();
		List<Product> list = new ArrayList<>();
		for (Product p : data.products.values()) {
			if (p.date.compareTo(since) >= 0) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparingInt((Product p) -> p.plays).reversed());
		list = list.subList(0, Math.min(list.size(), top));
		X x = new X().open("Books", "C", list.size(), "CID", cid);
		for (Product p : list) {
			book(x, p);
		}
		return x.close("Books").toString();
	}

	/**
	 * Productlist.aspx by class: CID, tag (a class key; 全部 or none = all), Sorder ("0" newest,
	 * "1" hottest). SecondClassListConn and ProductListConn send the same parameters but count items
	 * by I and by T, so each I carries an empty T.
	 */
	private String classList(Map<String, String> q) {
		String cid = s(q, "CID");
		String tag = s(q, "tag");
		List<Product> list = new ArrayList<>();
		for (Product p : data.products.values()) {
			if ((cid.equals(data.homeCid) ? p.hot : p.cid.equals(cid))
					&& (tag.isEmpty() || tag.equals(ALL_KEY) || p.tags.contains(tag))) {
				list.add(p);
			}
		}
		if (s(q, "Sorder").equals("0")) {
			list.sort(Comparator.comparing((Product p) -> p.date).reversed());
		} else if (s(q, "Sorder").equals("1")) {
			list.sort(Comparator.comparingInt((Product p) -> p.plays).reversed());
		}
		return books(list, num(q, "NP", 1), num(q, "PC", 20), cid, true);
	}

	private String topicBooks(Map<String, String> q) {
		List<Product> list = new ArrayList<>();
		for (Topic t : data.topics) {
			if (t.id.equals(s(q, "TID"))) {
				for (String pid : t.products) {
					list.add(data.products.get(pid));
				}
			}
		}
		return books(list, num(q, "NP", 1), num(q, "PC", 20), s(q, "TID"), false);
	}

	private String search(Map<String, String> q) {
		String key = s(q, "Search").trim().toLowerCase(Locale.ROOT);
		List<Product> list = new ArrayList<>();
		for (Product p : data.products.values()) {
			StubData.Cls c = data.cls(p.cid);
			String text = (p.title + "|" + p.author + "|" + p.announcer + "|" + String.join("|", p.tags) + "|"
					+ (c == null ? "" : c.name)).toLowerCase(Locale.ROOT);
			if (!key.isEmpty() && text.contains(key)) {
				list.add(p);
			}
		}
		int np = num(q, "NP", 1), pc = num(q, "PC", 20);
		List<Product> page = page(list, np, pc);
		X x = new X().open("Books", "C", page.size(), "NP", np, "SP", pages(list.size(), pc), "SC", list.size(), "R",
				!list.isEmpty());
		for (Product p : page) {
			book(x, p);
		}
		return x.close("Books").toString();
	}

	private String hotKeys() {
		X x = new X().open("KS", "C", data.hotKeys.size(), "CID", "0");
		for (String k : data.hotKeys) {
			x.el("K", k);
		}
		return x.close("KS").toString();
	}

	/** The class's keys, 全部 (all) first. */
	private String classKeys(Map<String, String> q) {
		StubData.Cls c = data.cls(s(q, "CID"));
		List<String> keys = new ArrayList<>();
		keys.add(ALL_KEY);
		if (c != null) {
			keys.addAll(c.keys);
		}
		X x = new X().open("KS", "C", keys.size(), "CID", c == null ? "0" : c.id);
		for (String k : keys) {
			x.el("K", k);
		}
		return x.close("KS").toString();
	}

	/** Up to SL (the app holds 6) other products, same class first, then by plays. */
	private String guessLike(Map<String, String> q) {
		Product self = data.products.get(s(q, "PID"));
		List<Product> list = new ArrayList<>();
		for (Product p : data.products.values()) {
			if (p != self) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparing((Product p) -> self == null || !p.cid.equals(self.cid))
				.thenComparing(Comparator.comparingInt((Product p) -> p.plays).reversed()));
		list = list.subList(0, Math.min(list.size(), Math.min(6, num(q, "SL", 6))));
		X x = new X().open("Books", "C", list.size());
		for (Product p : list) {
			book(x, p);
		}
		return x.close("Books").toString();
	}

	private String productInfo(Map<String, String> q) {
		Product p = data.products.get(s(q, "PID"));
		if (p == null) {
			return new X().toString();
		}
		p.clicks++;
		StubData.Cls c = data.cls(p.cid);
		String mf = p.price == 0 ? "Y" : bought(s(q, "LN"), p.id) ? "B" : "N";
		return new X().open("Book").el("ID", p.id).el("SM", p.title).el("FM", img("cover" + p.id)).el("JJ", p.brief)
				.el("AC", p.episodes.size()).el("CN", c == null ? "" : c.name).el("CNID", p.cid).el("ZZ", p.author)
				.el("BY", p.announcer).el("ZT", p.state).el("DJL", p.clicks).el("DBL", p.plays).el("LP", p.price)
				.el("MF", mf).el("AFS", p.episodes.size()).el("QX", p.qx).close("Book").toString();
	}

	/**
	 * ProductAudioList.aspx: PID, NP from 1, PC, QX ("1" = the other order, newest episode first),
	 * LN. MS: "Y" free, "N" must be paid, "B" bought.
	 */
	private String audioList(Map<String, String> q) {
		Product p = data.products.get(s(q, "PID"));
		List<Episode> list = p == null ? new ArrayList<>() : new ArrayList<>(p.episodes);
		if (s(q, "QX").equals("1")) {
			Collections.reverse(list);
		}
		int np = num(q, "NP", 1), pc = num(q, "PC", 20);
		List<Episode> page = page(list, np, pc);
		X x = new X().open("PAL", "C", page.size(), "NP", np, "SP", pages(list.size(), pc), "New", p != null && p.update);
		for (Episode ep : page) {
			String ms = !ep.paid() ? "Y" : bought(s(q, "LN"), p.id) ? "B" : "N";
			x.open("A").el("ID", ep.id).el("AN", ep.name).el("DX", mb(ep.bytes())).el("SJ", mmss(ep.seconds))
					.el("MS", ms).close("A");
		}
		return x.close("PAL").toString();
	}

	/**
	 * PlayDownAudio.aspx: PAID, Type, LN. MS "Y" = may be played; PU is given only then. OA/NA name
	 * the previous/next episode ("0" when none).
	 */
	private String playDownAudio(Map<String, String> q) {
		Episode ep = data.episodes.get(s(q, "PAID"));
		String ln = s(q, "LN");
		X x = new X().open("AP").open("N");
		if (ep == null) {
			x.el("PAID", "0").close("N").open("OA").el("ONID", "0").el("ONMS", "N").close("OA")
					.open("NA").el("NID", "0").el("NMS", "N").close("NA");
			return x.close("AP").toString();
		}
		List<Episode> eps = ep.product.episodes;
		Episode prev = ep.no > 1 ? eps.get(ep.no - 2) : null;
		Episode next = ep.no < eps.size() ? eps.get(ep.no) : null;
		boolean ok = playable(ln, ep);
		x.el("PAID", ep.id).el("AN", ep.name).el("ZZ", ep.product.author).el("PU", ok ? BASE + "audio/" + ep.id + ".mp3" : "")
				.el("SJ", mmss(ep.seconds)).el("DX", mb(ep.bytes())).el("MS", ok ? "Y" : "N").close("N")
				.open("OA").el("ONID", prev == null ? "0" : prev.id).el("ONMS", prev != null && playable(ln, prev) ? "Y" : "N").close("OA")
				.open("NA").el("NID", next == null ? "0" : next.id).el("NMS", next != null && playable(ln, next) ? "Y" : "N").close("NA");
		return x.close("AP").toString();
	}

	private String playReport(Map<String, String> q, Map<String, String> h) {
		playReports.add(record(q, h));
		Product p = data.products.get(s(q, "PID"));
		if (p != null) {
			p.plays++;
		}
		return new X().el("R", true).toString();
	}

	private String reportLog(Map<String, String> q, Map<String, String> h) {
		reports.add(record(q, h));
		return new X().el("R", true).toString();
	}

	// ------------------------------------------------------------------ comments, topics, share

	/** CommentsList.aspx: PID, NP from 1, PC; newest first. */
	private String commentList(Map<String, String> q) {
		List<Msg> list = new ArrayList<>(comments.getOrDefault(s(q, "PID"), new ArrayList<>()));
		Collections.reverse(list);
		int np = num(q, "NP", 1), pc = num(q, "PC", 20);
		List<Msg> page = page(list, np, pc);
		X x = new X().open("CPC", "C", page.size(), "NP", np, "SP", pages(list.size(), pc));
		for (Msg m : page) {
			x.open("C").el("NN", m.nick).el("PN", m.text).el("SJ", m.time.format(TIME)).el("LY", m.from).close("C");
		}
		return x.close("CPC").toString();
	}

	private String postComment(Map<String, String> q) {
		Product p = data.products.get(s(q, "PID"));
		if (p == null || s(q, "content").trim().isEmpty()) {
			return new X().el("Commit", false).toString();
		}
		String nick = s(q, "nickname").isEmpty() ? "游客" : q.get("nickname");
		comments.computeIfAbsent(p.id, k -> new ArrayList<>()).add(msg(nick, q.get("content"), LocalDateTime.now()));
		return new X().el("Commit", true).toString();
	}

	/**
	 * TopicList.aspx without Top: all topics, the last of data.xml first; the app fills this list
	 * from the back, so it shows them in data.xml's order. This list has no PID: a type 4 topic's
	 * ID is its product's id.
	 */
	private String topicClass() {
		List<Topic> list = new ArrayList<>(data.topics);
		Collections.reverse(list);
		X x = new X().open("TP", "C", list.size());
		for (Topic t : list) {
			x.open("I").el("ID", t.type.equals("4") ? t.products.get(0) : t.id).el("TN", t.name).el("FM", img("topic" + t.id)).el("NX", t.type)
					.el("HU", t.url).el("TJY", t.brief).close("I");
		}
		return x.close("TP").toString();
	}

	/** TopicList.aspx with Top: up to Top home topics, then the headlines. */
	private String topicTop(Map<String, String> q) {
		List<Topic> list = new ArrayList<>();
		for (Topic t : data.topics) {
			if (t.top && list.size() < num(q, "Top", 5)) {
				list.add(t);
			}
		}
		X x = new X().open("TP", "C", list.size());
		for (Topic t : list) {
			x.open("I").el("ID", t.id).el("PID", t.type.equals("4") ? t.products.get(0) : "0").el("TN", t.name)
					.el("FM", img("topic" + t.id)).el("NX", t.type).el("HU", t.url).el("TJY", t.brief).close("I");
		}
		x.close("TP").open("XW", "C", data.news.size());
		for (String[] n : data.news) {
			x.open("AI").el("ID", n[0]).el("BT", n[1]).close("AI");
		}
		return x.close("XW").toString();
	}

	private String share(Map<String, String> q) {
		Product p = data.products.get(s(q, "pID"));
		String url = BASE + "download/AndroidClient.apk";
		String text = s(q, "ST").equals("8") && p != null ? data.shareProduct.replace("{title}", p.title) : data.shareApp;
		return new X().el("FX", text.replace("{url}", url)).toString();
	}

	private String softList() {
		X x = new X().open("softlist", "C", data.softs.size());
		for (StubData.Soft so : data.softs) {
			x.open("soft").el("softName", so.name).el("PIC", img("soft" + so.id))
					.el("link", BASE + "download/soft" + so.id + ".apk").el("Message", so.message)
					.el("Version", so.version).close("soft");
		}
		return x.close("softlist").toString();
	}

	private String topicPage(String path) {
		for (Topic t : data.topics) {
			if (path.equals("/topic/" + t.id + ".html")) {
				return "<html><head><meta charset=\"utf-8\"><title>" + esc(t.name) + "</title></head><body><h1>"
						+ esc(t.name) + "</h1><p>" + esc(t.brief) + "</p></body></html>";
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ purchases and points

	/**
	 * Alipay/BuyProduct.aspx: LN, ProductID. JG "0" bought (points charged), "1" not enough points
	 * (nothing charged), "2" nothing to buy (free or already bought), "3" unknown user or product.
	 */
	private String buyProduct(Map<String, String> q) {
		User u = users.get(s(q, "LN"));
		Product p = data.products.get(s(q, "ProductID"));
		if (u == null) {
			return result("JG", 3, "请先登录");
		} else if (p == null) {
			return result("JG", 3, "节目不存在");
		} else if (p.price == 0) {
			return result("JG", 2, "该节目免费，无需购买");
		} else if (bought(u.loginName, p.id)) {
			return result("JG", 2, "您已购买过该节目");
		} else if (u.xm < p.price) {
			return result("JG", 1, "您的虾米不足（需要" + p.price + "，余额" + u.xm + "），请先充值");
		}
		u.xm -= p.price;
		purchases.computeIfAbsent(u.loginName, k -> new LinkedHashMap<>()).put(p.id, now());
		return result("JG", 0, "购买成功，扣除" + p.price + "虾米，余额" + u.xm);
	}

	/** MyBuy.aspx: LN, NP from 1, PC; newest purchase first. */
	private String myBuy(Map<String, String> q) {
		List<Map.Entry<String, String>> list = new ArrayList<>(purchases.getOrDefault(s(q, "LN"), new LinkedHashMap<>()).entrySet());
		Collections.reverse(list);
		int np = num(q, "NP", 1), pc = num(q, "PC", 20);
		List<Map.Entry<String, String>> page = page(list, np, pc);
		X x = new X().open("Books", "C", page.size(), "NP", np, "SP", pages(list.size(), pc));
		for (Map.Entry<String, String> e : page) {
			Product p = data.products.get(e.getKey());
			x.open("I").el("ID", p.id).el("SM", p.title).el("SJ", e.getValue()).el("FM", img("cover" + p.id))
					.el("ZT", p.state).close("I");
		}
		return x.close("Books").toString();
	}

	/** MyBuy.aspx with TJ: JL = purchases counted up to TJ, BAC = all purchases. */
	private String myBuyRecord(Map<String, String> q) {
		int all = purchases.getOrDefault(s(q, "LN"), new LinkedHashMap<>()).size();
		return new X().el("JL", Math.min(all, num(q, "TJ", all))).el("BAC", all).toString();
	}

	/**
	 * Alipay/SelectAlipay.aspx: LN, OID. JG "2" the order was paid (points already credited by
	 * addPaidOrder), "1" the order belongs to another user, "0" no such paid order, "-1" unknown user.
	 */
	private String selectAlipay(Map<String, String> q) {
		User u = users.get(s(q, "LN"));
		String[] order = orders.get(s(q, "OID"));
		String jg, sm;
		if (u == null) {
			jg = "-1";
			sm = "用户不存在";
		} else if (order == null) {
			jg = "0";
			sm = "订单未支付";
		} else if (!order[0].equals(u.loginName)) {
			jg = "1";
			sm = "订单不属于该用户";
		} else {
			jg = "2";
			sm = "充值成功，获得" + order[1] + "虾米";
		}
		return new X().el("LN", s(q, "LN")).el("OID", s(q, "OID")).el("JG", jg).el("SM", sm)
				.el("XM", u == null ? 0 : u.xm).toString();
	}

	/**
	 * Alipay/ShareIntegral.aspx: LN, Type ("1" shared, "2" followed; none = ask). JG is
	 * "shared|followed", each 1 or 0. No points are given.
	 */
	private String shareIntegral(Map<String, String> q) {
		User u = users.get(s(q, "LN"));
		if (u == null) {
			return new X().el("LN", s(q, "LN")).el("JG", "0|0").el("SM", "请先登录").toString();
		}
		String sm = "查询成功";
		if (s(q, "Type").equals("1")) {
			u.shared = true;
			sm = "分享成功";
		} else if (s(q, "Type").equals("2")) {
			u.followed = true;
			sm = "关注成功";
		}
		return new X().el("LN", u.loginName).el("JG", (u.shared ? 1 : 0) + "|" + (u.followed ? 1 : 0)).el("SM", sm).toString();
	}

	// ------------------------------------------------------------------ radio

	private String programList(Map<String, String> q) {
		List<Program> list = data.stations.getOrDefault(s(q, "T"), new ArrayList<>());
		X x = new X().open("PL", "C", list.size());
		for (Program p : list) {
			x.open("JM").el("ID", p.id).el("PN", p.name).el("DJ", data.djs.get(p.dj).name)
					.el("SJ", p.start).close("JM");
		}
		return x.close("PL").toString();
	}

	/**
	 * PGID "0" = the programme on air now on station T. SJ and NSJ are start times (HH:mm), as in
	 * ProgramList.aspx; NSJ is empty when the next one is tomorrow.
	 */
	private String programBrief(Map<String, String> q) {
		String station = s(q, "T").isEmpty() ? "1" : q.get("T");
		Program p = data.program(s(q, "PGID"));
		List<Program> list = data.stations.getOrDefault(p == null ? station : p.station, new ArrayList<>());
		if (p == null) {
			String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
			for (Program c : list) {
				if (c.start.compareTo(now) <= 0 && now.compareTo(c.end) < 0) {
					p = c;
				}
			}
		}
		if (p == null) {
			return new X().toString();
		}
		int i = list.indexOf(p);
		Program n = list.get((i + 1) % list.size());
		Dj dj = data.djs.get(p.dj);
		return new X().open("PI").el("PGID", p.id).el("PN", p.name).el("JJ", p.brief).el("FM", img("program" + p.id))
				.el("DJName", dj.name).el("SJ", p.start)
				.open("DJInfo").el("DJID", dj.id).el("DJ", dj.name).el("DJPIC", img("dj" + dj.id))
				.el("DJhua", flowers.get(dj.id)).el("DJJS", dj.brief).close("DJInfo")
				.el("NPGID", n.id).el("NPN", n.name).el("NDJ", data.djs.get(n.dj).name)
				.el("NSJ", i + 1 < list.size() ? n.start : "").close("PI").toString();
	}

	/** One flower per UID, programme and day: commit "true", "have" (already given) or "false". */
	private String giveFlowers(Map<String, String> q) {
		Dj dj = data.djs.get(s(q, "DJID"));
		String uid = s(q, "UID");
		String commit;
		if (dj == null || uid.isEmpty() || uid.equals("0")) {
			commit = "false";
		} else if (!flowersGiven.add(uid + "|" + s(q, "PGID") + "|" + LocalDate.now())) {
			commit = "have";
		} else {
			flowers.merge(dj.id, 1, Integer::sum);
			commit = "true";
		}
		return new X().el("commit", commit).el("NowHuaNum", dj == null ? 0 : flowers.get(dj.id)).toString();
	}

	/** Chat of station T: messages with ID above PCID, newest first, at most Top. */
	private String chatList(Map<String, String> q) {
		List<Msg> list = new ArrayList<>();
		for (Msg m : chats.getOrDefault(s(q, "T"), new ArrayList<>())) {
			if (Integer.parseInt(m.id) > num(q, "PCID", 0)) {
				list.add(m);
			}
		}
		Collections.reverse(list);
		list = list.subList(0, Math.min(list.size(), num(q, "Top", 40)));
		X x = new X().open("CL", "C", list.size());
		for (Msg m : list) {
			x.open("CT").el("ID", m.id).el("NN", m.nick).el("PN", m.text).el("SJ", m.time.format(CHAT_TIME))
					.el("LY", m.from).close("CT");
		}
		return x.close("CL").toString();
	}

	private String postChat(Map<String, String> q) {
		if (s(q, "content").trim().isEmpty() || !data.stations.containsKey(s(q, "T"))) {
			return new X().el("commit", false).toString();
		}
		String nick = s(q, "nickname").isEmpty() ? "游客" : q.get("nickname");
		chats.computeIfAbsent(q.get("T"), k -> new ArrayList<>()).add(msg(nick, q.get("content"), LocalDateTime.now()));
		return new X().el("commit", true).toString();
	}

	/**
	 * zhitiao.aspx (a note to the station, one per user a day): LN, NN, CN, T. JG "5" may write
	 * (CN empty = asking), "1" sent, "2" failed (unknown user), "3" already sent today, "4" blank text.
	 */
	private String radioNote(Map<String, String> q) {
		User u = users.get(s(q, "LN"));
		String cn = s(q, "CN");
		String key = s(q, "LN") + "|" + LocalDate.now();
		String jg;
		if (u == null) {
			jg = "2";
		} else if (notesSent.contains(key)) {
			jg = "3";
		} else if (cn.isEmpty()) {
			jg = "5";
		} else if (cn.trim().isEmpty()) {
			jg = "4";
		} else {
			notesSent.add(key);
			radioNotes.add(record(q, new HashMap<>()));
			jg = "1";
		}
		return new X().el("JG", jg).toString();
	}

	/** Stream port: any path; a bounded MP3 byte stream of silent frames. */
	private void radio(HttpExchange ex) throws IOException {
		try {
			ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
			ex.getResponseHeaders().add("icy-name", String.valueOf(ex.getRequestHeaders().getFirst("Host")));
			ex.getResponseHeaders().add("icy-br", "16");
			ex.sendResponseHeaders(200, 0);
			OutputStream os = ex.getResponseBody();
			int seed = String.valueOf(ex.getRequestHeaders().getFirst("Host")).hashCode();
			for (int pos = 0; pos < STREAM_BYTES; pos += 10240) {
				os.write(mp3(seed, pos, Math.min(10240, STREAM_BYTES - pos)));
				os.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ helpers

	/** A new UID for "0" or none; a UID the client already has is kept (and never handed out again). */
	private String uid(String given) {
		if (given == null || given.isEmpty() || given.equals("0")) {
			return String.valueOf(++lastUid);
		}
		try {
			lastUid = Math.max(lastUid, Integer.parseInt(given));
		} catch (NumberFormatException e) {
			// not one of ours
		}
		return given;
	}

	private boolean bought(String loginName, String productId) {
		return purchases.getOrDefault(loginName, new LinkedHashMap<>()).containsKey(productId);
	}

	private boolean playable(String loginName, Episode ep) {
		return !ep.paid() || bought(loginName, ep.product.id);
	}

	private void book(X x, Product p) {
		book(x, p, false);
	}

	/** An I item; marked also starts with an empty T, the item tag ProductListConn counts. */
	private void book(X x, Product p, boolean marked) {
		x.open("I");
		if (marked) {
			x.el("T", "");
		}
		x.el("ID", p.id).el("FM", img("cover" + p.id)).el("SM", p.title).el("ZZ", p.author)
				.el("BY", p.announcer).el("ZT", p.state).el("AC", p.episodes.size()).el("DBL", p.plays)
				.el("isu", p.update).el("JJ", p.brief).close("I");
	}

	private String books(List<Product> list, int np, int pc, String cid, boolean marked) {
		List<Product> page = page(list, np, pc);
		X x = new X().open("Books", "C", page.size(), "NP", np, "SP", pages(list.size(), pc), "CID", cid.isEmpty() ? "0" : cid);
		for (Product p : page) {
			book(x, p, marked);
		}
		return x.close("Books").toString();
	}

	private static <T> List<T> page(List<T> all, int np, int pc) {
		int from = (np - 1) * pc;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pc)));
	}

	private static int pages(int total, int pc) {
		return Math.max(1, (total + pc - 1) / pc);
	}

	private Msg msg(String nick, String text, LocalDateTime time) {
		Msg m = new Msg();
		m.id = String.valueOf(++lastChatId);
		m.nick = nick;
		m.text = text;
		m.time = time;
		m.from = "Android";
		return m;
	}

	private static Map<String, String> record(Map<String, String> q, Map<String, String> h) {
		Map<String, String> r = new LinkedHashMap<>(q);
		r.putAll(h);
		r.put("time", now());
		return r;
	}

	private static String result(String tag, Object code, String word) {
		return new X().el(tag, code).el("SM", word).toString();
	}

	private static String img(String name) {
		return BASE + "img/" + name + ".png";
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static String mmss(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private static String mb(int bytes) {
		return String.format(Locale.ROOT, "%.2f", bytes / 1048576.0);
	}

	private static String s(Map<String, String> m, String key) {
		String v = m.get(key);
		return v == null ? "" : v;
	}

	/** A positive number from the parameter, else the default. */
	private static int num(Map<String, String> q, String key, int def) {
		try {
			int n = Integer.parseInt(s(q, key).trim());
			return n < 0 || (n == 0 && def > 0) ? def : n;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Parameters of a query; segments without '=' (the app's random token) are skipped. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String part : raw.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/**
	 * Binary content with Range support: "bytes=a-" or "bytes=a-b" gives 206 with Content-Range,
	 * a start past the end gives 416, no Range gives 200 and the whole file. An episode's bytes are
	 * made on demand (seconds * 2000 bytes).
	 */
	private static void sendBytes(HttpExchange ex, String type, byte[] body, Episode ep) throws IOException {
		long length = ep != null ? ep.bytes() : body.length;
		long from = 0, to = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=") && range.indexOf('-') > 6;
		if (partial) {
			String[] r = range.substring(6).split("-", 2);
			try {
				from = Long.parseLong(r[0].trim());
				if (!r[1].trim().isEmpty()) {
					to = Math.min(to, Long.parseLong(r[1].trim()));
				}
			} catch (NumberFormatException e) {
				partial = false;
				from = 0;
			}
			if (partial && from >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
		}
		byte[] out = ep != null ? mp3(ep.id.hashCode(), (int) from, (int) (to - from + 1))
				: Arrays.copyOfRange(body, (int) from, (int) to + 1);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (partial) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.sendResponseHeaders(partial ? 206 : 200, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
	}

	/**
	 * Bytes [pos, pos+len) of a deterministic MP3 made of silent 48-byte frames (MPEG-2 layer III,
	 * 16 kbit/s, 24 kHz, mono: exactly 2,000 bytes a second). After each frame's header and empty
	 * side info come the frame number and the seed, so every position differs.
	 */
	static byte[] mp3(int seed, int pos, int len) {
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			int p = pos + i, frame = p / 48, off = p % 48;
			int b;
			if (off < 4) {
				b = new int[] { 0xFF, 0xF3, 0x24, 0xC0 }[off];
			} else if (off >= 13 && off < 17) {
				b = frame >>> (8 * (16 - off));
			} else if (off >= 17 && off < 21) {
				b = seed >>> (8 * (20 - off));
			} else {
				b = 0;
			}
			out[i] = (byte) b;
		}
		return out;
	}

	/** Download bytes: deterministic, 32 KB, by name. */
	private static byte[] apk(String path) {
		byte[] b = new byte[32 * 1024];
		int seed = path.hashCode();
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (seed * 31 + i * 7);
		}
		b[0] = 'P';
		b[1] = 'K';
		return b;
	}

	private static byte[] makePng() {
		try {
			BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x4A90D9));
			g.fillRect(0, 0, 8, 8);
			g.dispose();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(img, "png", os);
			return os.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(Object o) {
		String s = String.valueOf(o);
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '"':
				b.append("&quot;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}

	/** A reply: &lt;root&gt; with elements in call order; attributes are name/value pairs in order. */
	private static final class X {
		private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");

		X open(String tag, Object... attrs) {
			b.append('<').append(tag);
			for (int i = 0; i + 1 < attrs.length; i += 2) {
				b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			}
			b.append('>');
			return this;
		}

		X close(String tag) {
			b.append("</").append(tag).append('>');
			return this;
		}

		X el(String tag, Object text) {
			return open(tag).text(text).close(tag);
		}

		private X text(Object text) {
			b.append(esc(text));
			return this;
		}

		@Override
		public String toString() {
			return b + "</root>";
		}
	}
}
