package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Data.PassengerType;
import stubserver.Data.Station;
import stubserver.Data.Train;
import stubserver.Router.Leg;

/**
 * Tests only: tickets put into the ticket store of the IPWS stand-in as if the account had bought them (the stand-in
 * itself sells none: its payment is refused): those of tickets.txt (src/test/resources/stubserver) for the account,
 * built from the timetable and the tariff (trains and times of that day's run, fare, inspection data of the ticket's
 * format). Each is issued to the account's app: the first installation that fetches it becomes its device.
 */
public final class SoldTickets {
	/** iFlags bit of a ticket whose inspection view is a regional format (the app then shows that view, screenshots blocked). */
	private static final Map<String, Integer> FORMAT_FLAGS = Map.of("duk", 0x2000, "idsok", 0x4000, "vdv", 0x8000, "tigr", 0x20000);

	private SoldTickets() { }

	/** A ticket sold to an account (tickets.txt); account is an e-mail or "*@domain". */
	static final class TicketDef {
		final String account, transCode, trainNum, inspection;
		final long fromKey, toKey;
		final int day, passengerId, cls, vlakPlusId, sharedType, persons, commuterType;
		final String name;
		final boolean returned;
		/** The line's options (after the inspection), as written. */
		final List<String> options;
		TicketDef(String[] f) {
			account = f[1].toLowerCase(Locale.ROOT); transCode = f[2]; trainNum = f[3];
			fromKey = Long.parseLong(f[4]); toKey = Long.parseLong(f[5]); day = Integer.parseInt(f[6]);
			passengerId = Integer.parseInt(f[7]); cls = Integer.parseInt(f[8]); inspection = f[9];
			int vp = 0, sh = 0, n = 1, ct = 0; String nm = ""; boolean ret = false;
			for (int i = 10; i < f.length; i++) {
				if (f[i].startsWith("vlakplus=")) vp = Integer.parseInt(f[i].substring(9));
				else if (f[i].startsWith("persons=")) n = Integer.parseInt(f[i].substring(8));
				else if (f[i].startsWith("name=")) nm = f[i].substring(5).replace('_', ' ');
				else if (f[i].startsWith("shared=")) sh = Integer.parseInt(f[i].substring(7));
				else if (f[i].startsWith("commuter=")) ct = Integer.parseInt(f[i].substring(9));
				else if (f[i].equals("returned")) ret = true;
			}
			vlakPlusId = vp; sharedType = sh; commuterType = ct; returned = ret; persons = n; name = nm;
			options = java.util.Arrays.asList(f).subList(10, f.length);
		}
		boolean isFor(String email) {
			String e = email.toLowerCase(Locale.ROOT);
			return account.startsWith("*@") ? e.endsWith(account.substring(1)) : e.equals(account);
		}
	}

	/** Gives the account of the e-mail (as it signs in) the tickets of tickets.txt sold to it that it does not hold yet. */
	public static void give(StubServers servers, String email) {
		Ipws ipws = servers.ipws;
		List<JsonObject> held = ipws.tickets.computeIfAbsent("account:" + email, k -> Collections.synchronizedList(new ArrayList<>()));
		synchronized (held) {
			for (TicketDef d : defs()) {
				boolean has = false;
				for (JsonObject t : held) has |= d.transCode.equals(J.str(t, "sTransCode"));
				if (d.isFor(email) && !has) held.add(record(ipws, d, email));
			}
		}
	}

