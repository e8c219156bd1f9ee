package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubserver.Data.Train;
import stubserver.Router.Leg;

/**
 * The place reservation of the IPWS stand-in, from data/places.txt: the coaches of the trains that take reservations
 * and their places, reserved automatically, by compartment and place type, by number, next to a seat, on the coach map
 * or as couchettes and berths (GetTckPlaceReservations, TryTckReservePlace, SetTckPlaceReservations,
 * RemoveTckReservations), priced per place or person and held in the session's basket; the coach maps
 * (GetTckTrainReservationSchema, GetTckCoachReservationSchema) and their drawings (GetReservationSchemaImage, PNG).
 * A place is taken when places.txt or a ticket of tickets.txt sold it, or another session's basket holds it.
 */
final class Reservations {
	static final String NO_SEATS = "No seats can be reserved on this train.";
	private static final String GEN = "stub-1";

	/** A coach of the trains of a type or of some numbers. */
	static final class Coach {
		final String trains, id, kind;
		final int cls, count, comp; // comp: places in a compartment, 0: an open coach
		Coach(String[] w) { trains = w[1]; id = w[2]; cls = Integer.parseInt(w[3]); kind = w[4]; count = Integer.parseInt(w[5]); comp = Integer.parseInt(w[6]); }
		boolean runsIn(Train t) { return trains.equals(t.type) || Arrays.asList(trains.split(",")).contains(t.num); }
		int number(int i) { return comp == 0 ? 11 + i : (i / comp + 1) * 10 + i % comp + 1; }
		int index(int num) { for (int i = 0; i < count; i++) if (number(i) == num) return i; return -1; }
		int cols() { return comp == 0 ? 4 : (comp + 1) / 2; }
		/** The place's column across the coach or its compartment. */
		int col(int i) { return comp == 0 ? i % 4 : i % comp % cols(); }
		boolean fits(int i, String position) {
			int c = col(i);
			return position.equals("window") ? c == 0 || comp == 0 && c == 3 : position.equals("aisle") ? (comp == 0 ? c == 1 || c == 2 : c == cols() - 1) : true;
		}
		/** A bed's level: 0 bottom, 1 middle, 2 top. */
		int level(int i) { int p = i % comp; return comp == 2 ? p * 2 : p % 3; }
	}

	static final class Bed {
		final int key, persons, crowns;
		final String kind, name;
		Bed(String[] w, String name) { key = Integer.parseInt(w[1]); kind = w[2]; persons = Integer.parseInt(w[3]); crowns = Integer.parseInt(w[4]); this.name = name; }
	}

	/** A reservation in a basket: the train's request as the app sent it, the places it holds (and their travellers' sex) and its price. */
	static final class Res {
		final JsonObject req;
		final Leg leg;
		final Coach coach;
		final List<Integer> places;
		final String sexes;
		final int priceHal;
		Res(JsonObject req, Leg leg, Coach coach, List<Integer> places, String sexes, int priceHal) {
			this.req = req; this.leg = leg; this.coach = coach; this.places = places; this.sexes = sexes; this.priceHal = priceHal;
		}
		String desc() {
			StringBuilder sb = new StringBuilder("Coach " + coach.id + ", " + (coach.kind.equals("seat") ? "seat" : coach.kind.equals("couchette") ? "couchette" : "berth") + (places.size() > 1 ? "s " : " "));
			for (int i = 0; i < places.size(); i++) sb.append(i > 0 ? ", " : "").append(places.get(i));
			return sb.toString();
		}
	}

	private final Ipws ipws;
	final List<Coach> coaches = new ArrayList<>();
	final List<Bed> beds = new ArrayList<>();
	final Map<Integer, String[]> compartments = new LinkedHashMap<>(), positions = new LinkedHashMap<>(); // key -> {filter, name}
	int seatCrowns;
	/** Places sold: {train number, coach/place, day or "*"}. */
	final List<String[]> sold = new ArrayList<>();
	/** The reservations of each basket, by train id. */
	private final Map<Ipws.Basket, Map<Integer, Res>> held = Collections.synchronizedMap(new WeakHashMap<>());

