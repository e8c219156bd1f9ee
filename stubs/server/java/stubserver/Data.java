package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in servers' data set, read from stubs/server/data: stations (stations.txt), the timetable
 * (timetable.txt), the tariff (fares.txt), the VlakPlus offers (vlakplus.txt) and the texts the server hands out (texts.txt). It stands in for the timetable and tariff databases
 * behind the IPWS server; each file says at its top what it stands for.
 */
final class Data {
	static final String COMB_ID = "LOCAL";

	static final class Station {
		final long key;
		final String name, region;
		final double lat, lon;
		final int zone, change; // change: the minutes a change of trains takes there
		final List<String> services;
		final String norm;
		Station(long key, String name, double lat, double lon, String region, int zone, int change, List<String> services) {
			this.key = key; this.name = name; this.lat = lat; this.lon = lon; this.region = region; this.zone = zone;
			this.change = change; this.services = services;
			this.norm = normalize(name);
		}
	}

	static final class Stop {
		final Station st;
		final int arr, dep, km; // minutes from the service day's midnight; -1 = none
		final String track;
		Stop(Station st, int arr, int dep, int km, String track) { this.st = st; this.arr = arr; this.dep = dep; this.km = km; this.track = track; }
		int time() { return dep >= 0 ? dep : arr; }
	}

	static final class Train {
		final int index;
		final String num, type, name;
		final List<Stop> stops;
		Train(int index, String num, String type, String name, List<Stop> stops) { this.index = index; this.num = num; this.type = type; this.name = name; this.stops = stops; }
		int indexOf(long key) {
			for (int i = 0; i < stops.size(); i++) if (stops.get(i).st.key == key) return i;
			return -1;
		}
		Stop first() { return stops.get(0); }
		Stop last() { return stops.get(stops.size() - 1); }
	}

	static final class PassengerType {
		final int id, ageFrom, ageTo, percent;
		final String title;
		final List<Integer> cards = new ArrayList<>();
		boolean needsAge; // the fare needs each traveller's age (fares.txt "needage")
		PassengerType(int id, int ageFrom, int ageTo, int percent, String title) { this.id = id; this.ageFrom = ageFrom; this.ageTo = ageTo; this.percent = percent; this.title = title; }
	}

	static final class Card {
		final int id, percent;
		final String title;
		Card(int id, int percent, String title) { this.id = id; this.percent = percent; this.title = title; }
	}

	/** A VlakPlus offer (vlakplus.txt): activated within radius metres of a station. */
	static final class VlakPlusOffer {
		final int id, radius;
		final long stationKey;
		final String title;
		VlakPlusOffer(int id, long stationKey, int radius, String title) { this.id = id; this.stationKey = stationKey; this.radius = radius; this.title = title; }
	}

	/** An operational restriction of a train between two of its stops (restrictions.txt). */
	static final class Restriction {
		final int id, type;
		final String trainNum, text;
		final long firstKey, lastKey;
		final boolean exception;
		final java.time.LocalDateTime updated; // null for none
		Restriction(String[] f) {
			id = Integer.parseInt(f[1]); trainNum = f[2]; firstKey = Long.parseLong(f[3]); lastKey = Long.parseLong(f[4]);
			type = Integer.parseInt(f[5]); exception = f[6].equals("exception");
			updated = f[7].equals("-") ? null : java.time.LocalDateTime.parse(f[7]);
			text = rest(f, 8);
		}
	}

