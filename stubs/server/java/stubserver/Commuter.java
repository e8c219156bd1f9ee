package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Commuter tickets of the ticket store: the base ticket of a route, valid DAYS days
 * from its day. A ten-day one (type 3) is travelled on by activating single days of it, TEN_DAYS_ACTIVATIONS at most
 * (ActivateTenDaysCT: each activated day is paid, at the single fare of the ticket's route, class and passenger); it can be
 * restored to another app installation by its code and the e-mail it was bought with (GetCTBaseTicket).
 */
final class Commuter {
	static final int TEN_DAYS = 3, DAYS = 30, TEN_DAYS_ACTIVATIONS = 10;

	private Commuter() { }

	/**
	 * GetCTBaseTicket: the ten-day commuter ticket of the code bought with the e-mail, moved to the asking installation
	 * (a ticket the store holds for the e-mail's account); answers it as created.
	 */
	static JsonObject restore(Ipws ipws, Ipws.Session s, JsonObject q) {
		String code = J.str(q, "sTransCode").trim(), email = J.str(q, "sEmail").trim();
		List<JsonObject> list = ipws.tickets.getOrDefault("account:" + email, new ArrayList<>());
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				JsonObject t = list.get(i);
				if (!code.equalsIgnoreCase(J.str(t, "sTransCode"))) continue;
				if (J.i(t, "iCommuterType", 0) != TEN_DAYS) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " is not a commuter ticket.");
				if (J.b(t, "bReturned")) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " has been refunded.");
				JsonObject moved = t.deepCopy();
				moved.addProperty("sDeviceId", s.installId);
				moved.addProperty("sLastChange", String.valueOf(Integer.parseInt(J.str(t, "sLastChange")) + 1));
				list.set(i, moved);
				return Tickets.history(J.a(moved), J.a(), J.a(), J.a());
			}
		}
		throw new Ipws.Fault(Ipws.ERR_GENERAL, "No ticket with the code " + code + " was bought with the e-mail " + email + ".");
	}

	/**
	 * ActivateTenDaysCT: a day (dtJourney) of the asker's ten-day commuter ticket, within its validity, from today on, while
	 * days are left; answers the identity data of the day's price for the holder (the ticket's e-mail).
	 */
	static JsonObject activateTenDays(Ipws ipws, Ipws.Session s, JsonObject q) {
		String code = J.str(q, "sTransCode");
		JsonObject t = null;
		for (List<JsonObject> list : ipws.tickets.values())
			synchronized (list) {
				for (JsonObject x : list)
					if (code.equalsIgnoreCase(J.str(x, "sTransCode")) && (J.str(x, "sEmail").equalsIgnoreCase(s.account == null ? "" : s.account) || J.str(x, "sDeviceId").equals(s.installId))) t = x;
			}
		if (t == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Ticket not found.");
		if (J.i(t, "iCommuterType", 0) != TEN_DAYS || J.b(t, "bReturned")) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " has no days to activate.");
		LocalDateTime jd = J.readDate(q, "dtJourney");
		if (jd == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "No travel day given.");
		LocalDate day = jd.toLocalDate(), first = J.readDate(t, "dtDate").toLocalDate(), end = J.readDate(t, "dtValidToDate").toLocalDate();
		if (day.isBefore(LocalDate.now()) || day.isBefore(first) || !day.isBefore(end))
			throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " can't be activated for " + day + ".");
		if (!J.str(t, "sCommuterActivations").contains("0")) throw new Ipws.Fault(Ipws.ERR_GENERAL, "All days of the ticket " + code + " have been activated.");
		JsonObject identity = ipws.identity(s, J.i(t, "iDayPriceHal", 0));
		identity.addProperty("sEmail", J.str(t, "sEmail"));
		return identity;
	}
}