	Reservations(Ipws ipws) {
		this.ipws = ipws;
		Path f = ipws.data.dir.resolve("places.txt");
		try {
			for (String line : Files.exists(f) ? Files.readAllLines(f, StandardCharsets.UTF_8) : Collections.<String>emptyList()) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				int bar = line.indexOf('|');
				String name = bar < 0 ? "" : line.substring(bar + 1).trim();
				String[] w = (bar < 0 ? line : line.substring(0, bar)).trim().split("\\s+");
				switch (w[0]) {
				case "coach": coaches.add(new Coach(w)); break;
				case "price": seatCrowns = Integer.parseInt(w[2]); break;
				case "compartment": compartments.put(Integer.parseInt(w[1]), new String[] { w[2], name }); break;
				case "position": positions.put(Integer.parseInt(w[1]), new String[] { w[2], name }); break;
				case "bed": beds.add(new Bed(w, name)); break;
				case "sold": for (String p : w[3].split(",")) sold.add(new String[] { w[1], w[2] + "/" + p, "*" }); break;
				default: throw new IllegalArgumentException("places.txt: " + line);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Data.TicketDef d : ipws.data.tickets)
			for (String o : d.options)
				if (o.startsWith("reservation=")) sold.add(new String[] { d.trainNum, o.substring(12, o.lastIndexOf('/')), LocalDate.now().plusDays(d.day).toString() });
	}

	// ------------------------------------------------------------------ the basket's trains

	/** The basket's trains, there and back; a train's id is its index here. */
	static List<Leg> legs(Ipws.Basket b) {
		List<Leg> l = new ArrayList<>(b.there.legs);
		if (b.back != null) l.addAll(b.back.legs);
		return l;
	}

	static boolean back(Ipws.Basket b, int id) { return id >= b.there.legs.size(); }

	static Leg leg(Ipws.Basket b, int id) {
		List<Leg> l = legs(b);
		if (id < 0 || id >= l.size()) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The train is not in the basket.");
		return l.get(id);
	}

	static int passengers(Ipws.Basket b) {
		int n = 0;
		for (JsonElement p : b.passengers) n += Math.max(1, J.i(p.getAsJsonObject(), "iCount", 1));
		return n;
	}

	static JsonObject resInfo(Leg l) {
		return J.o("sNum1", l.t.num, "sNum2", l.t.name, "sType", l.t.type, "sFromName", l.fromStop().st.name, "sToName", l.toStop().st.name);
	}

	private static int cls(Ipws.Basket b) { return J.b(b.cls, "bBusiness") ? 1 : J.i(b.cls, "iClass", 2); }

	/** The basket's reservations still on its trains (a seat one also in its class). */
	private Map<Integer, Res> valid(Ipws.Basket b) {
		Map<Integer, Res> res = new TreeMap<>(), mine = held.get(b);
		if (mine == null) return res;
		List<Leg> legs = legs(b);
		synchronized (mine) {
			for (Map.Entry<Integer, Res> e : mine.entrySet()) {
				Res r = e.getValue();
				Leg l = e.getKey() < legs.size() ? legs.get(e.getKey()) : null;
				if (l != null && l.t == r.leg.t && l.day.equals(r.leg.day) && l.from == r.leg.from && l.to == r.leg.to && (!r.coach.kind.equals("seat") || r.coach.cls == cls(b)))
					res.put(e.getKey(), r);
			}
		}
		return res;
	}

	boolean offered(Ipws.Basket b) {
		for (Leg l : legs(b)) for (Coach c : coaches) if (c.runsIn(l.t)) return true;
		return false;
	}

	boolean any(Ipws.Basket b) { return !valid(b).isEmpty(); }

	int sum(Ipws.Basket b) {
		int s = 0;
		for (Res r : valid(b).values()) s += r.priceHal;
		return s;
	}

	/** The basket's reservation rows (IpwsPriceDataReservationRow). */
	JsonArray rows(Ipws.Basket b) {
		JsonArray a = new JsonArray();
		for (Res r : valid(b).values())
			a.add(J.o("iCount", r.places.size(), "iPriceHal", r.priceHal, "sTitle", "Reservation " + r.leg.t.type + " " + r.leg.t.num,
					"sText", r.leg.fromStop().st.name + " – " + r.leg.toStop().st.name + ", " + r.desc(), "bMustReserve", false));
		return a;
	}

	JsonObject remove(Ipws.Basket b) {
		held.remove(b);
		return ipws.priceData(b);
	}

	// ------------------------------------------------------------------ calls

	JsonElement call(String method, Ipws.Basket b, JsonObject q) {
		switch (method) {
		case "GetTckPlaceReservations": return init(b);
		case "TryTckReservePlace": {
			JsonObject req = J.obj(q, "oRes");
			Res r = allocate(b, req);
			return J.o("iTrainId", J.i(req, "iTrainId", 0), "iPriceHal", r == null ? 0 : r.priceHal, "aoErrors", J.a(), "sDesc", r == null ? "" : r.desc());
		}
		case "SetTckPlaceReservations": {
			Map<Integer, Res> res = Collections.synchronizedMap(new TreeMap<>());
			for (JsonElement e : J.arr(q, "aoRes")) {
				Res r = allocate(b, e.getAsJsonObject());
				if (r != null) res.put(J.i(e.getAsJsonObject(), "iTrainId", 0), r);
			}
			held.put(b, res);
			return J.o("aoResPrice", J.a(), "oPriceData", ipws.priceData(b));
		}
		case "GetTckTrainReservationSchema": {
			Leg l = leg(b, J.i(q, "iTrainId", -1));
			Map<String, Character> taken = taken(b, l);
			int n = Math.max(1, J.i(q, "iNumPlaces", 1)), width = Math.max(16, J.i(q, "iPreviewWidth", 64)), def = -1;
			JsonArray previews = new JsonArray();
			for (Coach c : coaches) {
				if (!c.runsIn(l.t)) continue;
				boolean click = c.kind.equals("seat") && c.cls == cls(b);
				if (click && def < 0 && free(c, taken).size() >= n) def = previews.size();
				previews.add(J.o("sCoachId", c.id, "sPreviewImg", "res_p_" + c.comp + "_" + c.count + "_" + width, "bClickable", click, "sTitle", c.id));
			}
			return J.o("aoCoachPreviews", previews, "iDefaultCoachIndex", def, "sKmenDataGen", GEN);
		}
		case "GetTckCoachReservationSchema": {
			Leg l = leg(b, J.i(q, "iTrainId", -1));
			Coach c = coach(l, J.str(q, "sCoachId"));
			List<Integer> free = free(c, taken(b, l));
			int width = Math.max(16, J.i(q, "iWidth", 192));
			float[][] rects = layout(c.comp, c.count, width);
			JsonArray places = new JsonArray();
			for (int i = 0; i < c.count; i++) {
				boolean ok = free.contains(c.number(i));
				places.add(J.o("iNum", c.number(i), "iStatus", ok ? 1 : 0, "oRect", J.o("fLeft", rects[i][0], "fTop", rects[i][1], "fWidth", rects[i][2], "fHeight", rects[i][3]),
						"sBgColor", ok ? "CFD8DCFF" : "616161FF", "sTextColor", ok ? "000000FF" : "FFFFFFFF"));
			}
			return J.o("sCoachId", c.id, "sKmenDataGen", GEN, "aoPlaces", places, "sImg", "res_c_" + c.comp + "_" + c.count + "_" + width, "iDirection", 0,
					"sSelectedBgColor", "43A047FF", "aoLegendBg", J.a(J.o("sColor", "CFD8DCFF", "sDesc", "Free"), J.o("sColor", "616161FF", "sDesc", "Taken")),
					"aoLegendText", J.a(J.o("sColor", "000000FF", "sDesc", c.cls + ". class")));
		}
		default: throw new IllegalArgumentException(method);
		}
	}

	/** GetTckPlaceReservations: each train of the basket with what it offers and its reservation so far. */
	private JsonObject init(Ipws.Basket b) {
		JsonArray there = new JsonArray(), back = new JsonArray();
		List<Leg> legs = legs(b);
		Map<Integer, Res> mine = valid(b);
		for (int id = 0; id < legs.size(); id++) {
			Leg l = legs.get(id);
			int types = 0;
			for (Coach c : coaches) if (c.runsIn(l.t)) types |= typeOf(c.kind);
			Res r = mine.get(id);
			JsonObject req = r != null ? r.req : J.o("iTrainId", id, "iNumPlaces", 0, "iType", 1, "iCompartmentType", -1, "iPlaceType", -1, "sCoachId", "", "aiPlaceNum", J.a());
			JsonObject info = J.o("oPlaceRes", req, "oResInfo", resInfo(l),
					"oPrice", J.o("iTrainId", id, "iPriceHal", r == null ? 0 : r.priceHal, "aoErrors", J.a(), "sDesc", r != null ? r.desc() : types == 0 ? NO_SEATS : ""));
			// iFlags 1: reserved at will, 4: the positions of beds can be asked for
			(back(b, id) ? back : there).add(J.o("oPlaceResInfo", info, "iFlags", types == 0 ? 0 : 1 | ((types & 0xE0) != 0 ? 4 : 0), "iResTypes", types,
					"aoSjtResTypes", J.a(), "aoCompartments", (types & 1) != 0 ? keys(compartments) : J.a(), "aoPlaceTypes", (types & 1) != 0 ? keys(positions) : J.a(),
					"aoCouchetteCompartmentTypes", bedKeys(types & 32, "couchette"), "aoBerthCompartmentTypes", bedKeys(types & 64, "berth"), "aoBerthDeluxeCompartmentTypes", bedKeys(types & 128, "deluxe"),
					"iMinPassengersCount", 0, "iMaxPassengersCount", passengers(b), "iFromKey", l.fromStop().st.key, "iToKey", l.toStop().st.key));
		}
		return J.o("aoThere", there, "aoBack", back, "iResPossibilities", 1);
	}

	private static int typeOf(String kind) {
		return kind.equals("seat") ? 1 | 2 | 8 | 16 : kind.equals("couchette") ? 32 : kind.equals("berth") ? 64 : 128;
	}

	private static JsonArray keys(Map<Integer, String[]> m) {
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, String[]> e : m.entrySet()) a.add(J.o("iKey", e.getKey(), "sText", e.getValue()[1]));
		return a;
	}