	final Path dir;
	final List<Restriction> restrictions = new ArrayList<>();
	final List<String[]> alerts = new ArrayList<>(); // operator notices (alerts.txt): id | type | title | text | link
	int appVersion; // the app's current version code (alerts.txt "version")
	/** Trains in a regional integrated system (timetable.txt "ids"): train -> {system, line}. */
	final Map<Train, String[]> ids = new LinkedHashMap<>();
	java.time.LocalDate lastDay; // the timetable's last valid day (timetable.txt "lastday")
	/** The plastic cards issued (fares.txt "incard"): number -> {number, password, holder First|SURNAME, birth yyyyMMdd}. */
	final Map<String, String[]> incards = new LinkedHashMap<>();
	/**
	 * texts.txt: survey questions {id, version, required, train types, question, answers}, conditions by document type, agreements
	 * {type, version, title, text}, the versions accounts accepted {"agreed", account, type:version, ...}.
	 */
	final List<String[]> survey = new ArrayList<>(), agreements = new ArrayList<>(), agreed = new ArrayList<>();
	final Map<Integer, List<String>> conditions = new HashMap<>();
	final Map<Integer, VlakPlusOffer> vlakPlusOffers = new HashMap<>();
	final List<Station> stations = new ArrayList<>();
	final Map<Long, Station> stationByKey = new HashMap<>();
	final List<Train> trains = new ArrayList<>();
	final List<int[]> bands = new ArrayList<>(); // {up to km, crowns}
	int class1Percent = 150, businessPercent = 200, maxPassengers = 9;
	final Map<Integer, PassengerType> passengers = new LinkedHashMap<>();
	final Map<Integer, Card> cards = new LinkedHashMap<>();

	static Path defaultDir() {
		String p = System.getProperty("stubserver.data");
		if (p != null) return Paths.get(p);
		return Paths.get("stubs/server/data");
	}