	private static List<TicketDef> defs() {
		List<TicketDef> res = new ArrayList<>();
		try {
			for (String[] f : Data.rows(Path.of(SoldTickets.class.getResource("tickets.txt").toURI()), "\\s+")) {
				if (!f[0].equals("ticket")) throw new IllegalStateException("bad line in tickets.txt: " + String.join(" ", f));
				res.add(new TicketDef(f));
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return res;
	}

	private static JsonObject record(Ipws ipws, TicketDef d, String email) {
		Data data = ipws.data;
		Train t = data.trainByNum(d.trainNum);
		if (t == null || t.indexOf(d.fromKey) < 0 || t.indexOf(d.toKey) <= t.indexOf(d.fromKey))
			throw new IllegalStateException("tickets.txt: train " + d.trainNum + " does not run from " + d.fromKey + " to " + d.toKey);
		LocalDate day = LocalDate.now().plusDays(d.day);
		Leg l = new Leg(t, day, t.indexOf(d.fromKey), t.indexOf(d.toKey));
		JsonObject passenger = J.o("oPassenger", J.o("iPassengerId", d.passengerId, "aiCardIds", J.a()), "iCount", d.persons, "iAge", -1);
		JsonObject cls = J.o("iClass", d.cls, "bBusiness", false);
		int price = ipws.fare(l.km(), cls, passenger);
		PassengerType type = data.passengers.get(d.passengerId);
		Station from = l.fromStop().st, to = l.toStop().st;
		String route = from.name + " – " + to.name;
		LocalDateTime sold = LocalDateTime.now().withNano(0).minusDays(Math.max(1, 1 - d.day));
		JsonObject rec = J.o("sTransCode", d.transCode, "sDocName", "Train ticket", "sDesc", route + ", " + d.cls + ". class, " + (d.persons > 1 ? d.persons + "× " : "") + type.title,
				"sCardName", d.name, "sProductCategory", "", "iNumPersons", d.persons, "bIsCdBike", false, "bReturned", d.returned, "iFlags", FORMAT_FLAGS.getOrDefault(d.inspection, 0), "iDocType", 0,
				"dtDate", J.date(day), "dtValidToDate", J.date(day.plusDays(1)), "dtCreatedDate", J.date(sold), // valid to: the first day past its validity
				"oFrom", J.obj(Ipws.placeExt(from), "oItem"), "oTo", J.obj(Ipws.placeExt(to), "oItem"), "aoVia", J.a(), "aoChange", J.a(), "iSearchConnectionFlags", 0, "iMaxChange", -1,
				"aoThere", J.a(J.o("sTrainNum", t.num, "sTrainType", t.type, "sTrainName", t.name, "oTransportDetail", Ipws.transport(),
						"oFrom", J.o("iStationKey", from.key, "sStationName", from.name, "dtTime", J.date(l.dep())),
						"oTo", J.o("iStationKey", to.key, "sStationName", to.name, "dtTime", J.date(l.arr())),
						"aoCoachPlaces", J.a(), "sTrainClass", String.valueOf(d.cls), "bCanShowSchema", ipws.coaches.has(t), "sIdsLine", "")),
				"aoBack", J.a(),
				"aoData", J.a(Tickets.codeData(d.transCode, route + " | " + day + " | " + d.cls + ". class | " + type.title, day, d.inspection, price, type.title, new String[] { from.name, to.name })),
				"aoPassengers", J.a(passenger), "oClass", cls, "oCommerce", new JsonObject(),
				"sEmail", email, "sAzakID", "AZ" + d.transCode, "sDeviceId", "", "sIkNum", "", "sSJTCode", "", "sLastChange", "1", // the device: the first to fetch it (Tickets.of)
				"iSharedType", d.sharedType, "sSharedBaseTransCode", "", "iCommuterType", 0, "sCommuterActivations", "", "sCommuterBaseTransCode", "",
				"iVlakPlusActionId", d.vlakPlusId, "sLiftagoCode", "", "iPriceHal", price,
				// the satisfaction survey: asked for from the arrival on, for a week, at any time of day
				"aoTriggers", J.a(J.o("sId", "S" + d.transCode, "dtShow", J.date(l.arr()), "dtShowMax", J.date(l.arr().plusDays(7)),
						"iDayMinutesFrom", 0, "iDayMinutesTo", 24 * 60, "sNotificationText", "How was your trip on " + t.type + " " + t.num + "?")));
		reserve(d, rec);
		if (d.sharedType > 0) {
			// a base shared ticket: valid for SHARED_DAYS days from its day, each day activated on its own
			rec.addProperty("dtValidToDate", J.date(day.plusDays(Tickets.SHARED_DAYS)));
			rec.addProperty("sDayStates", "1".repeat(Tickets.SHARED_DAYS));
		}
		if (d.commuterType > 0) commuter(rec, d.commuterType, day, price, ipws.shop.commuterFares);
		return rec;
	}

	/** The seat reservation its line's option gives the ticket (on its first train, the fee in its price). */
	private static void reserve(TicketDef d, JsonObject rec) {
		for (String o : d.options) {
			if (o.startsWith("reservation=")) {
				String[] r = o.substring(12).split("/");
				J.arr(rec, "aoThere").get(0).getAsJsonObject().add("aoCoachPlaces", J.a(J.o("sCoachId", r[0], "aiPlaceNum", J.a(Integer.parseInt(r[1])))));
				rec.addProperty("iReservationHal", Integer.parseInt(r[2]) * 100);
				rec.addProperty("iPriceHal", J.i(rec, "iPriceHal", 0) + Integer.parseInt(r[2]) * 100);
			}
		}
	}

	/** Makes the ticket a commuter ticket: no train, priced as `fares` single fares, activations still open. */
	private static void commuter(JsonObject rec, int type, LocalDate day, int singleFareHal, int fares) {
		rec.addProperty("sDocName", type == Commuter.TEN_DAYS ? "Commuter ticket, ten days" : "Commuter ticket");
		rec.addProperty("iCommuterType", type);
		rec.addProperty("dtValidToDate", J.date(day.plusDays(Commuter.DAYS))); // the first day past its validity
		rec.addProperty("iPriceHal", singleFareHal * fares);
		rec.addProperty("iDayPriceHal", singleFareHal); // the stand-in's own: what an activated day costs
		rec.add("aoThere", J.a());
		rec.add("aoTriggers", J.a());
		if (type == Commuter.TEN_DAYS) {
			// the travel document is the activated day's ticket; the base one carries none
			rec.add("aoData", J.a());
			rec.addProperty("sCommuterActivations", "0".repeat(Commuter.TEN_DAYS_ACTIVATIONS));
		}
	}
}