	private JsonArray bedKeys(int offered, String kind) {
		JsonArray a = new JsonArray();
		for (Bed d : beds) if (offered != 0 && d.kind.equals(kind)) a.add(J.o("iKey", d.key, "sText", d.name));
		return a;
	}

	// ------------------------------------------------------------------ places

	private static Ipws.Fault fault(String msg) { return new Ipws.Fault(Ipws.ERR_GENERAL, msg); }

	private Coach coach(Leg l, String id) {
		for (Coach c : coaches) if (c.runsIn(l.t) && c.id.equals(id)) return c;
		throw fault(l.t.type + " " + l.t.num + " has no coach " + id + ".");
	}

	/** The places of the leg's train on its day that are sold or held by another basket: coach/place -> the holder's sex (M, F, or a space). */
	private Map<String, Character> taken(Ipws.Basket b, Leg l) {
		Map<String, Character> t = new HashMap<>();
		for (String[] s : sold) if (s[0].equals(l.t.num) && (s[2].equals("*") || s[2].equals(l.day.toString()))) t.put(s[1], ' ');
		for (Ipws.Session s : ipws.sessions.values()) {
			Ipws.Basket o = s.basket;
			if (o == null || o == b) continue;
			for (Res r : valid(o).values())
				if (r.leg.t == l.t && r.leg.day.equals(l.day)) for (int i = 0; i < r.places.size(); i++) t.put(r.coach.id + "/" + r.places.get(i), r.sexes.charAt(i));
		}
		return t;
	}