	Data(Path dir) throws IOException {
		this.dir = dir;
		for (String[] f : rows(dir.resolve("stations.txt"), "\\|")) {
			List<String> services = f[7].equals("-") ? Collections.emptyList() : java.util.Arrays.asList(f[7].split("\\s*,\\s*"));
			Station s = new Station(Long.parseLong(f[0]), f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4], Integer.parseInt(f[5]), Integer.parseInt(f[6]), services);
			stations.add(s);
			stationByKey.put(s.key, s);
		}
		readTimetable(dir.resolve("timetable.txt"));
		readFares(dir.resolve("fares.txt"));
		if (Files.exists(dir.resolve("restrictions.txt"))) {
			for (String[] f : rows(dir.resolve("restrictions.txt"), "\\s+")) {
				if (!f[0].equals("restriction")) throw new IOException("bad line in restrictions.txt: " + String.join(" ", f));
				Restriction r = new Restriction(f);
				if (trainByNum(r.trainNum) == null || trainByNum(r.trainNum).indexOf(r.firstKey) < 0 || trainByNum(r.trainNum).indexOf(r.lastKey) < 0)
					throw new IOException("restriction " + r.id + ": no such train or stop");
				restrictions.add(r);
			}
		}
		if (Files.exists(dir.resolve("alerts.txt")))
			for (String[] f : rows(dir.resolve("alerts.txt"), "\\|")) if (f[0].equals("version")) appVersion = Integer.parseInt(f[1]); else alerts.add(f);
		if (Files.exists(dir.resolve("texts.txt"))) {
			for (String[] f : rows(dir.resolve("texts.txt"), "\\|")) {
				String[] head = f[0].split("\\s+");
				if (head[0].equals("survey")) survey.add(new String[] { head[1], head[2], head[3], head[4], f[1], f.length > 2 ? f[2] : "" });
				else if (head[0].equals("conditions")) conditions.computeIfAbsent(Integer.parseInt(head[1]), k -> new ArrayList<>()).add(f[1]);
				else if (head[0].equals("agreement")) agreements.add(new String[] { head[1], head[2], f[1], f[2] });
				else if (head[0].equals("agreed")) agreed.add(head);
				else throw new IOException("bad line in texts.txt: " + String.join("|", f));
			}
		}
		if (Files.exists(dir.resolve("vlakplus.txt"))) {
			for (String[] f : rows(dir.resolve("vlakplus.txt"), "\\s+")) {
				if (f[0].equals("vlakplus")) vlakPlusOffers.put(Integer.parseInt(f[1]), new VlakPlusOffer(Integer.parseInt(f[1]), Long.parseLong(f[2]), Integer.parseInt(f[3]), rest(f, 4)));
				else throw new IOException("bad line in vlakplus.txt: " + String.join(" ", f));
			}
		}
	}

	Train trainByNum(String num) {
		for (Train t : trains) if (t.num.equals(num)) return t;
		return null;
	}

	/** A line of a data file in the "<words> | <name>" form: its words, and the text after the first bar ("" without one). */
	static final class Line {
		final String[] w;
		final String name;

		Line(String[] w, String name) { this.w = w; this.name = name; }

		/** The words, then the name's parts between bars, each trimmed. */
		String[] withNameParts() {
			if (name.isEmpty()) return w;
			String[] p = name.split("\\|"), r = java.util.Arrays.copyOf(w, w.length + p.length);
			for (int i = 0; i < p.length; i++) r[w.length + i] = p[i].trim();
			return r;
		}

		@Override public String toString() { return String.join(" ", w) + (name.isEmpty() ? "" : " | " + name); }
	}

	/** The lines of a data file in the "<words> | <name>" form (none when it is missing), blank lines and # comments left out. */
	static List<Line> lines(Path file) throws IOException {
		List<Line> res = new ArrayList<>();
		if (!Files.exists(file)) return res;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			int bar = line.indexOf('|');
			res.add(new Line((bar < 0 ? line : line.substring(0, bar)).trim().split("\\s+"), bar < 0 ? "" : line.substring(bar + 1).trim()));
		}
		return res;
	}

	static List<String[]> rows(Path file, String sep) throws IOException {
		List<String[]> res = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split(sep);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			res.add(f);
		}
		return res;
	}

	private void readTimetable(Path file) throws IOException {
		Map<String, String[]> routeHead = new HashMap<>();
		Map<String, List<int[]>> routeStops = new HashMap<>(); // {key, arr, dep, km}
		Map<String, List<String>> routeTracks = new HashMap<>();
		Map<String, List<Train>> routeTrains = new HashMap<>();
		List<String[]> idsLines = new ArrayList<>();
		String cur = null;
		for (String[] f : rows(file, "\\s+")) {
			switch (f[0]) {
			case "route":
				cur = f[1];
				routeHead.put(cur, f);
				routeStops.put(cur, new ArrayList<>());
				routeTracks.put(cur, new ArrayList<>());
				break;
			case "stop":
				routeStops.get(cur).add(new int[] { Integer.parseInt(f[1]), num(f[2]), num(f[3]), Integer.parseInt(f[4]) });
				routeTracks.get(cur).add(f.length > 5 ? f[5] : "");
				break;
			case "runs": {
				boolean back = f[1].endsWith("!");
				String id = back ? f[1].substring(0, f[1].length() - 1) : f[1];
				String[] head = routeHead.get(id);
				List<int[]> st = routeStops.get(id);
				List<String> tracks = routeTracks.get(id);
				int n = st.size();
				int total = st.get(n - 1)[1];
				int totalKm = st.get(n - 1)[3];
				for (int r = 2; r < f.length; r++) {
					String[] nt = f[r].split("@");
					String[] hm = nt[1].split(":");
					int start = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
					List<Stop> stops = new ArrayList<>();
					for (int i = 0; i < n; i++) {
						int[] s = st.get(back ? n - 1 - i : i);
						int arr, dep, km;
						if (back) {
							arr = s[2] < 0 ? -1 : start + total - s[2];
							dep = s[1] < 0 ? -1 : start + total - s[1];
							km = totalKm - s[3];
						} else {
							arr = s[1] < 0 ? -1 : start + s[1];
							dep = s[2] < 0 ? -1 : start + s[2];
							km = s[3];
						}
						Station station = stationByKey.get((long) s[0]);
						if (station == null) throw new IOException("unknown station " + s[0] + " in " + file);
						stops.add(new Stop(station, arr, dep, km, tracks.get(back ? n - 1 - i : i)));
					}
					trains.add(new Train(trains.size(), nt[0], head[2], "-".equals(head[3]) ? "" : head[3], Collections.unmodifiableList(stops)));
					routeTrains.computeIfAbsent(id, k -> new ArrayList<>()).add(trains.get(trains.size() - 1));
				}
				break;
			}
			case "ids": idsLines.add(f); break;
			case "lastday": lastDay = java.time.LocalDate.parse(f[1]); break;
			default:
				throw new IOException("bad line in " + file + ": " + String.join(" ", f));
			}
		}
		for (String[] f : idsLines) for (Train t : routeTrains.get(f[3])) ids.put(t, new String[] { f[1], f[2] });
	}

	private static int num(String s) { return "-".equals(s) ? -1 : Integer.parseInt(s); }

	private void readFares(Path file) throws IOException {
		for (String[] f : rows(file, "\\s+")) {
			switch (f[0]) {
			case "band": bands.add(new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]) }); break;
			case "class1": class1Percent = Integer.parseInt(f[1]); break;
			case "business": businessPercent = Integer.parseInt(f[1]); break;
			case "maxpassengers": maxPassengers = Integer.parseInt(f[1]); break;
			case "incard": incards.put(f[1], java.util.Arrays.copyOfRange(f, 1, 5)); break;
			case "passenger": {
				PassengerType p = new PassengerType(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), rest(f, 5));
				passengers.put(p.id, p);
				break;
			}
			case "card": {
				Card c = new Card(Integer.parseInt(f[1]), Integer.parseInt(f[2]), rest(f, 3));
				cards.put(c.id, c);
				break;
			}
			case "needage":
				for (int i = 1; i < f.length; i++) passengers.get(Integer.parseInt(f[i])).needsAge = true;
				break;
			case "passengercards":
				for (int i = 2; i < f.length; i++) passengers.get(Integer.parseInt(f[1])).cards.add(Integer.parseInt(f[i]));
				break;
			default:
				throw new IOException("bad line in " + file + ": " + String.join(" ", f));
			}
		}
	}

	private static String rest(String[] f, int from) { return String.join(" ", java.util.Arrays.copyOfRange(f, from, f.length)); }

	/** Full 2nd class fare in crowns for a trip of km kilometres. */
	int bandFare(int km) {
		for (int[] b : bands) if (km <= b[0]) return b[1];
		return bands.get(bands.size() - 1)[1];
	}

	static String normalize(String s) {
		String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return n.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
	}

	/** Stations whose name, or a word of it, starts with the mask (case and accents ignored). */
	List<Station> searchByPrefix(String mask, int max) {
		String m = normalize(mask == null ? "" : mask);
		List<Station> res = new ArrayList<>();
		if (m.isEmpty()) return res;
		for (Station s : stations) if (s.norm.startsWith(m)) res.add(s);
		for (Station s : stations) {
			if (res.contains(s)) continue;
			for (String w : s.norm.split(" ")) if (w.startsWith(m)) { res.add(s); break; }
		}
		return res.size() > max && max > 0 ? res.subList(0, max) : res;
	}

	/** A place as the app sends it: "#<key>", the exact name, or the name with a region/country suffix. */
	Station resolve(String name) {
		if (name == null) return null;
		name = name.trim();
		if (name.startsWith("#")) {
			try { return stationByKey.get(Long.parseLong(name.substring(1))); } catch (NumberFormatException e) { return null; }
		}
		for (Station s : stations) if (s.name.equals(name)) return s;
		String n = normalize(name);
		for (Station s : stations) if (s.norm.equals(n)) return s;
		for (Station s : stations) if (n.startsWith(s.norm + " ")) return s;
		return null;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
