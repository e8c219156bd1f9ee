package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import stubserver.Coaches.Bed;
import stubserver.Coaches.Coach;
import stubserver.Router.Leg;

/**
 * The place reservation of the IPWS stand-in on the trains' coaches (Coaches.java, coaches.txt): places reserved
 * automatically, by compartment and place type, by number, next to a seat, on the coach map or as couchettes and
 * berths (GetTckPlaceReservations, TryTckReservePlace, SetTckPlaceReservations, RemoveTckReservations), priced per
 * place or person and held in the session's basket; the coach maps (GetTckTrainReservationSchema,
 * GetTckCoachReservationSchema). A place taken (Coaches.taken) is not to be had.
 */
final class Reservations {
	static final String NO_SEATS = "No seats can be reserved on this train.";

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
	private final Coaches coaches;
	/** The reservations of each basket, by train id. */
	private final Map<Ipws.Basket, Map<Integer, Res>> held = Collections.synchronizedMap(new WeakHashMap<>());

	Reservations(Ipws ipws) {
		this.ipws = ipws;
		this.coaches = ipws.coaches;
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
	Map<Integer, Res> valid(Ipws.Basket b) {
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
		for (Leg l : legs(b)) if (coaches.has(l.t)) return true;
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
			return coaches.previews(l, cls(b), Math.max(1, J.i(q, "iNumPlaces", 1)), coaches.taken(l, b));
		}
		case "GetTckCoachReservationSchema": {
			Leg l = leg(b, J.i(q, "iTrainId", -1));
			return coaches.coachSchema(l, J.str(q, "sCoachId"), coaches.taken(l, b));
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
			for (Coach c : coaches.of(l.t)) types |= typeOf(c.kind);
			Res r = mine.get(id);
			JsonObject req = r != null ? r.req : J.o("iTrainId", id, "iNumPlaces", 0, "iType", 1, "iCompartmentType", -1, "iPlaceType", -1, "sCoachId", "", "aiPlaceNum", J.a());
			JsonObject info = J.o("oPlaceRes", req, "oResInfo", resInfo(l),
					"oPrice", J.o("iTrainId", id, "iPriceHal", r == null ? 0 : r.priceHal, "aoErrors", J.a(), "sDesc", r != null ? r.desc() : types == 0 ? NO_SEATS : ""));
			// iFlags 1: reserved at will, 4: the positions of beds can be asked for
			(back(b, id) ? back : there).add(J.o("oPlaceResInfo", info, "iFlags", types == 0 ? 0 : 1 | ((types & 0xE0) != 0 ? 4 : 0), "iResTypes", types,
					"aoSjtResTypes", J.a(), "aoCompartments", (types & 1) != 0 ? keys(coaches.compartments) : J.a(), "aoPlaceTypes", (types & 1) != 0 ? keys(coaches.positions) : J.a(),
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
		for (Bed d : coaches.beds) if (offered != 0 && d.kind.equals(kind)) a.add(J.o("iKey", d.key, "sText", d.name));
		return a;
	}

	// ------------------------------------------------------------------ places

	private static Ipws.Fault fault(String msg) { return new Ipws.Fault(Ipws.ERR_GENERAL, msg); }

	/** The places a train's request gets (null for none asked), refused when they are not to be had. */
	private Res allocate(Ipws.Basket b, JsonObject req) {
		int n = J.i(req, "iNumPlaces", 0), type = J.i(req, "iType", 1);
		Leg l = leg(b, J.i(req, "iTrainId", -1));
		if (n <= 0) return null;
		if (n > passengers(b)) throw fault("At most " + passengers(b) + " places can be reserved for the basket's passengers.");
		Map<String, Character> taken = coaches.taken(l, b);
		String coachId = J.str(req, "sCoachId");
		if (type == 2 || type == 8 || type == 16) { // by number: on the map, designated, or next to a seat
			Coach c = coaches.coach(l.t, coachId);
			if (!c.kind.equals("seat") || c.cls != cls(b)) throw fault("Coach " + c.id + " has no seats of your class.");
			List<Integer> want = new ArrayList<>(), free = Coaches.free(c, taken);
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
			return new Res(req, l, c, want, " ".repeat(n), n * coaches.seatCrowns * 100);
		}
		String kind = type == 32 ? "couchette" : type == 64 ? "berth" : type == 128 ? "deluxe" : "seat";
		Bed bed = null;
		if (!kind.equals("seat")) {
			for (Bed d : coaches.beds) if (d.kind.equals(kind) && d.key == J.i(req, "iCompartmentType", -1)) bed = d;
			if (bed == null) throw fault("Choose the kind of compartment.");
		}
		String[] comp = coaches.compartments.getOrDefault(J.i(req, "iCompartmentType", -1), new String[] { "any" });
		String position = coaches.positions.getOrDefault(J.i(req, "iPlaceType", -1), new String[] { "any" })[0];
		for (Coach c : coaches.of(l.t)) {
			if (!c.kind.equals(kind) || !coachId.isEmpty() && !coachId.equals(c.id)) continue;
			List<Integer> got;
			StringBuilder sexes = new StringBuilder();
			if (bed == null) {
				if (c.cls != cls(b) || comp[0].equals("open") && c.comp != 0 || comp[0].equals("closed") && c.comp == 0) continue;
				got = new ArrayList<>();
				for (int p : Coaches.free(c, taken)) if (got.size() < n && c.fits(c.index(p), position)) got.add(p);
				sexes.append(" ".repeat(n));
			} else got = beds(c, bed, req, n, taken, sexes);
			if (got != null && got.size() == n) return new Res(req, l, c, got, sexes.toString(), n * (bed == null ? coaches.seatCrowns : bed.crowns) * 100);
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
}
