package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-ins for the app's outside servers, on this machine only (loopback):
 * <ul>
 * <li>IPWS, the ticketing and timetable server: POST http://127.0.0.1:PORT/IP.svc/&lt;Method&gt; ({@link Ipws})</li>
 * <li>the MapPhone virtual-card service: POST http://127.0.0.1:PORT/MapPhoneServerWS.svc/&lt;method&gt; ({@link MapPhoneService})</li>
 * <li>CGWS, the offline-timetable catalogue and problem reports, over TLS under its fixed host names
 *     when a keystore is given ({@link Cgws}); its timetable files too.</li>
 * </ul>
 * The app is pointed at IPWS and MapPhone by its own custom-server setting (CommonDb.setupCustomServers);
 * CGWS by a hosts file and a trust store for the JVM (see stubs/server/tls.sh).
 */
public final class StubServers {
	private final HttpServer http;
	private final Cgws cgws;
	private final ExecutorService pool;
	final Ipws ipws;
	final MapPhoneService mapPhone;
	final Data data;

	private StubServers(HttpServer http, Cgws cgws, ExecutorService pool, Ipws ipws, MapPhoneService mapPhone, Data data) {
		this.http = http; this.cgws = cgws; this.pool = pool; this.ipws = ipws; this.mapPhone = mapPhone; this.data = data;
	}

	/** The HTTP port of IPWS and MapPhone. */
	public int port() { return http.getAddress().getPort(); }

	/** Base URL for the app's custom IPWS server setting. */
	public String ipwsUrl() { return "http://127.0.0.1:" + port(); }

	/** Base URL for the app's custom MapPhone server setting (ends with "/"). */
	public String mapPhoneUrl() { return "http://127.0.0.1:" + port() + "/MapPhoneServerWS.svc/"; }

	/** The CGWS TLS port, or -1 when CGWS is not served. */
	public int cgwsPort() { return cgws == null ? -1 : cgws.port(); }

	/** Makes an IPWS account (as Register does, with a known password) for a test or a manual run. */
	public void addAccount(String firstName, String surname, String email, String password) {
		ipws.addAccount(firstName, surname, email, password);
	}

	/**
	 * Makes a virtual card on MapPhone for an IPWS account (as newConfirmedAccount does from another phone: the
	 * account's password is the card PIN); holderName "First|LAST", birth yyyyMMdd. Returns the card number.
	 */
	public String addVirtualCard(String email, String holderName, String birth) {
		return mapPhone.addCard(email, J.o("HolderName", holderName, "HolderBirth", birth, "HolderState", "CZE"), false);
	}

	/** Makes a plastic card (In Karta, on MapPhone too) for an IPWS account, the same way; returns its 10-digit number. */
	public String addPlasticCard(String email, String holderName, String birth) {
		return mapPhone.addCard(email, J.o("HolderName", holderName, "HolderBirth", birth, "HolderState", "CZE"), true);
	}

	/** The last mail the stand-in "sent" to an address (the password Register or ResetPassword made), or null. */
	public String lastMailTo(String email) { return ipws.mailbox.get(email.toLowerCase()); }

	/** The texts of the feedback messages SendFeedback has received, oldest first. */
	public java.util.List<String> feedbackTexts() {
		java.util.List<String> texts = new java.util.ArrayList<>();
		synchronized (ipws.feedback) { for (com.google.gson.JsonObject q : ipws.feedback) texts.add(J.str(q, "sText")); }
		return texts;
	}

	/** The notification mask the app registered with its push token (RegisterForNotifications), or -1 when the token is not registered. */
	public int notificationMask(String token) {
		com.google.gson.JsonObject r = ipws.pushRegistrations.get(token);
		return r == null ? -1 : J.i(r, "iNotificationMask", -1);
	}

	/** The problem reports (zip archives) CGWS uploadsupportrequestdata has received, oldest first. */
	public java.util.List<byte[]> problemReports() {
		synchronized (cgws.reports) { return new java.util.ArrayList<>(cgws.reports); }
	}

