package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.Instant;

/** Small JSON helpers over Gson's tree, plus the IPWS "/Date(ms)/" form. */
final class J {
	private J() { }

	static JsonElement v(Object x) {
		if (x == null) return JsonNull.INSTANCE;
		if (x instanceof JsonElement) return (JsonElement) x;
		if (x instanceof String) return new JsonPrimitive((String) x);
		if (x instanceof Number) return new JsonPrimitive((Number) x);
		if (x instanceof Boolean) return new JsonPrimitive((Boolean) x);
		if (x instanceof Iterable) { JsonArray a = new JsonArray(); for (Object o : (Iterable<?>) x) a.add(v(o)); return a; }
		throw new IllegalArgumentException(x.getClass().toString());
	}

	/** An object from key, value pairs; null values are left out (as org.json does on the app side). */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], v(kv[i + 1]));
		return o;
	}

	static JsonArray a(Object... items) {
		JsonArray a = new JsonArray();
		for (Object x : items) a.add(v(x));
		return a;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String k, int def) {
		JsonElement e = o == null ? null : o.get(k);
		try { return e == null || e.isJsonNull() ? def : e.getAsInt(); } catch (RuntimeException ex) { return def; }
	}

	static long l(JsonObject o, String k, long def) {
		JsonElement e = o == null ? null : o.get(k);
		try { return e == null || e.isJsonNull() ? def : e.getAsLong(); } catch (RuntimeException ex) { return def; }
	}

	static double d(JsonObject o, String k, double def) {
		JsonElement e = o == null ? null : o.get(k);
		try { return e == null || e.isJsonNull() ? def : e.getAsDouble(); } catch (RuntimeException ex) { return def; }
	}

	static boolean b(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		try { return e != null && !e.isJsonNull() && e.getAsBoolean(); } catch (RuntimeException ex) { return false; }
	}

	static JsonObject obj(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** "/Date(ms)/" written the IPWS way: the local wall-clock time relabelled as UTC. */
	static String date(LocalDateTime t) {
		return "/Date(" + t.toInstant(ZoneOffset.UTC).toEpochMilli() + ")/";
	}

	static String date(LocalDate d) { return date(d.atStartOfDay()); }

	/** Reads "/Date(ms)/" (wall clock as UTC) or "/Date(ms+hhmm)/" (a true instant); null if absent. */
	static LocalDateTime readDate(JsonObject o, String k) {
		String s = str(o, k);
		if (s.isEmpty()) return null;
		String t = s.replace("/", "").replace("Date(", "").replace(")", "");
		boolean neg = t.startsWith("-");
		String body = neg ? t.substring(1) : t;
		String[] p = body.split("[+-]");
		long ms = Long.parseLong(p[0]) * (neg ? -1 : 1);
		if (p.length == 1) return LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000), Math.floorMod(ms, 1000) * 1000000, ZoneOffset.UTC);
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
	}
}
