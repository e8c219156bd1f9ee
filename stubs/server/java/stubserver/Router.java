package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Data.Station;
import stubserver.Data.Stop;
import stubserver.Data.Train;

/**
 * Journey search, departure boards and train runs over the data set's timetable: the work the
 * timetable engine behind the IPWS server does. Times are local wall-clock times (the IPWS wire
 * sends and reads them that way).
 */
final class Router {
	/** One train ridden from stop index from to stop index to on a service day. */
	static final class Leg {
		final Train t;
		final LocalDate day;
		final int from, to;
		Leg(Train t, LocalDate day, int from, int to) { this.t = t; this.day = day; this.from = from; this.to = to; }
		LocalDateTime dep() { return at(day, t.stops.get(from).dep); }
		LocalDateTime arr() { return at(day, t.stops.get(to).arr); }
		int km() { return t.stops.get(to).km - t.stops.get(from).km; }
		Stop fromStop() { return t.stops.get(from); }
		Stop toStop() { return t.stops.get(to); }
	}

	static final class Journey {
		final List<Leg> legs;
		Journey(List<Leg> legs) { this.legs = legs; }
		LocalDateTime dep() { return legs.get(0).dep(); }
		LocalDateTime arr() { return legs.get(legs.size() - 1).arr(); }
		int km() { int k = 0; for (Leg l : legs) k += l.km(); return k; }
		int changes() { return legs.size() - 1; }
		boolean sameAs(Journey o) {
			if (o.legs.size() != legs.size()) return false;
			for (int i = 0; i < legs.size(); i++) {
				Leg a = legs.get(i), b = o.legs.get(i);
				if (a.t != b.t || !a.day.equals(b.day) || a.from != b.from || a.to != b.to) return false;
			}
			return true;
		}
	}

	static LocalDateTime at(LocalDate day, int minutes) { return day.atStartOfDay().plusMinutes(minutes); }

	private final Data data;
	Router(Data data) { this.data = data; }

	/**
	 * All journeys from a station to another over the days around the given one, direct or with
	 * up to maxChange changes (at most 1), the dominated ones removed, in departure order; a change takes at least
	 * minChange minutes and the change station's own change time. None past the timetable's last day (none at all for a day after it).
	 * via: stations the journey must pass; change: stations a change must be made at (if any given).
	 */
	List<Journey> search(Station from, Station to, LocalDate aroundDay, int maxChange, int minChange, List<Station> via, List<Station> change) {
		List<Journey> all = new ArrayList<>();
		if (from == null || to == null || from == to || (data.lastDay != null && aroundDay.isAfter(data.lastDay))) return all;
		for (int d = -1; d <= 1; d++) {
			LocalDate day = aroundDay.plusDays(d);
			for (Train t : data.trains) {
				int i = t.indexOf(from.key);
				if (i < 0 || t.stops.get(i).dep < 0) continue;
				int j = t.indexOf(to.key);
				if (j > i && t.stops.get(j).arr >= 0) {
					List<Leg> l = new ArrayList<>();
					l.add(new Leg(t, day, i, j));
					all.add(new Journey(l));
				}
				if (maxChange < 1) continue;
				// one change: the earliest arrival over every change station on this train
				Journey best = null;
				for (int k = i + 1; k < t.stops.size(); k++) {
					Stop x = t.stops.get(k);
					if (x.arr < 0 || x.st == to || x.st == from) continue;
					LocalDateTime arrX = at(day, x.arr);
					for (int dd = 0; dd <= 1; dd++) {
						LocalDate day2 = day.plusDays(dd);
						for (Train t2 : data.trains) {
							if (t2 == t) continue;
							int m = t2.indexOf(x.st.key);
							int n = t2.indexOf(to.key);
							if (m < 0 || n <= m || t2.stops.get(m).dep < 0 || t2.stops.get(n).arr < 0) continue;
							if (t2.indexOf(from.key) >= 0 && t2.indexOf(from.key) < m) continue; // would pass the start again
							LocalDateTime depX = at(day2, t2.stops.get(m).dep);
							if (depX.isBefore(arrX.plusMinutes(Math.max(minChange, x.st.change))) || depX.isAfter(arrX.plusHours(4))) continue;
							List<Leg> l = new ArrayList<>();
							l.add(new Leg(t, day, i, k));
							l.add(new Leg(t2, day2, m, n));
							Journey jr = new Journey(l);
							if (best == null || jr.arr().isBefore(best.arr()) || (jr.arr().equals(best.arr()) && jr.legs.get(1).dep().isAfter(best.legs.get(1).dep())))
								best = jr;
						}
					}
				}
				if (best != null) all.add(best);
			}
		}
		// via / change filters
		List<Journey> filtered = new ArrayList<>();
		for (Journey j : all) if (passes(j, via) && changesAt(j, change) && (data.lastDay == null || !j.arr().toLocalDate().isAfter(data.lastDay))) filtered.add(j);
		// drop journeys another one beats (leaves no earlier, arrives no later, changes no more)
		List<Journey> res = new ArrayList<>();
		for (Journey a : filtered) {
			boolean dominated = false;
			for (Journey b : filtered) {
				if (a == b) continue;
				boolean notWorse = !b.dep().isBefore(a.dep()) && !b.arr().isAfter(a.arr()) && b.changes() <= a.changes();
				boolean better = b.dep().isAfter(a.dep()) || b.arr().isBefore(a.arr()) || b.changes() < a.changes();
				if (notWorse && (better || (filtered.indexOf(b) < filtered.indexOf(a)))) { dominated = true; break; }
			}
			if (!dominated) res.add(a);
		}
		res.sort(Comparator.comparing(Journey::dep).thenComparing(Journey::arr));
		return res;
	}

