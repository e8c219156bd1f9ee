package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data.Train;
import stubserver.Router.Journey;
import stubserver.Router.Leg;

/**
 * The trains' coaches (coaches.txt), one set for every call: the composition in a train's detail (sOrdering), the
 * free-seat search of the IPWS stand-in, its train schema (GetTrainSchema, GetTrainSchemaAuxDesc), coach schema
 * (GetCoachSchema) and sell options (GetTrainSchemaSellOptions), the coaches, places and offer of the basket's place
 * reservations (Reservations.java), and their pictures (GetReservationSchemaImage). A place is taken on a run when
 * coaches.txt or a ticket the ticket store holds sold it or another session's basket holds it. A coach picture is the coach
 * seen from above, front at the top; the app lays a check box on each place's rectangle.
 */
final class Coaches {
	/** A coach of a train (or of a layout, its id the layout's): its places, in an open coach or in compartments. */
	static final class Coach {
		final String id, type, kind, name;
		final int cls, count, comp, across; // comp: places in a compartment, 0: an open coach; across: places a row
		Coach(String[] f, String name) {
			id = type = f[1]; cls = Integer.parseInt(f[2]); kind = f[3]; count = Integer.parseInt(f[4]); comp = Integer.parseInt(f[5]); across = Integer.parseInt(f[6]);
			this.name = name;
		}
		Coach(String id, Coach t) { this.id = id; type = t.type; kind = t.kind; name = t.name; cls = t.cls; count = t.count; comp = t.comp; across = t.across; }
		int number(int i) { return comp == 0 ? 11 + i : (i / comp + 1) * 10 + i % comp + 1; }
		int index(int num) { for (int i = 0; i < count; i++) if (number(i) == num) return i; return -1; }
		/** The place's column across the coach or its compartment. */
		int col(int i) { return (comp == 0 ? i : i % comp) % across; }
		boolean fits(int i, String position) {
			int c = col(i);
			return position.equals("window") ? c == 0 || comp == 0 && c == across - 1
					: position.equals("aisle") ? (comp == 0 ? c == across / 2 - 1 || c == across / 2 : c == across - 1) : true;
		}
		/** A bed's level: 0 bottom, 1 middle, 2 top. */
		int level(int i) { int p = i % comp; return comp == 2 ? p * 2 : p % 3; }
		/** The rows of a compartment (a wall row follows each). */
		int perComp() { return (comp + across - 1) / across; }
		/** The place's cell in the picture's grid: {column, the aisle in the middle or the corridor at the right one too; row}. */
		int[] cell(int i) {
			if (comp == 0) return new int[] { i % across < across / 2 ? i % across : i % across + 1, i / across };
			return new int[] { i % comp % across, i / comp * (perComp() + 1) + i % comp / across };
		}
		int rows() { return comp == 0 ? (count + across - 1) / across : count / comp * (perComp() + 1) - 1; }
	}

	/** A kind of couchette or berth compartment a reservation may ask for. */
	static final class Bed {
		final int key, persons, crowns;
		final String kind, name;
		Bed(String[] w, String name) { key = Integer.parseInt(w[1]); kind = w[2]; persons = Integer.parseInt(w[3]); crowns = Integer.parseInt(w[4]); this.name = name; }
	}

	/** The composition generation (sKmenDataGen): one for the whole data set. */
	static final String GEN = "coaches-1";
	/** Place colours (IPWS RRGGBBAA): free, taken, chosen; the place numbers' colour. */
	static final String FREE = "A5D6A7FF", TAKEN = "BDBDBDFF", CHOSEN = "1E88E5FF", TEXT = "212121FF";
	/** The pictures' scale: a place cell and the margin around the coach, in pixels. */
	private static final int CELL = 40, MARGIN = 20;

