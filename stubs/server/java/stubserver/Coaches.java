package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Data.TicketDef;
import stubserver.Data.Train;
import stubserver.Router.Journey;
import stubserver.Router.Leg;

/**
 * The trains' coaches and seat maps (coaches.txt) with the seats sold on the tickets of the data set (tickets.txt
 * reservation=): the composition in a train's detail (sOrdering) and the free-seat search of the IPWS stand-in, its
 * train schema (GetTrainSchema, GetTrainSchemaAuxDesc), coach schema (GetCoachSchema), sell options
 * (GetTrainSchemaSellOptions) and pictures (GetReservationSchemaImage). A seat picture is the coach seen from above,
 * front at the top; the app lays a check box on each seat's rectangle.
 */
final class Coaches {
	/** A coach type: rows of seats, 1+2 or 2+2 across the aisle, numbered row by row from the first number. */
	static final class Layout {
		final String id, name;
		final int cls, rows, across, first;
		Layout(String[] f, String name) {
			id = f[1]; cls = Integer.parseInt(f[2]); rows = Integer.parseInt(f[3]); across = Integer.parseInt(f[4]); first = Integer.parseInt(f[5]);
			this.name = name;
		}
	}

	/** A coach of a train: its number and type. */
	static final class Coach {
		final String num;
		final Layout layout;
		Coach(String num, Layout layout) { this.num = num; this.layout = layout; }
	}

	/** The composition generation (sKmenDataGen): one for the whole data set. */
	static final String GEN = "coaches-1";
	/** Seat colours (IPWS RRGGBBAA): free, sold, chosen; the seat numbers' colour. */
	static final String FREE = "A5D6A7FF", TAKEN = "BDBDBDFF", CHOSEN = "1E88E5FF", TEXT = "212121FF";
	/** The seat pictures' scale: a seat cell and the margin around the coach, in pixels. */
	private static final int CELL = 40, MARGIN = 20;

	private final Data data;
	final Map<String, Layout> layouts = new HashMap<>();
	/** Train number -> its coaches, front to back. */
	final Map<String, List<Coach>> byTrain = new HashMap<>();