	private static List<Integer> free(Coach c, Map<String, Character> taken) {
		List<Integer> f = new ArrayList<>();
		for (int i = 0; i < c.count; i++) if (!taken.containsKey(c.id + "/" + c.number(i))) f.add(c.number(i));
		return f;
	}

	/** The places a train's request gets (null for none asked), refused when they are not to be had. */
	private Res allocate(Ipws.Basket b, JsonObject req) {
		int n = J.i(req, "iNumPlaces", 0), type = J.i(req, "iType", 1);
		Leg l = leg(b, J.i(req, "iTrainId", -1));
		if (n <= 0) return null;
		if (n > passengers(b)) throw fault("At most " + passengers(b) + " places can be reserved for the basket's passengers.");
		Map<String, Character> taken = taken(b, l);
		String coachId = J.str(req, "sCoachId");
		if (type == 2 || type == 8 || type == 16) { // by number: on the map, designated, or next to a seat
			Coach c = coach(l, coachId);
			if (!c.kind.equals("seat") || c.cls != cls(b)) throw fault("Coach " + c.id + " has no seats of your class.");
			List<Integer> want = new ArrayList<>(), free = free(c, taken);
			for (JsonElement e : J.arr(req, "aiPlaceNum")) want.add(e.getAsInt());
			for (int p : want) {
				if (c.index(p) < 0) throw fault("Coach " + c.id + " has no seat " + p + ".");
				if (type != 16 && !free.contains(p)) throw fault("Seat " + p + " in coach " + c.id + " is taken.");
			}
			if (type == 16) { // the free seats nearest to the one given (a fellow traveller's)
				int from = c.index(want.get(0));
				free.sort((x, y) -> Math.abs(c.index(x) - from) - Math.abs(c.index(y) - from));
				if (free.size() < n) throw fault("Coach " + c.id + " has not " + n + " free seats.");
				want = new ArrayList<>(free.subList(0, n));
				Collections.sort(want);
			} else if (want.size() != n) throw fault("Choose " + n + " seats.");
			return new Res(req, l, c, want, " ".repeat(n), n * seatCrowns * 100);
		}
		String kind = type == 32 ? "couchette" : type == 64 ? "berth" : type == 128 ? "deluxe" : "seat";
		Bed bed = null;
		if (!kind.equals("seat")) {
			for (Bed d : beds) if (d.kind.equals(kind) && d.key == J.i(req, "iCompartmentType", -1)) bed = d;
			if (bed == null) throw fault("Choose the kind of compartment.");
		}
		String[] comp = compartments.getOrDefault(J.i(req, "iCompartmentType", -1), new String[] { "any" });
		String position = positions.getOrDefault(J.i(req, "iPlaceType", -1), new String[] { "any" })[0];
		for (Coach c : coaches) {
			if (!c.runsIn(l.t) || !c.kind.equals(kind) || !coachId.isEmpty() && !coachId.equals(c.id)) continue;
			List<Integer> got;
			StringBuilder sexes = new StringBuilder();
			if (bed == null) {
				if (c.cls != cls(b) || comp[0].equals("open") && c.comp != 0 || comp[0].equals("closed") && c.comp == 0) continue;
				got = new ArrayList<>();
				for (int p : free(c, taken)) if (got.size() < n && c.fits(c.index(p), position)) got.add(p);
				sexes.append(" ".repeat(n));
			} else got = beds(c, bed, req, n, taken, sexes);
			if (got != null && got.size() == n) return new Res(req, l, c, got, sexes.toString(), n * (bed == null ? seatCrowns : bed.crowns) * 100);
		}
		throw fault("Not enough free " + (kind.equals("seat") ? "seats" : kind + "s") + " of this kind on " + l.t.type + " " + l.t.num + ".");
	}