	private static boolean passes(Journey j, List<Station> via) {
		if (via == null || via.isEmpty()) return true;
		Set<Long> seen = new HashSet<>();
		for (Leg l : j.legs) for (int i = l.from; i <= l.to; i++) seen.add(l.t.stops.get(i).st.key);
		for (Station s : via) if (s != null && !seen.contains(s.key)) return false;
		return true;
	}

	private static boolean changesAt(Journey j, List<Station> change) {
		if (change == null || change.isEmpty()) return true;
		Set<Long> at = new HashSet<>();
		for (int i = 1; i < j.legs.size(); i++) at.add(j.legs.get(i).fromStop().st.key);
		for (Station s : change) if (s != null && !at.contains(s.key)) return false;
		return true;
	}

	/** A train's call at a station on a day, for boards. */
	static final class Call {
		final Train t; final LocalDate day; final int idx;
		Call(Train t, LocalDate day, int idx) { this.t = t; this.day = day; this.idx = idx; }
		LocalDateTime time(boolean dep) { Stop s = t.stops.get(idx); return at(day, dep ? s.dep : s.arr); }
	}

	/** Departures (or arrivals) at a station from a moment on, in time order. */
	List<Call> board(Station st, boolean dep, LocalDateTime from, LocalDateTime until, int max) {
		List<Call> res = new ArrayList<>();
		for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(until.toLocalDate()); day = day.plusDays(1)) {
			for (Train t : data.trains) {
				int i = t.indexOf(st.key);
				if (i < 0) continue;
				Stop s = t.stops.get(i);
				if ((dep ? s.dep : s.arr) < 0) continue;
				Call c = new Call(t, day, i);
				LocalDateTime tm = c.time(dep);
				if (!tm.isBefore(from) && !tm.isAfter(until)) res.add(c);
			}
		}
		res.sort(Comparator.comparing((Call c) -> c.time(dep)));
		return max > 0 && res.size() > max ? new ArrayList<>(res.subList(0, max)) : res;
	}

	/** The run of a train that calls at a station at the given minute of a day (or, without a station, any run on that day). */
	static LocalDate serviceDay(Train t, LocalDate day, long stationKey, int minute) {
		int i = t.indexOf(stationKey);
		if (i < 0 || minute < 0) return day;
		Stop s = t.stops.get(i);
		int tm = minute;
		// a time earlier than the train's own time there means the run started the day before
		if (tm + 12 * 60 < s.time()) return day.minusDays(1);
		return day;
	}

	/** Position of a train run at a moment: null when it is not running. {text, next stop index} */
	static Object[] position(Train t, LocalDate day, LocalDateTime now) {
		LocalDateTime start = at(day, t.first().dep), end = at(day, t.last().arr);
		if (now.isBefore(start) || now.isAfter(end)) return null;
		for (int i = 0; i < t.stops.size(); i++) {
			Stop s = t.stops.get(i);
			LocalDateTime a = s.arr < 0 ? null : at(day, s.arr), d = s.dep < 0 ? null : at(day, s.dep);
			if ((a == null || !now.isBefore(a)) && (d == null || !now.isAfter(d)))
				return new Object[] { s.st.name, i + 1 < t.stops.size() ? i + 1 : i };
			if (i + 1 < t.stops.size()) {
				Stop n = t.stops.get(i + 1);
				if (d != null && now.isAfter(d) && now.isBefore(at(day, n.arr)))
					return new Object[] { s.st.name + " – " + n.st.name, i + 1 };
			}
		}
		return null;
	}
}
