package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubserver.Data.Station;
import stubserver.Data.VlakPlusOffer;

/**
 * The IPWS ticket store: the tickets each account holds (it starts empty and sells none, its payment being refused;
 * tests put the tickets they sold into it, src/test/java/stubserver/SoldTickets.java), the sync of GetTickets (only
 * what the app does not hold yet or holds in an older state), the VlakPlus activation and the shared tickets' days.
 */
final class Tickets {
	private final Ipws ipws;
	private final Data data;

	Tickets(Ipws ipws) { this.ipws = ipws; this.data = ipws.data; }

	/** The signed-in account's tickets; one not issued to a device yet is issued to the first one that fetches it. */
	List<JsonObject> of(Ipws.Session s) {
		List<JsonObject> mine = ipws.tickets.computeIfAbsent(s.owner(), k -> Collections.synchronizedList(new ArrayList<>()));
		synchronized (mine) {
			for (JsonObject t : mine) if (J.str(t, "sDeviceId").isEmpty()) t.addProperty("sDeviceId", s.installId);
		}
		return mine;
	}

	/** GetTickets: the tickets the app does not know, those changed since, and returns not yet seen. */
	JsonObject sync(Ipws.Session s, JsonObject q) {
		JsonObject sp = J.obj(q, "oSynchronizeParam");
		Map<String, String> known = new HashMap<>();
		JsonArray codes = J.arr(sp, "asTransCodes"), changes = J.arr(sp, "asLastChange");
		for (int i = 0; i < codes.size(); i++) known.put(codes.get(i).getAsString(), i < changes.size() ? changes.get(i).getAsString() : "");
		Set<String> returnedKnown = new HashSet<>();
		for (JsonElement e : J.arr(sp, "asRetTransCodes")) returnedKnown.add(e.getAsString());
		JsonArray user = new JsonArray(), updated = new JsonArray(), retUser = new JsonArray();
		synchronized (of(s)) {
			for (JsonObject t : of(s)) {
				String code = J.str(t, "sTransCode");
				if (!known.containsKey(code)) user.add(t);
				else {
					if (!known.get(code).equals(J.str(t, "sLastChange"))) updated.add(t);
					if (J.b(t, "bReturned") && !returnedKnown.contains(code)) retUser.add(code);
				}
			}
		}
		return history(J.a(), user, updated, retUser);
	}

	static JsonObject history(JsonArray created, JsonArray user, JsonArray updated, JsonArray retUser) {
		return J.o("sConfirmationCartId", "", "aoCreated", created, "aoRestored", J.a(), "aoUser", user,
				"asRetCreated", J.a(), "asRetRestored", J.a(), "asRetUser", retUser, "asNotRet", J.a(), "aoUpdated", updated,
				"sTransCode", "", "asHasCompensation", J.a(), "asNotHasCompensation", J.a(), "sTransCodeLast", "",
				"asCommuterActivationsTransCodes", J.a(), "asCommuterActivations", J.a(), "asInvalidLiftagoCodes", J.a());
	}

	private static final Pattern ACTION_ID = Pattern.compile("[?&]actionid=\\s*(\\d+)");

	/**
	 * ActivateVlakPlus: the ticket's offer, named by the scanned code, activated at the user's position
	 * near the offer's station; issues the VlakPlus ticket and uses the offer up on the base ticket.
	 */
	JsonObject activateVlakPlus(Ipws.Session s, JsonObject q) {
		List<JsonObject> mine = of(s);
		synchronized (mine) {
			int idx = -1;
			for (int i = 0; i < mine.size(); i++) if (J.str(mine.get(i), "sTransCode").equals(J.str(q, "sTransCode"))) idx = i;
			if (idx < 0) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Ticket not found.");
			JsonObject base = mine.get(idx);
			int actionId = J.i(base, "iVlakPlusActionId", 0);
			VlakPlusOffer offer = data.vlakPlusOffers.get(actionId);
			if (actionId == 0 || offer == null || J.b(base, "bReturned")) throw new Ipws.Fault(Ipws.ERR_GENERAL, "This ticket has no VlakPlus offer to activate.");
			Matcher m = ACTION_ID.matcher(J.str(q, "sQrData"));
			if (!m.find() || Integer.parseInt(m.group(1)) != actionId) throw new Ipws.Fault(Ipws.ERR_GENERAL, "This QR code is not the VlakPlus offer of the ticket.");
			Station st = data.stationByKey.get(offer.stationKey);
			if (Data.distance(J.d(q, "dCoorX", 0), J.d(q, "dCoorY", 0), st.lat, st.lon) > offer.radius)
				throw new Ipws.Fault(Ipws.ERR_GENERAL, "The offer can be activated only at " + st.name + ".");

			JsonObject used = base.deepCopy();
			used.addProperty("iVlakPlusActionId", 0);
			used.addProperty("sLastChange", String.valueOf(Integer.parseInt(J.str(base, "sLastChange")) + 1));
			mine.set(idx, used);

			JsonObject issued = base.deepCopy();
			String code = J.str(base, "sTransCode") + "1";
			issued.addProperty("sTransCode", code);
			issued.addProperty("sDocName", "VlakPlus: " + offer.title);
			issued.addProperty("iVlakPlusActionId", 0);
			issued.addProperty("iNumPersons", 1);
			issued.addProperty("dtCreatedDate", J.date(LocalDateTime.now().withNano(0)));
			issued.addProperty("sAzakID", "AZ" + code);
			LocalDate day = J.readDate(base, "dtDate").toLocalDate();
			issued.add("aoData", J.a(codeData(code, J.str(base, "sDesc") + " | " + offer.title, day, "aztec", 0, null, null)));
			mine.add(issued);
			return history(J.a(issued), J.a(), J.a(used), J.a());
		}
	}