	/**
	 * Beds in coach c for n persons: whole compartments of the bed's size for them (or for all together), else places in
	 * compartments shared with others, men and women apart; the wished levels first. Null when they don't fit.
	 */
	private static List<Integer> beds(Coach c, Bed bed, JsonObject req, int n, Map<String, Character> taken, StringBuilder sexes) {
		boolean couchette = c.kind.equals("couchette"), together = J.b(req, "bBerthTogether");
		int women = couchette ? 0 : Math.min(n, J.i(req, "iBerthFemaleCount", 0));
		List<Integer> levels = new ArrayList<>();
		for (int s = 0; s < 2; s++) { // men (or couchettes), then women
			JsonObject pos = J.obj(req, couchette ? "oCouchettePositions" : s == 0 ? "oBerthMalePositions" : "oBerthFemalePositions");
			int count = s == 0 ? n - women : women;
			for (int i = 0; i < count; i++) {
				levels.add(i < J.i(pos, "iBottom", 0) ? 0 : i < J.i(pos, "iBottom", 0) + J.i(pos, "iMiddle", 0) ? 1 : i < J.i(pos, "iBottom", 0) + J.i(pos, "iMiddle", 0) + J.i(pos, "iTop", 0) ? 2 : -1);
				sexes.append(couchette ? ' ' : s == 0 ? 'M' : 'F');
			}
		}
		int per = bed.persons > 0 ? bed.persons : together ? c.comp : 0;
		Map<String, Character> used = new HashMap<>(taken);
		List<Integer> got = new ArrayList<>();
		for (int i = 0, k = 0; i < n; ) {
			int comps = c.count / c.comp;
			if (per > 0) { // a whole compartment for the next persons
				List<Integer> in = null;
				for (; k < comps && in == null; k++) in = place(c, k, levels.subList(i, Math.min(n, i + per)), used, true);
				if (in == null) return null;
				for (int j = 0; j < in.size(); j++) used.put(c.id + "/" + in.get(j), sexes.charAt(i + j));
				got.addAll(in);
				i += in.size();
			} else { // a place in a compartment without travellers of the other sex
				char sex = sexes.charAt(i);
				List<Integer> in = null;
				for (int m = 0; m < comps && in == null; m++) {
					boolean other = false;
					for (int p = m * c.comp; p < (m + 1) * c.comp; p++) {
						Character h = used.get(c.id + "/" + c.number(p));
						other |= h != null && h != ' ' && sex != ' ' && h != sex;
					}
					if (!other) in = place(c, m, levels.subList(i, i + 1), used, false);
				}
				if (in == null) return null;
				used.put(c.id + "/" + in.get(0), sex);
				got.add(in.get(0));
				i++;
			}
		}
		return got;
	}