	/**
	 * Starts IPWS and MapPhone on 127.0.0.1:port (0 = a free port), and CGWS over TLS when the system
	 * property stubserver.cgws.keystore names a PKCS12 keystore (password: stubserver.cgws.password,
	 * default "changeit"; port: stubserver.cgws.port, default 443).
	 */
	public static StubServers start(int port) throws IOException {
		Data data = new Data(dataDir());
		Ipws ipws = new Ipws(data);
		MapPhoneService mp = new MapPhoneService(ipws);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/IP.svc/", ex -> handleIpws(ex, ipws));
		http.createContext("/MapPhoneServerWS.svc/", ex -> handleMapPhone(ex, mp));
		http.createContext("/restrictions/", ex -> handleRestriction(ex, ipws));
		http.createContext("/agreements", ex -> { try { send(ex, 200, "text/html; charset=utf-8", ipws.agreementsPage()); } finally { ex.close(); } });
		http.createContext("/", ex -> send(ex, 404, "text/plain", "not served here\n"));
		http.start();
		ipws.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		Cgws cgws = null;
		String ks = System.getProperty("stubserver.cgws.keystore");
		if (ks != null && !ks.isEmpty()) {
			int cgPort = Integer.getInteger("stubserver.cgws.port", 443);
			try {
				cgws = Cgws.start(data, Paths.get(ks), System.getProperty("stubserver.cgws.password", "changeit"), cgPort, pool);
			} catch (IOException | RuntimeException e) {
				System.err.println("[stub] CGWS not served on port " + cgPort + ": " + e);
			}
		}
		return new StubServers(http, cgws, pool, ipws, mp, data);
	}

	public void stop() {
		http.stop(0);
		if (cgws != null) cgws.stop();
		pool.shutdownNow();
	}

	static Path dataDir() {
		return Data.defaultDir();
	}

	// ---------------------------------------------------------------- HTTP plumbing

	static JsonObject readJson(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (body.trim().isEmpty()) return new JsonObject();
			JsonElement e = JsonParser.parseString(body);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(b); }
	}

	static void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", body.toString());
	}

	private static void handleIpws(HttpExchange ex, Ipws ipws) throws IOException {
		try {
			String method = ex.getRequestURI().getPath().substring("/IP.svc/".length());
			if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, "text/plain", "POST only\n"); return; }
			JsonObject q;
			try {
				q = readJson(ex);
			} catch (RuntimeException e) {
				sendJson(ex, 500, J.o("ExceptionType", "ArgumentException", "Message", Ipws.ERR_GENERAL + " Bad request: " + e.getMessage()));
				return;
			}
			JsonElement d;
			try {
				d = ipws.call(method, q);
			} catch (Ipws.Fault f) {
				System.out.println("[ipws] " + method + " -> error " + f.code + " " + f.getMessage());
				sendJson(ex, 500, J.o("ExceptionType", "IpwsException", "Message", f.code + " " + f.getMessage()));
				return;
			} catch (RuntimeException e) {
				e.printStackTrace();
				sendJson(ex, 500, J.o("ExceptionType", e.getClass().getSimpleName(), "Message", Ipws.ERR_GENERAL + " Server error: " + e));
				return;
			}
			JsonObject res = new JsonObject();
			res.add("d", d == null ? JsonNull.INSTANCE : d);
			res.addProperty("t", System.currentTimeMillis() / 1000);
			sendJson(ex, 200, res);
		} finally {
			ex.close();
		}
	}

	/** GET /restrictions/&lt;id&gt;: a restriction's detail page (the sDetailUrl of train and journey details). */
	private static void handleRestriction(HttpExchange ex, Ipws ipws) throws IOException {
		try {
			String page = null;
			try { page = ipws.restrictionPage(Integer.parseInt(ex.getRequestURI().getPath().substring("/restrictions/".length()))); } catch (NumberFormatException e) { /* not a restriction id */ }
			if (page == null) send(ex, 404, "text/plain", "no such restriction\n");
			else send(ex, 200, "text/html; charset=utf-8", page);
		} finally {
			ex.close();
		}
	}

	private static void handleMapPhone(HttpExchange ex, MapPhoneService mp) throws IOException {
		try {
			String method = ex.getRequestURI().getPath().substring("/MapPhoneServerWS.svc/".length());
			JsonObject q;
			try { q = readJson(ex); } catch (RuntimeException e) { q = new JsonObject(); }
			JsonObject res;
			try {
				res = mp.call(method, q);
			} catch (RuntimeException e) {
				e.printStackTrace();
				res = J.o("Status", "ERR");
			}
			sendJson(ex, 200, res);
		} finally {
			ex.close();
		}
	}

	/** Manual run: java stubserver.StubServers [port] (the README's start command). Runs until killed. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		StubServers s = start(port);
		System.out.println("[stub] IPWS     " + s.ipwsUrl() + "/IP.svc/<Method>");
		System.out.println("[stub] MapPhone " + s.mapPhoneUrl() + "<method>");
		System.out.println("[stub] CGWS     " + (s.cgwsPort() < 0 ? "not served (no -Dstubserver.cgws.keystore)" : "https://cd-ws.example:" + s.cgwsPort() + " and https://wsandroid.example:" + s.cgwsPort()));
		System.out.println("[stub] data     " + s.data.dir.toAbsolutePath() + ": " + s.data.stations.size() + " stations, " + s.data.trains.size() + " trains");
		Thread.currentThread().join();
	}
}