	private final Ipws ipws;
	final Map<String, Coach> layouts = new HashMap<>();
	/** Train number -> its coaches, front to back. */
	final Map<String, List<Coach>> byTrain = new HashMap<>();
	/** Places sold on every day's train: {"sold", train number, coach, places}. */
	final List<String[]> sold = new ArrayList<>();
	final List<Bed> beds = new ArrayList<>();
	final Map<Integer, String[]> compartments = new LinkedHashMap<>(), positions = new LinkedHashMap<>(); // key -> {filter, name}
	int seatCrowns;

	Coaches(Ipws ipws) throws IOException {
		this.ipws = ipws;
		for (Data.Line line : Data.lines(ipws.data.dir.resolve("coaches.txt"))) {
			String[] f = line.w;
			String name = line.name;
			switch (f[0]) {
			case "layout": layouts.put(f[1], new Coach(f, name)); break;
			case "train": {
				List<Coach> coaches = new ArrayList<>();
				for (int i = 2; i < f.length; i++) {
					String[] c = f[i].split(":");
					if (!layouts.containsKey(c[1])) throw new IOException("coaches.txt: unknown layout " + c[1]);
					coaches.add(new Coach(c[0], layouts.get(c[1])));
				}
				for (String num : f[1].split(",")) {
					if (ipws.data.trainByNum(num) == null) throw new IOException("coaches.txt: no train " + num);
					byTrain.put(num, coaches);
				}
				break;
			}
			case "sold": sold.add(f); break;
			case "price": seatCrowns = Integer.parseInt(f[2]); break;
			case "compartment": compartments.put(Integer.parseInt(f[1]), new String[] { f[2], name }); break;
			case "position": positions.put(Integer.parseInt(f[1]), new String[] { f[2], name }); break;
			case "bed": beds.add(new Bed(f, name)); break;
			default: throw new IOException("bad line in coaches.txt: " + line);
			}
		}
	}

	boolean has(Train t) { return byTrain.containsKey(t.num); }

	List<Coach> of(Train t) { return byTrain.getOrDefault(t.num, Collections.emptyList()); }

	Coach coach(Train t, String num) {
		for (Coach c : of(t)) if (c.id.equals(num)) return c;
		throw new Ipws.Fault(Ipws.ERR_GENERAL, t.type + " " + t.num + " has no coach " + num + ".");
	}

	/**
	 * The places of the leg's run taken for stops that overlap the leg's: sold in coaches.txt, on a ticket held and not returned, or
	 * held by a basket other than mine: coach/place -> the holder's sex (M, F, or a space).
	 */
	Map<String, Character> taken(Leg l, Ipws.Basket mine) {
		Map<String, Character> t = new HashMap<>();
		for (String[] s : sold) if (s[1].equals(l.t.num)) for (String p : s[3].split(",")) t.put(s[2] + "/" + p, ' ');
		for (List<JsonObject> held : ipws.tickets.values())
			synchronized (held) {
				for (JsonObject k : held) {
					if (J.b(k, "bReturned")) continue;
					for (String dir : new String[] { "aoThere", "aoBack" })
						for (JsonElement e : J.arr(k, dir)) {
							JsonObject tr = e.getAsJsonObject();
							int from = l.t.indexOf(J.l(J.obj(tr, "oFrom"), "iStationKey", 0)), to = l.t.indexOf(J.l(J.obj(tr, "oTo"), "iStationKey", 0));
							if (!J.str(tr, "sTrainNum").equals(l.t.num) || from < 0 || to <= l.from || from >= l.to
									|| !new Leg(l.t, l.day, from, to).dep().equals(J.readDate(J.obj(tr, "oFrom"), "dtTime"))) continue; // another run
							for (JsonElement c : J.arr(tr, "aoCoachPlaces"))
								for (JsonElement p : J.arr(c.getAsJsonObject(), "aiPlaceNum")) t.put(J.str(c.getAsJsonObject(), "sCoachId") + "/" + p.getAsInt(), ' ');
						}
				}
			}
		for (Ipws.Session s : ipws.sessions.values()) {
			Ipws.Basket o = s.basket;
			if (o == null || o == mine) continue;
			for (Reservations.Res r : ipws.places.valid(o).values())
				if (r.leg.t == l.t && r.leg.day.equals(l.day) && r.leg.from < l.to && r.leg.to > l.from)
					for (int i = 0; i < r.places.size(); i++) t.put(r.coach.id + "/" + r.places.get(i), r.sexes.charAt(i));
		}
		return t;
	}