	/** Places in compartment k for persons wishing the levels (-1: any), or null; empty: the compartment must be wholly free. */
	private static List<Integer> place(Coach c, int k, List<Integer> levels, Map<String, Character> used, boolean empty) {
		List<Integer> free = new ArrayList<>();
		for (int p = k * c.comp; p < (k + 1) * c.comp; p++) {
			if (!used.containsKey(c.id + "/" + c.number(p))) free.add(p);
			else if (empty) return null;
		}
		Integer[] got = new Integer[levels.size()];
		for (int pass = 0; pass < 2; pass++) // the wished levels, then the rest
			for (int j = 0; j < levels.size(); j++) {
				if (got[j] != null || (pass == 0) != (levels.get(j) >= 0)) continue;
				for (int p : free) if (pass == 1 || c.level(p) == levels.get(j)) { got[j] = c.number(p); free.remove((Integer) p); break; }
				if (got[j] == null) return null;
			}
		return Arrays.asList(got);
	}

	// ------------------------------------------------------------------ coach drawings

	/** The places of a coach drawn width px wide, each {left, top, width, height}; the last entry: the drawing's height. */
	static float[][] layout(int comp, int count, int width) {
		float u = width / 6f;
		float[][] r = new float[count + 1][];
		int cols = comp == 0 ? 4 : (comp + 1) / 2;
		for (int i = 0; i < count; i++) {
			float x, y;
			if (comp == 0) { x = (i % 4 < 2 ? 0.5f : 1.5f) + i % 4; y = 1 + i / 4; }
			else { x = 0.5f + i % comp % cols; y = 1 + i / comp * 2.5f + i % comp / cols; }
			r[i] = new float[] { (x + 0.08f) * u, (y + 0.08f) * u, 0.84f * u, 0.84f * u };
		}
		r[count] = new float[] { (comp == 0 ? 2 + (count + 3) / 4 : 1.5f + (count + comp - 1) / comp * 2.5f) * u };
		return r;
	}

	/** GetReservationSchemaImage: the drawing (PNG, Base64) named by a coach schema or preview ("res_c|p_comp_places_width"). */
	String image(String key) {
		String[] k = key.split("_");
		int comp, count, w;
		try {
			comp = Integer.parseInt(k[2]); count = Integer.parseInt(k[3]); w = Integer.parseInt(k[4]);
		} catch (RuntimeException e) {
			throw fault("Unknown image.");
		}
		if (!k[0].equals("res") || comp < 0 || comp > 12 || count < 1 || count > 200 || w < 16 || w > 2048) throw fault("Unknown image.");
		float[][] r = layout(comp, count, w);
		float u = w / 6f;
		int h = (int) Math.ceil(r[count][0]);
		int[] px = new int[w * h];
		Arrays.fill(px, 0xFFFFFF);
		fill(px, w, 0.25f * u, 0.5f * u, 5.5f * u, h - u, 0x455A64);
		fill(px, w, 0.25f * u + 2, 0.5f * u + 2, 5.5f * u - 4, h - u - 4, 0xECEFF1);
		for (int i = 0; i < count; i++) fill(px, w, r[i][0], r[i][1], r[i][2], r[i][3], 0xB0BEC5);
		if (comp > 0) // the compartments' walls along the corridor and between them
			for (int c = 0; c * comp < count; c++) {
				fill(px, w, (0.5f + (comp + 1) / 2) * u, (1 + c * 2.5f) * u, 2, 2 * u, 0x455A64);
				fill(px, w, 0.25f * u, (3.25f + c * 2.5f) * u, ((comp + 1) / 2 + 0.25f) * u, 2, 0x455A64);
			}
		return Base64.getEncoder().encodeToString(png(w, h, px));
	}

	private static void fill(int[] px, int w, float x, float y, float fw, float fh, int rgb) {
		int h = px.length / w;
		for (int j = Math.max(0, Math.round(y)); j < Math.min(h, Math.round(y + fh)); j++)
			for (int i = Math.max(0, Math.round(x)); i < Math.min(w, Math.round(x + fw)); i++) px[j * w + i] = rgb;
	}

	/** An RGB picture as PNG. */
	static byte[] png(int w, int h, int[] rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // no filter
			for (int x = 0; x < w; x++) { int c = rgb[y * w + x]; raw.write(c >> 16); raw.write(c >> 8); raw.write(c); }
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