	/** Days a base shared ticket runs; its sDayStates holds one digit a day from the presale date (today): 1 = can be activated, 2 = activated. */
	static final int SHARED_DAYS = 7;

	/** The account's base shared tickets (GetBaseSharedTickets). */
	JsonArray baseShared(Ipws.Session s) {
		JsonArray a = new JsonArray();
		synchronized (of(s)) {
			for (JsonObject t : of(s)) if (J.i(t, "iSharedType", 0) > 0 && !J.b(t, "bReturned"))
				a.add(J.o("iType", J.i(t, "iSharedType", 0), "iFlags", 0, "sTransCode", J.str(t, "sTransCode"), "dtValidTo", J.str(t, "dtValidToDate"), "sOwner", J.str(t, "sEmail")));
		}
		return a;
	}

	/**
	 * ActivateSharedTicket: the day (dtJourneyDate) of the account's base shared ticket becomes activated and a ticket
	 * for that day is issued; answers the tickets history (the day ticket created, the base ticket updated).
	 */
	JsonObject activateShared(Ipws.Session s, JsonObject q) {
		List<JsonObject> mine = of(s);
		synchronized (mine) {
			int idx = -1;
			for (int i = 0; i < mine.size(); i++)
				if (J.str(mine.get(i), "sTransCode").equalsIgnoreCase(J.str(q, "sTransCode")) && J.i(mine.get(i), "iSharedType", 0) > 0) idx = i;
			if (idx < 0) throw new Ipws.Fault(Ipws.ERR_GENERAL, "No shared ticket has the code " + J.str(q, "sTransCode") + ".");
			JsonObject base = mine.get(idx);
			LocalDateTime jd = J.readDate(q, "dtJourneyDate");
			if (jd == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "No travel day given.");
			LocalDate day = jd.toLocalDate();
			String states = J.str(base, "sDayStates");
			int rel = (int) java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), day);
			if (rel < 0 || rel >= states.length() || states.charAt(rel) != '1')
				throw new Ipws.Fault(Ipws.ERR_GENERAL, "The shared ticket cannot be activated for " + day + ".");

			JsonObject used = base.deepCopy();
			used.addProperty("sDayStates", states.substring(0, rel) + "2" + states.substring(rel + 1));
			used.addProperty("sLastChange", String.valueOf(Integer.parseInt(J.str(base, "sLastChange")) + 1));
			mine.set(idx, used);

