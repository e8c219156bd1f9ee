package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for CGWS, the offline-timetable catalogue and problem-report service, under its fixed
 * host names (https://cd-ws.example/AndroidService.svc/…, https://wsandroid.example/ServiceContractV7.svc/…)
 * over TLS on 127.0.0.1. The catalogue lists one timetable made from the data set, served as a file
 * at /tt/&lt;ident&gt;.tt (a head line for the engine, the data, its CRC-32); versions come from the data
 * files' age; reports are accepted and kept in memory.
 */
final class Cgws {
	static final String HOST = "cd-ws.example";
	static final String TT_IDENT = "vlakc"; // the ident of the national timetable, which the app has downloaded first

	private final HttpsServer server;
	private final Data data;
	final List<byte[]> reports = Collections.synchronizedList(new ArrayList<>());

	private Cgws(HttpsServer server, Data data) { this.server = server; this.data = data; }

	int port() { return server.getAddress().getPort(); }

	void stop() { server.stop(0); }

	static Cgws start(Data data, Path keystore, String password, int port, ExecutorService pool) throws IOException {
		SSLContext ssl;
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, password.toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
		} catch (GeneralSecurityException e) {
			throw new IOException("keystore " + keystore + ": " + e, e);
		}
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(pool);
		Cgws c = new Cgws(server, data);
		server.createContext("/AndroidService.svc/", c::handleService);
		server.createContext("/ServiceContractV7.svc/uploadsupportrequestdata/", c::handleReport);
		server.createContext("/tt/", c::handleFile);
		server.createContext("/", ex -> { StubServers.send(ex, 404, "text/plain", "not served here\n"); ex.close(); });
		server.start();
		return c;
	}

	/**
	 * The timetable file: a head line "cgtt &lt;ident&gt; &lt;version&gt; &lt;last day&gt; &lt;name&gt;" (as the catalogue lists
	 * them), the data set's stations and timetable as text, then the CRC-32 of all that in 4 bytes, most
	 * significant first: the checksum and hash the engine stand-in checks (it reads the head line only).
	 */
	byte[] timetableFile() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("cgtt " + TT_IDENT + " " + version() + " " + lastDay() + " " + name() + "\n").getBytes(StandardCharsets.UTF_8));
		out.write(Files.readAllBytes(data.dir.resolve("stations.txt")));
		out.write(Files.readAllBytes(data.dir.resolve("timetable.txt")));
		CRC32 crc = new CRC32();
		crc.update(out.toByteArray());
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
		return out.toByteArray();
	}

	/** Minutes since 1970 of the newest data file: grows whenever the data set changes. */
	int version() throws IOException {
		long newest = 0;
		for (String f : new String[] { "stations.txt", "timetable.txt" })
			newest = Math.max(newest, Files.getLastModifiedTime(data.dir.resolve(f)).toMillis());
		return (int) (newest / 60000);
	}

	/** The timetable's last valid day (timetable.txt "lastday") as the engine counts days, from 1970-01-01; -1 for none. */
	private long lastDay() { return data.lastDay == null ? -1 : data.lastDay.toEpochDay(); }

	private String name() { return "Local railway (" + data.trains.size() + " trains, " + data.stations.size() + " stations)"; }

	private String link() {
		return "https://" + HOST + (port() == 443 ? "" : ":" + port()) + "/tt/" + TT_IDENT + ".tt";
	}

	private JsonObject node(boolean withName) throws IOException {
		JsonObject o = J.o("FileSize", timetableFile().length, "Version", version(), "LastDay", lastDay(), "DownloadLinks", J.a(link()));
		if (withName) {
			o.addProperty("Ident", TT_IDENT);
			o.addProperty("Name", name());
			o.addProperty("ImageId", "");
		}
		return o;
	}

	private void handleService(HttpExchange ex) throws IOException {
		try {
			String sub = ex.getRequestURI().getPath().substring("/AndroidService.svc/".length()).replace("/", "");
			JsonObject param = J.obj(StubServers.readJson(ex), "param");
			JsonObject res;
			switch (sub) {
			case "ttcatalogue": {
				res = J.o("ErrorCode", 0, "TiNodes", J.a(node(true)));
				break;
			}
			case "checkversions": {
				JsonArray nodes = new JsonArray();
				for (JsonElement id : J.arr(param, "TtIdents")) {
					if (TT_IDENT.equals(id.getAsString())) nodes.add(node(false));
					else nodes.add(J.o("FileSize", 0, "Version", 0, "LastDay", -1, "DownloadLinks", J.a()));
				}
				res = J.o("ErrorCode", 0, "CvNodes", nodes);
				break;
			}
			default:
				res = J.o("ErrorCode", 1, "ErrorMsg", "Unknown service " + sub);
			}
			StubServers.sendJson(ex, 200, res);
		} catch (RuntimeException e) {
			StubServers.sendJson(ex, 200, J.o("ErrorCode", 1, "ErrorMsg", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void handleReport(HttpExchange ex) throws IOException {
		try {
			JsonObject param = J.obj(StubServers.readJson(ex), "param");
			byte[] zip = Base64.getMimeDecoder().decode(J.str(param, "Data"));
			reports.add(zip);
			System.out.println("[cgws] problem report " + J.str(param, "RefId") + ": " + zip.length + " bytes");
			StubServers.sendJson(ex, 200, J.o("ErrorCode", 0));
		} catch (RuntimeException e) {
			StubServers.sendJson(ex, 200, J.o("ErrorCode", 1, "ErrorMsg", "Bad report data"));
		} finally {
			ex.close();
		}
	}

	private void handleFile(HttpExchange ex) throws IOException {
		try {
			if (!ex.getRequestURI().getPath().equals("/tt/" + TT_IDENT + ".tt")) { StubServers.send(ex, 404, "text/plain", "no such timetable\n"); return; }
			byte[] b = timetableFile();
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(b); }
		} finally {
			ex.close();
		}
	}
}
