/*
 * Stand-in for the app's radio service: the "serviceinfo" address of Constants.getUrl() and every
 * module it hands out (GarvolioRADIOLIST, GarvolioRADIO, GarvolioMUSIC, GarvolioSYNC,
 * GarvolioCOLLECT, GarvolioREPORT, GarvolioRTL, GarvolioUSER, IPX images, MUP song files) plus the
 * apk download. It speaks the app's XML protocol (see NetWork and ParseProtocol) on loopback and
 * computes each answer from the request and the data file stubs/data/radio.xml; the sign-in
 * requests go to the SignIn stand-in. Start: see README, "Radio-service stand-in".
 */
package stubs.radio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class RadioServer {
	public static final String DATA = "stubs/data/radio.xml";

	/** Module name (as the app's Preferences.MODLES reads it) and its path on this server. */
	static final String[][] MODULES = {
		{"GarvolioMUSIC", "music"}, {"GarvolioSYNC", "sync"}, {"GarvolioRADIO", "radio"},
		{"GarvolioUSER", "user"}, {"GarvolioREPORT", "report"}, {"GarvolioRTL", "rtl"},
		{"IPX", "ipx?p="}, {"MUP", "mup/"}, {"GarvolioCOLLECT", "collect"},
		{"GarvolioRADIOLIST", "radiolist"}};

	/** The request keys (<k>) that each XML path answers. */
	static final Map<String, List<String>> KEYS = Map.of(
		"serviceinfo", List.of("serviceinfo"),
		"radiolist", List.of("radiolist"),
		"radio", List.of("rdetail", "rsearch"),
		"music", List.of("mext"),
		"sync", List.of("getfavor", "addfavor", "delfavor"),
		"collect", List.of("favor", "pdgj", "gqgj"),
		"report", List.of("report"),
		"user", List.of("prelogin", "preregister", "addpreregister", "addregister", "userlogin"));

	static final String[] LOG_KINDS = {"<SONG_PLAY>", "<SOFTWARE_ERROR>", "<PV_PLAY>"};
	static final int RECENT_MAX = 20;

	private final Element data;
	private final Map<String, Element> nodes = new HashMap<String, Element>();
	private final Map<String, Element> songs = new HashMap<String, Element>();
	private final Map<String, Element> albums = new HashMap<String, Element>();
	private final Map<String, Element> singers = new HashMap<String, Element>();
	private final Set<String> images = new HashSet<String>();
	private final SignIn signIn;

	/** Per signed-in user (uid): favourite song ids, never-play song ids, recent radios, songs played past half. */
	private final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
	private final Map<String, Set<String>> neverPlay = new HashMap<String, Set<String>>();
	private final Map<String, List<String>> recentRadios = new HashMap<String, List<String>>();
	private final Map<String, List<String>> heard = new HashMap<String, List<String>>();
	/** Feedback reports ("uid|type|contact|content") and log lines as they arrived. */
	public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

	private HttpServer http;
	private ExecutorService pool;

	public RadioServer(File dataFile) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		data = f.newDocumentBuilder().parse(dataFile).getDocumentElement();
		List<String> names = new ArrayList<String>();
		org.w3c.dom.NodeList every = data.getElementsByTagName("*");
		for (int i = 0; i < every.getLength(); i++) {
			Element e = (Element) every.item(i);
			String id = e.getAttribute("id");
			switch (e.getTagName()) {
			case "folder": case "radio": nodes.put(id, e); break;
			case "song": songs.put(id, e); break;
			case "album": albums.put(id, e); break;
			case "singer": singers.put(id, e); break;
			case "user": names.add(e.getAttribute("name")); break;
			}
			if (e.hasAttribute("icon")) images.add(e.getAttribute("icon"));
			if (e.hasAttribute("img")) images.add(e.getAttribute("img"));
		}
		signIn = new SignIn(names);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public static RadioServer start(int port, String dataFile) throws Exception {
		RadioServer s = new RadioServer(new File(dataFile));
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address that Constants.getUrl() takes from the garvolio.server setting. */
	public String serviceUrl() {
		return "http://127.0.0.1:" + port() + "/serviceinfo/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		RadioServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DATA);
		System.out.println("Radio-service stand-in on " + s.serviceUrl()
				+ " (point the app at it with -Dgarvolio.server=" + s.serviceUrl() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String first = path.substring(1).split("/")[0];
			switch (first) {
			case "rtl": log(ex); return;
			case "ipx": image(ex); return;
			case "mup": song(ex, path.substring("/mup/".length())); return;
			case "apk": apk(ex, path.substring("/apk/".length())); return;
			}
			if (!KEYS.containsKey(first) || !"POST".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			Element req;
			try (InputStream in = ex.getRequestBody()) {
				req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} catch (Exception e) {
				send(ex, 400, "text/plain", new byte[0]);
				return;
			}
			String k = text(req, "k");
			String reply = KEYS.get(first).contains(k) ? answer(k, req, ex) : err("ERR:001");
			send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private synchronized String answer(String k, Element req, HttpExchange ex) {
		String uid = signIn.uidOf(text(child(req, "srqh"), "sid"));
		switch (k) {
		case "serviceinfo": return serviceInfo(req, ex.getRequestHeaders().getFirst("Host"));
		case "radiolist": return radioList(req);
		case "rdetail": return radioDetail(req, uid);
		case "rsearch": return search(req);
		case "mext": return expandInfo(text(req, "w"));
		case "report":
			Element r = child(req, "r");
			if (text(r, "z").trim().isEmpty()) return err("ERR:001");
			// z is "contact|content", URL-encoded by the app (DMUtil.encode)
			feedback.add(text(child(req, "srqh"), "uid") + "|" + text(r, "t") + "|" + decode(text(r, "z")));
			return "<c><srsh><sc>OK</sc><okn>Thank you for the feedback</okn></srsh></c>";
		}
		if (KEYS.get("user").contains(k)) return signIn.answer(k, req);
		// the rest keeps data per signed-in user
		if (uid == null) return err("ERR:002");
		String song = text(child(req, "s"), "id");
		switch (k) {
		case "getfavor":
			List<String> list = list(favourites, uid);
			int sp = num(text(child(req, "s"), "sp"), 0), cn = num(text(child(req, "s"), "cn"), list.size());
			StringBuilder b = new StringBuilder("<list><listid>1</listid><song_cata>");
			for (String id : list.subList(Math.min(sp, list.size()), Math.min(list.size(), sp + cn))) {
				Element s = songs.get(id);
				b.append("<song>").append(el("id", id)).append(el("tt", s.getAttribute("title")))
						.append(el("at", singers.get(s.getAttribute("singer")).getAttribute("name")))
						.append(el("hb", "/hq/" + id + ".wav")).append(el("lb", "/lq/" + id + ".wav"))
						.append(el("pl", s.getAttribute("secs"))).append(el("ab", s.getAttribute("album")))
						.append("</song>");
			}
			return ok(b.append("</song_cata></list>").toString());
		case "addfavor":
			if (!songs.containsKey(song)) return err("ERR:003");
			if (!list(favourites, uid).contains(song)) list(favourites, uid).add(song);
			return ok("");
		case "delfavor":
			list(favourites, uid).remove(song);
			return ok("");
		case "favor":
			if (!"unlike".equals(text(req, "type")) || !songs.containsKey(text(req, "w"))) return err("ERR:003");
			Set<String> never = neverPlay.get(uid);
			if (never == null) neverPlay.put(uid, never = new HashSet<String>());
			never.add(text(req, "w"));
			return ok("");
		case "pdgj":
			String radio = text(req, "rw");
			if (!"radio".equals(tag(nodes.get(radio)))) return err("ERR:003");
			List<String> recent = list(recentRadios, uid);
			recent.remove(radio);
			recent.add(0, radio);
			if (recent.size() > RECENT_MAX) recent.remove(RECENT_MAX);
			return ok("");
		default: // gqgj: a song played past its half
			if (!songs.containsKey(text(req, "songid"))) return err("ERR:003");
			list(heard, uid).add(text(req, "songid"));
			return ok("");
		}
	}

	/** Module urls on the address the client used; upd only when the client's version is older. */
	private String serviceInfo(Element req, String host) {
		String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
		StringBuilder b = new StringBuilder();
		String cv = text(child(req, "srqh"), "cv");
		for (Element c : all(data)) {
			if (c.getTagName().equals("client") && c.getAttribute("name").equals(cv.split("[0-9]")[0])
					&& older(cv, c.getAttribute("ver"))) {
				b.append("<upd>").append(el("fce", c.getAttribute("fce")))
						.append(el("url", base + "apk/" + c.getAttribute("ver") + ".apk"))
						.append(el("des", c.getAttribute("des"))).append(el("ver", c.getAttribute("ver"))).append("</upd>");
			}
		}
		b.append("<mus>");
		for (String[] m : MODULES) {
			b.append("<md>").append(el("mn", m[0])).append(el("url", base + m[1])).append(el("ver", "1")).append("</md>");
		}
		return ok(b.append("</mus>").toString());
	}

	/** True when the version numbers before the first "_" of a are below those of b. */
	static boolean older(String a, String b) {
		String[] x = a.split("_")[0].replaceAll("^[^0-9]*", "").split("\\."), y = b.split("_")[0].replaceAll("^[^0-9]*", "").split("\\.");
		for (int i = 0; i < y.length; i++) {
			int d = (i < x.length ? num(x[i], 0) : -1) - num(y[i], 0);
			if (d != 0) return d < 0;
		}
		return false;
	}

	/** The children of a node, from sp, rc of them (0: all), lvl levels deep. */
	private String radioList(Element req) {
		Element node = nodes.get(text(req, "id"));
		if (!"folder".equals(tag(node))) return err("ERR:001");
		return ok(children(node, num(text(req, "lvl"), 1), num(text(req, "sp"), 0), num(text(req, "rc"), 0)));
	}

	private String children(Element folder, int levels, int start, int count) {
		List<Element> kids = all(folder);
		int end = count > 0 ? Math.min(kids.size(), start + count) : kids.size();
		StringBuilder b = new StringBuilder();
		for (Element e : kids.subList(Math.min(start, end), end)) {
			boolean isFolder = e.getTagName().equals("folder");
			b.append("<nd>").append(el("id", e.getAttribute("id"))).append(el("nm", e.getAttribute("name")))
					.append(el("url", e.getAttribute("icon"))).append(el("rd", e.getAttribute("desc")))
					.append(el("type", isFolder ? "f" : "r"))
					.append(el("cnt", isFolder ? all(e).size() : ids(e, "songs").size()));
			if (isFolder && levels > 1) b.append(children(e, levels - 1, 0, 0));
			b.append("</nd>");
		}
		return b.toString();
	}

	/** A page of a radio's songs (the user's never-play songs left out), its total and related radios. */
	private String radioDetail(Element req, String uid) {
		Element radio = nodes.get(text(req, "v1"));
		if (!"radio".equals(tag(radio))) return err("ERR:002");
		List<String> list = new ArrayList<String>(ids(radio, "songs"));
		if (uid != null && neverPlay.containsKey(uid)) list.removeAll(neverPlay.get(uid));
		// the next page starts after the last song the client has (mid), else at f
		int start = list.indexOf(text(req, "mid")) + 1;
		if (start == 0) start = Math.min(num(text(req, "f"), 0), list.size());
		int end = Math.min(list.size(), start + num(text(req, "g"), 30));
		StringBuilder b = new StringBuilder("<v>").append(radioInfo(radio)).append(el("rc", radio.getAttribute("pop")))
				.append("<rm>").append(el("k1", start)).append(el("l1", list.size()));
		for (String id : list.subList(start, end)) {
			Element s = songs.get(id);
			b.append("<rmv>").append(el("w", id)).append(el("x", s.getAttribute("title")))
					.append(el("o", singers.get(s.getAttribute("singer")).getAttribute("name")))
					.append(el("n2", "/hq/" + id + ".wav")).append(el("n3", "/lq/" + id + ".wav"))
					.append(el("lo", s.getAttribute("secs"))).append(el("zz", s.getAttribute("album")))
					.append(el("gs", s.getAttribute("singer"))).append("</rmv>");
		}
		b.append("</rm></v>");
		List<String> related = ids(radio, "related");
		if (!related.isEmpty()) {
			b.append("<d3>").append(el("dn", "Listeners of " + radio.getAttribute("name") + " also like"));
			for (String id : related) b.append("<v>").append(radioInfo(nodes.get(id))).append("</v>");
			b.append("</d3>");
		}
		return ok(b.append(el("pid", ((Element) radio.getParentNode()).getAttribute("id"))).toString());
	}

	private String radioInfo(Element radio) {
		return el("rw", radio.getAttribute("id")) + el("rn", radio.getAttribute("name"))
				+ el("rd", radio.getAttribute("desc")) + el("n1", radio.getAttribute("icon"));
	}

	/** Radios whose name or description holds the keyword (any case), page pn of np. */
	private String search(Element req) {
		String key = text(req, "v1").trim().toLowerCase();
		List<Element> found = new ArrayList<Element>();
		for (Element e : nodes.values()) {
			if (e.getTagName().equals("radio") && !key.isEmpty() && (e.getAttribute("name") + "\n" + e.getAttribute("desc")).toLowerCase().contains(key)) {
				found.add(e);
			}
		}
		found.sort((a, b) -> a.getAttribute("id").compareTo(b.getAttribute("id")));
		int np = num(text(req, "np"), 20), start = Math.min(found.size(), num(text(req, "pn"), 0) * np);
		StringBuilder b = new StringBuilder("<r>").append(el("t", found.size()));
		for (Element e : found.subList(start, Math.min(found.size(), start + np))) {
			b.append("<v>").append(el("rw", e.getAttribute("id"))).append(el("rn", e.getAttribute("name")))
					.append(el("n1", e.getAttribute("icon"))).append("</v>");
		}
		return ok(b.append("</r>").append(el("ver", "1")).toString());
	}

	/** The album and singer of a song. */
	private String expandInfo(String songId) {
		Element s = songs.get(songId);
		if (s == null) return err("ERR:001");
		Element a = albums.get(s.getAttribute("album")), p = singers.get(s.getAttribute("singer"));
		return ok("<va>" + el("s", a.getAttribute("name")) + el("sd", a.getAttribute("desc")) + el("n", a.getAttribute("img"))
				+ "</va><vp>" + el("s", p.getAttribute("name")) + el("sd", p.getAttribute("desc")) + el("n", p.getAttribute("img")) + "</vp>");
	}

	/** GarvolioRTL: a log line after "?", kept when it is one of the app's three kinds. */
	private void log(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		q = q == null ? "" : URLDecoder.decode(q.replace("+", "%2B"), "UTF-8");
		boolean known = false;
		for (String kind : LOG_KINDS) known |= q.startsWith(kind);
		if (known) logs.add(q);
		send(ex, known ? 200 : 400, "text/plain", (known ? "OK" : "").getBytes(StandardCharsets.UTF_8));
	}

	/** IPX: a w x h PNG in one colour of its own for each image path the data knows. */
	private void image(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String p = q.get("p");
		if (p == null || !images.contains(p)) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		int w = Math.max(1, Math.min(512, num(q.get("w"), 64))), h = Math.max(1, Math.min(512, num(q.get("h"), 64)));
		send(ex, 200, "image/png", png(w, h, 0x404040 | p.hashCode() & 0xbfbfbf));
	}

	/** MUP: a 10-second preview tone of the song, hq/ at 11025 Hz, lq/ at 8000 Hz. */
	private void song(HttpExchange ex, String path) throws IOException {
		String[] p = path.split("/");
		String id = p.length == 2 && p[1].endsWith(".wav") ? p[1].substring(0, p[1].length() - 4) : "";
		if (!songs.containsKey(id) || !p[0].equals("hq") && !p[0].equals("lq")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		ranged(ex, "audio/wav", wav(p[0].equals("hq") ? 11025 : 8000, 10, 220 + Integer.parseInt(id) % 20 * 20));
	}

	/** The update apk of a client version in the data: a small zip that names its version. */
	private void apk(HttpExchange ex, String file) throws IOException {
		for (Element c : all(data)) {
			if (c.getTagName().equals("client") && file.equals(c.getAttribute("ver") + ".apk")) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
					zip.putNextEntry(new ZipEntry("assets/version.txt"));
					zip.write(c.getAttribute("ver").getBytes(StandardCharsets.UTF_8));
				}
				ranged(ex, "application/vnd.android.package-archive", bytes.toByteArray());
				return;
			}
		}
		send(ex, 404, "text/plain", new byte[0]);
	}

	/** Sends the whole body, or the part a "Range: bytes=a-[b]" header asks for. */
	private static void ranged(HttpExchange ex, String type, byte[] body) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.trim().matches("bytes=\\d+-\\d*")) {
			send(ex, 200, type, body);
			return;
		}
		String[] r = range.trim().substring(6).split("-", -1);
		int from = num(r[0], 0), to = r[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, num(r[1], 0));
		if (from >= body.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] rows = new byte[(w * 3 + 1) * h];
		for (int i = 0; i < rows.length; i++) {
			int x = i % (w * 3 + 1);
			rows[i] = x == 0 ? 0 : (byte) (rgb >> (16 - (x - 1) % 3 * 8));
		}
		Deflater d = new Deflater();
		d.setInput(rows);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		new DataOutputStream(ihdr).writeInt(w);
		new DataOutputStream(ihdr).writeInt(h);
		ihdr.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(body.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(t);
		o.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		o.writeInt((int) crc.getValue());
	}

	/** 8-bit mono PCM WAV of a sine tone. */
	static byte[] wav(int rate, int seconds, int hz) throws IOException {
		int n = rate * seconds;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeBytes("RIFF");
		o.writeInt(Integer.reverseBytes(36 + n));
		o.writeBytes("WAVEfmt ");
		o.writeInt(Integer.reverseBytes(16));
		o.writeShort(Short.reverseBytes((short) 1));
		o.writeShort(Short.reverseBytes((short) 1));
		o.writeInt(Integer.reverseBytes(rate));
		o.writeInt(Integer.reverseBytes(rate));
		o.writeShort(Short.reverseBytes((short) 1));
		o.writeShort(Short.reverseBytes((short) 8));
		o.writeBytes("data");
		o.writeInt(Integer.reverseBytes(n));
		for (int i = 0; i < n; i++) o.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
		return bytes.toByteArray();
	}

	// --- small XML helpers, shared with SignIn ---

	static String ok(String body) {
		return "<c><srsh><sc>OK</sc></srsh>" + body + "</c>";
	}

	static String err(String code) {
		return "<c><srsh><sc>" + code + "</sc></srsh></c>";
	}

	static String el(String tag, Object text) {
		String t = String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + tag + ">" + t + "</" + tag + ">";
	}

	/** The first child element of that name, or null. */
	static Element child(Element parent, String tag) {
		for (Element e : all(parent)) {
			if (e.getTagName().equals(tag)) return e;
		}
		return null;
	}

	/** The text of a direct child, "" when there is none. */
	static String text(Element parent, String tag) {
		Element e = parent == null ? null : child(parent, tag);
		return e == null ? "" : e.getTextContent();
	}

	/** The child elements. */
	static List<Element> all(Element parent) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) list.add((Element) n);
		}
		return list;
	}

	private static List<String> ids(Element e, String attr) {
		List<String> list = new ArrayList<String>();
		for (String id : e.getAttribute(attr).trim().split("\\s+")) {
			if (!id.isEmpty()) list.add(id);
		}
		return list;
	}

	private static String tag(Element e) {
		return e == null ? "" : e.getTagName();
	}

	private static List<String> list(Map<String, List<String>> map, String uid) {
		List<String> l = map.get(uid);
		if (l == null) map.put(uid, l = new ArrayList<String>());
		return l;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