			JsonObject issued = base.deepCopy();
			issued.remove("sDayStates");
			String code = J.str(base, "sTransCode") + String.format("%02d", rel);
			issued.addProperty("sTransCode", code);
			issued.addProperty("sDocName", "Shared ticket: travel day");
			issued.addProperty("iSharedType", 0);
			issued.addProperty("sSharedBaseTransCode", J.str(base, "sTransCode"));
			issued.addProperty("dtDate", J.date(day));
			issued.addProperty("dtValidToDate", J.date(day.plusDays(1)));
			issued.addProperty("dtCreatedDate", J.date(LocalDateTime.now().withNano(0)));
			issued.addProperty("sAzakID", "AZ" + code);
			issued.add("aoData", J.a(codeData(code, J.str(base, "sDesc") + " | " + day, day, "aztec", 0, null, null)));
			mine.add(issued);
			return J.o("oTicketsHistory", history(J.a(issued), J.a(), J.a(used), J.a()));
		}
	}

	/** One aoData item: the validity (the whole day of travel) and the inspection data of the ticket's format. */
	static JsonObject codeData(String transCode, String text, LocalDate day, String format, int price, String profile, String[] fromTo) {
		LocalDateTime since = day.atStartOfDay(), until = day.plusDays(1).atStartOfDay().minusSeconds(1);
		byte[] payload = ("CD|" + transCode + "|" + text).getBytes(StandardCharsets.UTF_8);
		String etd = Base64.getEncoder().encodeToString(payload);
		JsonObject o = J.o("dtValidFrom", instant(since), "dtValidTo", instant(until), "sData", etd,
				"aoDesc", J.a(J.o("sLabel", "Ticket", "sText", transCode, "sStrikedText", "", "iFormat", 0), J.o("sLabel", "Valid", "sText", text, "sStrikedText", "", "iFormat", 0)));
		long sinceSec = since.atZone(ZoneId.systemDefault()).toEpochSecond(), untilSec = until.atZone(ZoneId.systemDefault()).toEpochSecond();
		switch (format) {
		case "aztec": o.addProperty("sAztecImg", codeImage(payload, BarcodeFormat.AZTEC)); break;
		case "duk":
			o.add("oDUKData", J.o("iTicketId", tid(transCode), "oTicketData", J.o("iTid", tid(transCode), "sFrom", fromTo[0], "sTo", fromTo[1], "sZonesVia", "",
					"dtValidSince", instant(since), "dtValidUntil", instant(until), "iActivationProtection", 60, "sEtd", etd,
					"oProduct", J.o("iPriceHal", price, "iValidDurationMinutes", (int) ((untilSec - sinceSec + 1) / 60), "sTariffName", profile, "bHighlightedTariffType", false),
					"lngKeysTimestamp", sinceSec, "asKeys", keys(transCode, sinceSec, untilSec))));
			break;
		case "idsok":
			o.add("oIdsokData", J.o("sProfileName", profile, "sHeader", fromTo[0] + " – " + fromTo[1], "sSubHeader", "Valid on " + day,
					"asNotices", J.a("Show the code at inspection."), "sData", idsokData(payload), "lngKeysTimestamp", sinceSec, "asKeys", keys(transCode, sinceSec, untilSec), "iPriceHal", price));
			break;
		case "vdv":
			o.addProperty("sAztecImg", codeImage(payload, BarcodeFormat.AZTEC));
			o.add("oVdvData", J.o("sProfileName", profile, "sHeader", "Train ticket", "sSubHeader", "Valid on " + day, "asNotices", J.a("Show the code at inspection."),
					"iPriceHal", price, "sFrom", fromTo[0], "sTo", fromTo[1]));
			break;
		case "tigr":
			o.add("oIdsjmkTigrData", J.o("aoDesc", J.a(J.o("sLabel", "Route", "sText", fromTo[0] + " – " + fromTo[1], "sStrikedText", "", "iFormat", 0)),
					"dtValidSince", instant(since), "dtValidUntil", instant(until), "sQrCodeImage", codeImage(payload, BarcodeFormat.QR_CODE)));
			break;
		default: throw new IllegalStateException("unknown inspection format " + format);
		}
		return o;
	}

	/**
	 * The IDS OK code data: the ticket data, its 48-byte signature, then 10 bytes the app fills at
	 * inspection (a flag and 4 time bytes) and a 2-byte check sum.
	 */
	private static String idsokData(byte[] payload) {
		byte[] h1 = sha256(payload), h2 = sha256(h1);
		ByteBuffer b = ByteBuffer.allocate(payload.length + 48 + 10).put(payload).put(h1).put(h2, 0, 16).put(new byte[8]);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 0, b.position());
		b.putShort((short) crc.getValue());
		return Base64.getEncoder().encodeToString(b.array());
	}

	/** A true instant ("/Date(ms+0000)/"): the ticket validity is read so. */
	private static String instant(LocalDateTime t) {
		return "/Date(" + t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + "+0000)/";
	}

	private static int tid(String transCode) {
		try { return Integer.parseInt(transCode); } catch (NumberFormatException e) { return transCode.hashCode() & 0x7fffffff; }
	}

	/** One inspection key (hex) per 5-minute slot of the validity, from the first slot's start. */
	private static JsonArray keys(String transCode, long since, long until) {
		JsonArray a = new JsonArray();
		for (long slot = since - Math.floorMod(since, 300); slot <= until; slot += 300) {
			byte[] h = sha256((transCode + ":" + slot).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) sb.append(String.format("%02X", h[i]));
			a.add(sb.toString());
		}
		return a;
	}

	private static byte[] sha256(byte[] b) {
		try { return MessageDigest.getInstance("SHA-256").digest(b); } catch (NoSuchAlgorithmException e) { throw new RuntimeException(e); }
	}

	/** The ticket's code picture (base64 PNG): the payload as an Aztec code drawn by ZXing's Aztec writer (or as a QR code), 6 px a module. */
	static String codeImage(byte[] payload, BarcodeFormat format) {
		BitMatrix m;
		try {
			m = new MultiFormatWriter().encode(new String(payload, StandardCharsets.UTF_8), format, 0, 0, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 0));
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
		final int cell = 6, quiet = 4;
		return png((m.getWidth() + 2 * quiet) * cell, (m.getHeight() + 2 * quiet) * cell, (px, py) -> {
			int x = px / cell - quiet, y = py / cell - quiet;
			return x >= 0 && y >= 0 && x < m.getWidth() && y < m.getHeight() && m.get(x, y) ? 0 : 255;
		});
	}

	/** A grey picture (8 bits a pixel) as a base64 PNG: gray(x, y) gives the grey of each pixel. */
	static String png(int width, int height, java.util.function.IntBinaryOperator gray) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int py = 0; py < height; py++) {
			raw.write(0); // filter: none
			for (int px = 0; px < width; px++) raw.write(gray.applyAsInt(px, py));
		}
		Deflater def = new Deflater();
		def.setInput(raw.toByteArray());
		def.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!def.finished()) z.write(buf, 0, def.deflate(buf));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array(), 0, 4);
		out.write(t, 0, 4);
		out.write(body, 0, body.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