	static List<Integer> free(Coach c, Map<String, Character> taken) {
		List<Integer> f = new ArrayList<>();
		for (int i = 0; i < c.count; i++) if (!taken.containsKey(c.id + "/" + c.number(i))) f.add(c.number(i));
		return f;
	}

	/** The composition of the train as the train detail shows it (sOrdering, HTML); "" for a train without coaches. */
	String ordering(Train t) {
		if (!has(t)) return "";
		StringBuilder b = new StringBuilder("<p>Coaches from the front of the train:</p><ul>");
		for (Coach c : of(t)) b.append("<li>").append(c.id).append(": ").append(c.name).append("</li>");
		return b.append("</ul>").toString();
	}

	/**
	 * IpwsResTrainSchema of the leg's train: its coaches' previews, a seat coach (of the class; 0: any) open to a click,
	 * the first of them with n free seats the one shown first.
	 */
	JsonObject previews(Leg l, int cls, int n, Map<String, Character> taken) {
		JsonArray a = new JsonArray();
		int def = -1;
		for (Coach c : of(l.t)) {
			boolean click = c.kind.equals("seat") && (cls == 0 || c.cls == cls);
			if (click && def < 0 && free(c, taken).size() >= n) def = a.size();
			a.add(J.o("sCoachId", c.id, "sPreviewImg", "preview-" + c.type, "bClickable", click, "sTitle", c.id));
		}
		return J.o("aoCoachPreviews", a, "iDefaultCoachIndex", def, "sKmenDataGen", GEN);
	}

	/** IpwsFSTrainSchema of the idx-th train of the journey: its coaches (previews), the trains with seat maps, the sell limits. */
	JsonObject trainSchema(Journey j, int idx) {
		if (idx < 0 || idx >= j.legs.size()) throw new Ipws.Fault(Ipws.ERR_TRIP_NOT_FOUND, "Train not found.");
		Leg l = j.legs.get(idx);
		if (!has(l.t)) throw new Ipws.Fault(Ipws.ERR_GENERAL, "No seat map is known for this train.");
		JsonArray withMaps = new JsonArray();
		for (int i = 0; i < j.legs.size(); i++) if (has(j.legs.get(i).t)) withMaps.add(i);
		return J.o("oTrain", J.o("oTrainDesc", J.o("sTrainNum", l.t.num, "iFromKey", l.fromStop().st.key, "iToKey", l.toStop().st.key),
						"sTrainType", l.t.type, "sTrainName", l.t.name, "sFromName", l.fromStop().st.name, "sToName", l.toStop().st.name),
				"oTrainSchema", previews(l, 0, 1, taken(l, null)),
				"aiConnTrainsWithSchema", withMaps, "oSellOptions", J.o("iMinPassengersCount", 1, "iMaxPassengersCount", ipws.data.maxPassengers));
	}

	/** IpwsResCoachSchema: the coach's places, free (status 1) or taken (status 2), with their rectangles in its picture. */
	JsonObject coachSchema(Leg l, String coachId, Map<String, Character> taken) {
		Coach c = coach(l.t, coachId);
		JsonArray places = new JsonArray();
		for (int i = 0; i < c.count; i++) {
			boolean sold = taken.containsKey(c.id + "/" + c.number(i));
			int[] cell = c.cell(i);
			places.add(J.o("iNum", c.number(i), "iStatus", sold ? 2 : 1, "sBgColor", sold ? TAKEN : FREE, "sTextColor", TEXT,
					"oRect", J.o("fLeft", MARGIN + cell[0] * CELL + 4, "fTop", MARGIN + (cell[1] + 1) * CELL + 4, "fWidth", CELL - 8, "fHeight", CELL - 8)));
		}
		return J.o("sCoachId", c.id, "sKmenDataGen", GEN, "aoPlaces", places, "sImg", "coach-" + c.type, "iDirection", 0, "sSelectedBgColor", CHOSEN,
				"aoLegendBg", J.a(J.o("sColor", FREE, "sDesc", "Free"), J.o("sColor", TAKEN, "sDesc", "Sold")), "aoLegendText", J.a(J.o("sColor", TEXT, "sDesc", c.cls + ". class")));
	}