	Coaches(Data data) throws IOException {
		this.data = data;
		Path file = data.dir.resolve("coaches.txt");
		if (!Files.exists(file)) return;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|")[0].trim().split("\\s+");
			if (f[0].equals("layout")) layouts.put(f[1], new Layout(f, line.substring(line.indexOf('|') + 1).trim()));
			else if (f[0].equals("train")) {
				List<Coach> coaches = new ArrayList<>();
				for (int i = 2; i < f.length; i++) {
					String[] c = f[i].split(":");
					if (!layouts.containsKey(c[1])) throw new IOException("coaches.txt: unknown layout " + c[1]);
					coaches.add(new Coach(c[0], layouts.get(c[1])));
				}
				for (String num : f[1].split(",")) {
					if (data.trainByNum(num) == null) throw new IOException("coaches.txt: no train " + num);
					byTrain.put(num, coaches);
				}
			} else throw new IOException("bad line in coaches.txt: " + line);
		}
	}

	boolean has(Train t) { return byTrain.containsKey(t.num); }

	private Coach coach(Train t, String num) {
		for (Coach c : byTrain.getOrDefault(t.num, Collections.emptyList())) if (c.num.equals(num)) return c;
		throw new Ipws.Fault(Ipws.ERR_GENERAL, "The train has no coach " + num + ".");
	}

	/** The seats of the coach sold on the leg's run of its train for stops that overlap the leg's (tickets not returned). */
	Set<Integer> taken(Leg l, String coach) {
		Set<Integer> res = new HashSet<>();
		for (TicketDef d : data.tickets) {
			if (d.returned || !d.trainNum.equals(l.t.num) || !LocalDate.now().plusDays(d.day).equals(l.day)) continue;
			if (l.t.indexOf(d.toKey) <= l.from || l.t.indexOf(d.fromKey) >= l.to) continue;
			for (String o : d.options) {
				String[] r = o.startsWith("reservation=") ? o.substring(12).split("/") : null;
				if (r != null && r[0].equals(coach)) res.add(Integer.parseInt(r[1]));
			}
		}
		return res;
	}

	/** The composition of the train as the train detail shows it (sOrdering, HTML); "" for a train without coaches. */
	String ordering(Train t) {
		if (!has(t)) return "";
		StringBuilder b = new StringBuilder("<p>Coaches from the front of the train:</p><ul>");
		for (Coach c : byTrain.get(t.num)) b.append("<li>").append(c.num).append(": ").append(c.layout.name).append("</li>");
		return b.append("</ul>").toString();
	}

	/** IpwsFSTrainSchema of the idx-th train of the journey: its coaches (previews), the trains with seat maps, the sell limits. */
	JsonObject trainSchema(Journey j, int idx) {
		if (idx < 0 || idx >= j.legs.size()) throw new Ipws.Fault(Ipws.ERR_TRIP_NOT_FOUND, "Train not found.");
		Leg l = j.legs.get(idx);
		if (!has(l.t)) throw new Ipws.Fault(Ipws.ERR_GENERAL, "No seat map is known for this train.");
		JsonArray previews = new JsonArray(), withMaps = new JsonArray();
		for (Coach c : byTrain.get(l.t.num)) previews.add(J.o("sCoachId", c.num, "sPreviewImg", "preview-" + c.layout.id, "bClickable", true, "sTitle", c.num));
		for (int i = 0; i < j.legs.size(); i++) if (has(j.legs.get(i).t)) withMaps.add(i);
		return J.o("oTrain", J.o("oTrainDesc", J.o("sTrainNum", l.t.num, "iFromKey", l.fromStop().st.key, "iToKey", l.toStop().st.key),
						"sTrainType", l.t.type, "sTrainName", l.t.name, "sFromName", l.fromStop().st.name, "sToName", l.toStop().st.name),
				"oTrainSchema", J.o("aoCoachPreviews", previews, "iDefaultCoachIndex", 0, "sKmenDataGen", GEN),
				"aiConnTrainsWithSchema", withMaps, "oSellOptions", J.o("iMinPassengersCount", 1, "iMaxPassengersCount", data.maxPassengers));
	}

	/** IpwsResCoachSchema: the coach's seats, free (status 1) or sold on the leg's run (status 2), with their rectangles in its picture. */
	JsonObject coachSchema(Leg l, String coachId) {
		Coach c = coach(l.t, coachId);
		Set<Integer> taken = taken(l, c.num);
		JsonArray places = new JsonArray();
		for (int r = 0; r < c.layout.rows; r++) {
			for (int s = 0; s < c.layout.across; s++) {
				int num = c.layout.first + r * c.layout.across + s;
				places.add(J.o("iNum", num, "iStatus", taken.contains(num) ? 2 : 1, "sBgColor", taken.contains(num) ? TAKEN : FREE, "sTextColor", TEXT,
						"oRect", J.o("fLeft", seatX(c.layout, s), "fTop", seatY(r), "fWidth", CELL - 8, "fHeight", CELL - 8)));
			}
		}
		return J.o("sCoachId", c.num, "sKmenDataGen", GEN, "aoPlaces", places, "sImg", "coach-" + c.layout.id, "iDirection", 0, "sSelectedBgColor", CHOSEN,
				"aoLegendBg", J.a(J.o("sColor", FREE, "sDesc", "Free"), J.o("sColor", TAKEN, "sDesc", "Sold")), "aoLegendText", J.a());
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
			Set<Integer> taken = taken(leg, c.num);
			for (JsonElement n : J.arr(p, "aiPlaceNum")) {
				int num = n.getAsInt();
				if (num < c.layout.first || num >= c.layout.first + c.layout.rows * c.layout.across) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Coach " + c.num + " has no seat " + num + ".");
				if (taken.contains(num)) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Seat " + num + " in coach " + c.num + " is already sold.");
				count++;
			}
			cls = c.layout.cls;
		}
		if (count == 0) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Choose a seat.");
		return J.o("iClass", cls, "bBusiness", false, "iMinPassengersCount", count, "iMaxPassengersCount", count);
	}

	/** GetReservationSchemaImage: a coach type's picture (base64 PNG): the coach from above ("coach-<layout>") or its side view ("preview-<layout>"). */
	String image(String img, boolean preview) {
		String prefix = preview ? "preview-" : "coach-";
		Layout t = img.startsWith(prefix) ? layouts.get(img.substring(prefix.length())) : null;
		if (t == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "No such picture.");
		if (preview) // the side view: the body, its windows, and a stripe on a 1st class coach
			return Tickets.png(96, 32, (x, y) -> x < 2 || y < 2 || x > 93 || y > 29 ? 60 : y >= 8 && y < 16 && x % 12 >= 3 && x % 12 < 10 ? 150 : t.cls == 1 && y >= 20 && y < 24 ? 120 : 225);
		int w = (t.across + 1) * CELL + 2 * MARGIN, h = (t.rows + 2) * CELL + 2 * MARGIN;
		return Tickets.png(w, h, (x, y) -> {
			if (x < MARGIN || y < MARGIN || x >= w - MARGIN || y >= h - MARGIN) return 255;
			if (x < MARGIN + 3 || y < MARGIN + 3 || x >= w - MARGIN - 3 || y >= h - MARGIN - 3) return 70; // the coach's walls
			int row = (y - MARGIN) / CELL - 1, top = seatY(row);
			for (int s = 0; s < t.across; s++)
				if (row >= 0 && row < t.rows && x >= seatX(t, s) && x < seatX(t, s) + CELL - 8 && y >= top && y < top + CELL - 8) return 200; // a seat
			return 235;
		});
	}

	/** The left edge of the s-th seat across (the aisle after half of them, rounded down). */
	private static int seatX(Layout t, int s) { return MARGIN + (s < t.across / 2 ? s : s + 1) * CELL + 4; }

	/** The top edge of row r (a vestibule cell at each end of the coach). */
	private static int seatY(int r) { return MARGIN + (r + 1) * CELL + 4; }
}