	/** GetTrainSchemaSellOptions: the seats chosen must be free; the passengers are one a seat, in the class of the coach. */
	JsonObject sellOptions(Journey j, JsonArray selected) {
		int count = 0, cls = 2;
		for (JsonElement e : selected) {
			JsonObject p = e.getAsJsonObject(), train = J.obj(p, "oTrain");
			Leg leg = null;
			for (Leg l : j.legs)
				if (l.t.num.equals(J.str(train, "sTrainNum")) && l.fromStop().st.key == J.l(train, "iFromKey", 0) && l.toStop().st.key == J.l(train, "iToKey", 0)) leg = l;
			if (leg == null) throw new Ipws.Fault(Ipws.ERR_TRIP_NOT_FOUND, "Train not found.");
			Coach c = coach(leg.t, J.str(p, "sCoachId"));
			Map<String, Character> taken = taken(leg, null);
			for (JsonElement n : J.arr(p, "aiPlaceNum")) {
				int num = n.getAsInt();
				if (c.index(num) < 0) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Coach " + c.id + " has no seat " + num + ".");
				if (taken.containsKey(c.id + "/" + num)) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Seat " + num + " in coach " + c.id + " is already sold.");
				count++;
			}
			cls = c.cls;
		}
		if (count == 0) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Choose a seat.");
		return J.o("iClass", cls, "bBusiness", false, "iMinPassengersCount", count, "iMaxPassengersCount", count);
	}

	/** GetReservationSchemaImage: a layout's picture (base64 PNG): the coach from above ("coach-<layout>") or its side view ("preview-<layout>"). */
	String image(String img, boolean preview) {
		String prefix = preview ? "preview-" : "coach-";
		Coach t = img.startsWith(prefix) ? layouts.get(img.substring(prefix.length())) : null;
		if (t == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "No such picture.");
		if (preview) // the side view: the body, its windows, and a stripe on a 1st class coach
			return Tickets.png(96, 32, (x, y) -> x < 2 || y < 2 || x > 93 || y > 29 ? 60 : y >= 8 && y < 16 && x % 12 >= 3 && x % 12 < 10 ? 150 : t.cls == 1 && y >= 20 && y < 24 ? 120 : 225);
		boolean[][] place = new boolean[t.rows()][t.across + 1];
		for (int i = 0; i < t.count; i++) place[t.cell(i)[1]][t.cell(i)[0]] = true;
		int w = (t.across + 1) * CELL + 2 * MARGIN, h = (t.rows() + 2) * CELL + 2 * MARGIN;
		return Tickets.png(w, h, (x, y) -> {
			if (x < MARGIN || y < MARGIN || x >= w - MARGIN || y >= h - MARGIN) return 255;
			if (x < MARGIN + 3 || y < MARGIN + 3 || x >= w - MARGIN - 3 || y >= h - MARGIN - 3) return 70; // the coach's walls
			int col = (x - MARGIN) / CELL, row = (y - MARGIN) / CELL - 1, dx = (x - MARGIN) % CELL, dy = (y - MARGIN) % CELL;
			if (row < 0 || row >= t.rows()) return 235; // a vestibule
			if (t.comp > 0 && (col == t.across && dx < 3 || col < t.across && row % (t.perComp() + 1) == t.perComp() && Math.abs(dy - CELL / 2) < 2)) return 70; // the compartments' walls
			return place[row][col] && dx >= 4 && dx < CELL - 4 && dy >= 4 && dy < CELL - 4 ? 200 : 235;
		});
	}
}
