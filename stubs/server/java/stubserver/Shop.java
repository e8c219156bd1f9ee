package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The e-shop part of the IPWS stand-in, from data/shop.txt: the side-buy catalogue and its prices,
 * SMS tickets by city, account credit top-up, and the shared-ticket calls over the account's tickets.
 * Buying ends, as everywhere on the stand-in, at the payment, which it refuses.
 */
final class Shop {
	static final class Doc {
		final int ticket, id, reduc, crowns; // crowns < 0: priced by the fare line
		final String name;
		int weekday = -1, weekend = -1, perZone;
		Doc(int ticket, int id, int reduc, int crowns, String name) { this.ticket = ticket; this.id = id; this.reduc = reduc; this.crowns = crowns; this.name = name; }
	}

	static final class Ticket {
		final int id, section, flags, commuterType;
		final String appIdent, days, name;
		final List<Doc> docs = new ArrayList<>();
		Ticket(int id, int section, int flags, int commuterType, String appIdent, String days, String name) {
			this.id = id; this.section = section; this.flags = flags; this.commuterType = commuterType; this.appIdent = appIdent; this.days = days; this.name = name;
		}
	}

	static final class BikeRental {
		final int id, open, close;
		final String days, name;
		final List<Integer> returns = new ArrayList<>();
		boolean noEnd; // its opening hours are sent without an end date
		BikeRental(int id, String days, int open, int close, String name) { this.id = id; this.days = days; this.open = open; this.close = close; this.name = name; }
	}

	static final class Bike {
		final int id, rental, type, perDay, perDayReduced;
		final String name, typeName;
		Bike(int id, int rental, int type, int perDay, int perDayReduced, String name, String typeName) {
			this.id = id; this.rental = rental; this.type = type; this.perDay = perDay; this.perDayReduced = perDayReduced; this.name = name; this.typeName = typeName;
		}
	}

	static final int REFUND_DEDUCTION_PERCENT = 10;
	/** The account whose ticket a session asked the refund setup of (a refund by code and e-mail needs no sign-in). */
	private final Map<Ipws.Session, String> refundOwner = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
	final Map<Integer, BikeRental> bikeRentals = new LinkedHashMap<>();
	final Map<Integer, Bike> bikes = new LinkedHashMap<>();
	int bikeDaysAhead = 14, bikeHoursBefore = 2, bikeReservation = 50, bikeDeposit = 1000;

	final List<String> sections = new ArrayList<>();
	final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
	final Map<Integer, Doc> docs = new LinkedHashMap<>();
	final Map<String, String> smsCities = new LinkedHashMap<>();
	final Map<String, List<String[]>> sms = new LinkedHashMap<>();
	int creditMin = 100, creditMax = 10000, commuterFares = 20;
	private final Ipws ipws;
	/** The loyalty card's discount-period products (the "discount*" lines). */
	final CardProducts cardProducts = new CardProducts();

	Shop(Path dir, Ipws ipws) {
		this.ipws = ipws;
		try {
			for (Data.Line line : Data.lines(dir.resolve("shop.txt"))) {
				String[] w = line.w;
				String name = line.name;
				switch (w[0]) {
				case "section": sections.add(line.toString().substring("section".length()).trim()); break;
				case "ticket":
					tickets.put(Integer.parseInt(w[1]), new Ticket(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
							w[5].equals("-") ? "" : w[5], w[6].equals("-") ? "" : w[6], name));
					break;
				case "doc": {
					Doc d = new Doc(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), w[4].equals("fare") ? -1 : Integer.parseInt(w[4]), name);
					docs.put(d.id, d);
					tickets.get(d.ticket).docs.add(d);
					break;
				}
				case "fare": {
					Doc d = docs.get(Integer.parseInt(w[1]));
					d.weekday = Integer.parseInt(w[2]); d.weekend = Integer.parseInt(w[3]); d.perZone = Integer.parseInt(w[4]);
					break;
				}
				case "smscity": smsCities.put(w[1], name); break;
				case "sms": {
					String[] p = name.split("\\|", -1);
					sms.computeIfAbsent(w[1], k -> new ArrayList<>()).add(new String[] { w[2], p[0].trim(), p[1].trim(), p[2].trim(), w.length > 3 ? w[3] : "" });
					break;
				}
				case "commuter": commuterFares = Integer.parseInt(w[1]); break;
				case "bikesettings": bikeDaysAhead = Integer.parseInt(w[1]); bikeHoursBefore = Integer.parseInt(w[2]); break;
				case "bikefees": bikeReservation = Integer.parseInt(w[1]); bikeDeposit = Integer.parseInt(w[2]); break;
				case "bikerental": {
					BikeRental r = new BikeRental(Integer.parseInt(w[1]), w[2], minutes(w[3]), minutes(w[4]), name);
					if (!w[5].equals("-")) for (String x : w[5].split(",")) r.returns.add(Integer.parseInt(x));
					r.noEnd = w.length > 6 && w[6].equals("noend");
					bikeRentals.put(r.id, r);
					break;
				}
				case "bike": {
					String[] p = name.split("\\|");
					Bike b = new Bike(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]), p[0].trim(), p[1].trim());
					bikes.put(b.id, b);
					break;
				}
				case "credit": creditMin = Integer.parseInt(w[1]); creditMax = Integer.parseInt(w[2]); break;
				case "discount": case "discountperiod": case "discountcategory": cardProducts.rule(w, name); break;
				default: throw new IllegalArgumentException("shop.txt: " + line);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Handles the shop calls; null when the method is not one of them. */
	JsonElement call(String method, Ipws.Session s, JsonObject q) {
		switch (method) {
		case "GetSideBuyData": return sideBuyData();
		case "GetSideBuyPrice": return sideBuyPrice(q);
		case "ProcessSideBuy": {
			JsonObject price = sideBuyPrice(q);
			if (J.i(price, "iErrCode", 0) != 0) throw new Ipws.Fault(Ipws.ERR_GENERAL, J.str(price, "sErrMessage"));
			return ipws.identity(s, J.i(price, "iPriceHal", 0));
		}
		case "GetSmsTickets": return smsTickets(J.str(q, "sCityId"));
		case "GetCARechargeData":
			signedIn(s);
			return J.o("iMinAmount", creditMin * 100, "iMaxAmount", creditMax * 100,
					"aoAgreements", J.a(J.o("iAgreementTypeID", 1, "bRequired", true, "bChecked", false)),
					"oNaKlik", J.o("aoCard", J.a(), "iEditCardIndex", -1, "iDefaultCardIndex", -1));
		case "GetCAPrice": {
			signedIn(s);
			if (!J.str(q, "sCode").isEmpty()) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Unknown discount code.");
			int amount = J.i(q, "iAmount", 0);
			if (amount < creditMin * 100 || amount > creditMax * 100)
				throw new Ipws.Fault(Ipws.ERR_GENERAL, "The amount must be between " + creditMin + " and " + creditMax + " Kč.");
			return J.o("iPriceHal", amount);
		}
		case "GetSharedTicketActivationData": {
			JsonArray list = new JsonArray();
			LocalDate today = LocalDate.now();
			for (JsonObject t : ipws.tickets.getOrDefault(s.owner(), new ArrayList<>())) {
				if (J.i(t, "iSharedType", 0) <= 0) continue;
				list.add(J.o("sTransCode", J.str(t, "sTransCode"), "iType", J.i(t, "iSharedType", 0), "sDayStates", J.str(t, "sDayStates")));
			}
			return J.o("dtPresaleDate", J.date(today), "aoTickets", list);
		}
		case "ActivateSharedTicket": return ipws.ticketStore.activateShared(s, q);
		case "DeactivateSharedTicket":
		case "RequestSharedTicketAccess": {
			String code = J.str(q, "sTransCode");
			for (List<JsonObject> l : ipws.tickets.values())
				for (JsonObject t : l) if (code.equalsIgnoreCase(J.str(t, "sTransCode")) && J.i(t, "iSharedType", 0) > 0)
					throw new Ipws.Fault(Ipws.ERR_GENERAL, "The stand-in server keeps no travel days of shared tickets.");
			throw new Ipws.Fault(Ipws.ERR_GENERAL, "No shared ticket has the code " + code + ".");
		}
		case "GetIKProductSetup": {
			String card = ownCard(s, J.str(q, "sCardNum"));
			JsonArray apps = cardProducts.applications();
			apps.add(commuterApplication(1, "Commuter ticket on the card"));
			return J.o("iContext", 0, "sCardNum", card, "aoApplications", apps,
					"oNewCardData", J.o("iFlags", 0, "dtDuplicateValidTo", J.date(LocalDate.now().plusDays(30))));
		}
		case "GetCTProductSetup": {
			String card = J.str(q, "sCardNum");
			if (!card.isEmpty()) ownCard(s, card);
			return commuterApplication(J.i(q, "iCommuterType", 1), "Commuter ticket");
		}
		case "GetCTPrice":
		case "GetIKRailwayTicketPrice": return commuterPrice(J.obj(q, "oParam"));
		case "BuyCTProduct": {
			JsonObject price = commuterPrice(J.obj(q, "oRailwayTicketParam"));
			if (!J.b(price, "bIsComplete") || J.i(price, "iPriceHal", -1) != J.i(q, "iPriceHal", -2))
				throw new Ipws.Fault(Ipws.ERR_GENERAL, J.str(price, "sErrMessage").isEmpty() ? "The price has changed." : J.str(price, "sErrMessage"));
			return ipws.identity(s, J.i(price, "iPriceHal", 0));
		}
		case "GetCdBikeRentals": {
			String mask = Data.normalize(J.str(q, "sMask"));
			JsonArray list = new JsonArray();
			for (BikeRental r : bikeRentals.values()) {
				if (list.size() >= J.i(q, "iMaxCount", 15) || !Data.normalize(r.name).startsWith(mask)) continue;
				JsonArray back = new JsonArray();
				for (int id : r.returns) back.add(rentalJson(bikeRentals.get(id)));
				list.add(J.o("oPlace", rentalJson(r), "aoReturnablePlaces", back));
			}
			return J.o("aoSuggestions", list, "oSettings", J.o("iReservationDaysBefore", bikeDaysAhead, "iReservationAtLeastHours", bikeHoursBefore));
		}
		case "GetCdBikeItems": {
			BikeRental r = bikeRentals.get(J.i(q, "iRentalId", -1));
			if (r == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Unknown bike rental.");
			rentalDays(q);
			JsonArray items = new JsonArray(), types = new JsonArray();
			Map<Integer, String> seen = new LinkedHashMap<>();
			for (Bike b : bikes.values()) {
				if (b.rental != r.id) continue;
				items.add(J.o("iId", b.id, "sName", b.name, "iRentDayPriceHal", b.perDay * 100, "iRentDayPriceReducedHal", b.perDayReduced * 100,
						"iType", b.type, "sTypeName", b.typeName, "iImageIndex", -1, "sDesc", "", "sModel", ""));
				seen.put(b.type, b.typeName);
			}
			for (Map.Entry<Integer, String> t : seen.entrySet()) types.add(J.o("iId", t.getKey(), "sTitle", t.getValue()));
			return J.o("asImages", J.a(), "aoItems", items, "aoFilterTypes", types);
		}
		case "GetCdBikePrice": return bikePrice(J.arr(q, "aiItemIds"), rentalDays(q));
		case "ProcessCdBike": return ipws.identity(s, J.i(bikeRequestPrice(J.obj(q, "oRequest")), "iReservationPriceHal", 0));
		case "GetRefundSetup": {
			// a ticket is found by its transaction code and the e-mail it was bought with
			String code = J.str(q, "sTransCode").trim(), email = J.str(q, "sEmail").trim();
			JsonObject t = soldTicket(code, email);
			if (J.b(t, "bReturned")) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " has already been refunded.");
			LocalDate day = J.readDate(t, "dtValidToDate").toLocalDate();
			if (!day.isAfter(LocalDate.now())) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " is no longer valid and can't be refunded."); // day: the first one past its validity
			refundOwner.put(s, "account:" + email);
			// the stand-in's rule: the price less a deduction of REFUND_DEDUCTION_PERCENT %, in whole crowns
			int price = J.i(t, "iPriceHal", 0), deduction = deduction(price);
			return RefundReservations.setups(t, J.o("aoRefundSetup", RefundChanges.offer(t, J.a(J.o("sTransCode", J.str(t, "sTransCode"), "iRefundType", 0,
					"oAmount", refundAmount(price - deduction, price, deduction), "oPaymentSetup", refundPayment(""),
					"aoRefundReason", J.a(J.o("iRefundReasonType", 1, "sText", "I am not travelling", "sNote", "", "sModalInfo", "", "bShowReasonText", false, "bShowAttachment", false))))),
					"oRefundAttachmentSettings", RefundChanges.attachmentSettings()));
		}
		case "ReturnTicket": {
			// ProcessRefund of a ticket return: the ticket of the refund setup asked for in this session, or one of the signed-in account's
			JsonObject r = J.obj(q, "oReturnTicketRefund");
			List<JsonObject> list = refundTickets(s);
			synchronized (list) {
				int i = refundable(list, J.str(r, "sTransCode"));
				payout(r);
				return refundAnswer(J.a(), markReturned(list, i));
			}
		}
		case "ReturnTicketPartial":
		case "ChangePassengersCount":
		case "ChangePassengerName": return RefundChanges.process(ipws, method, refundTickets(s), q);
		case "ChangeReservation":
		case "ReturnRailwayTicket": return RefundReservations.process(method, q, refundTickets(s));
		case "GetCTBaseTicket": return Commuter.restore(ipws, s, q);
		default: return null;
		}
	}

	/** The tickets a refund call of the session works on: the refund setup's owner's, or the session's own (none: empty). */
	private List<JsonObject> refundTickets(Ipws.Session s) {
		return ipws.tickets.getOrDefault(refundOwner.getOrDefault(s, s.owner()), new ArrayList<>());
	}

	/** The index of the ticket with the code in the list (its lock held); refused if there is none or it is refunded. */
	static int refundable(List<JsonObject> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			if (!code.equalsIgnoreCase(J.str(list.get(i), "sTransCode"))) continue;
			if (J.b(list.get(i), "bReturned")) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " has already been refunded.");
			return i;
		}
		throw new Ipws.Fault(Ipws.ERR_GENERAL, "No ticket with the code " + code + " was found.");
	}

	/** The stand-in's deduction from a refund: REFUND_DEDUCTION_PERCENT % of the amount, in whole crowns. */
	static int deduction(int amountHal) {
		return (amountHal * REFUND_DEDUCTION_PERCENT / 100 + 99) / 100 * 100;
	}

	static JsonObject refundAmount(int refund, int possible, int deduction) {
		return J.o("iRefundHal", refund, "iRefundLP", 0, "bWasFree", possible == 0, "iPossibleRefundHal", possible, "iDeductionHal", deduction, "iPossibleRefundLP", 0, "iDeductionLP", 0);
	}

	/** The payout of a refund: to the card the ticket was paid with. */
	static JsonObject refundPayment(String noRefund) {
		return J.o("aoRefundPayment", J.a(J.o("iRefundPaymentType", 1, "sText", "To the card the ticket was paid with", "sInfo", "")),
				"sInfo", "", "sInfoNoRefund", noRefund, "sLPInfo", "");
	}

	static void payout(JsonObject r) {
		if (J.i(r, "iRefundPayment", -1) != 1) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Choose how the refund is paid out.");
	}

	/** The ticket at i in its returned state (a new change for the sync), put in its place. */
	static JsonObject markReturned(List<JsonObject> list, int i) {
		JsonObject returned = list.get(i).deepCopy();
		returned.addProperty("bReturned", true);
		returned.addProperty("sLastChange", String.valueOf(Integer.parseInt(J.str(returned, "sLastChange")) + 1));
		list.set(i, returned);
		return returned;
	}

	/** The answer of a refund call: the tickets it issued and the one it returned. */
	static JsonObject refundAnswer(JsonArray created, JsonObject returned) {
		JsonObject h = Tickets.history(created, J.a(), J.a(returned), J.a());
		h.add("asRetCreated", J.a(J.str(returned, "sTransCode")));
		return J.o("oTicketsHistory", h);
	}

	/** A ticket the store holds for the account of the e-mail, by its transaction code. */
	private JsonObject soldTicket(String code, String email) {
		List<JsonObject> list = ipws.tickets.get("account:" + email);
		if (list != null) synchronized (list) { for (JsonObject t : list) if (code.equalsIgnoreCase(J.str(t, "sTransCode"))) return t; }
		throw new Ipws.Fault(Ipws.ERR_GENERAL, "No ticket with the code " + code + " was bought with the e-mail " + email + ".");
	}

	/** The card number if it is one of the signed-in account's cards; the reason otherwise. */
	private String ownCard(Ipws.Session s, String card) {
		if (s.account == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Sign in to buy products for your card.");
		for (JsonElement c : ipws.ikCards.apply(s.account)) if (card.equals(J.str(c.getAsJsonObject(), "sCardNum"))) return card;
		throw new Ipws.Fault(Ipws.ERR_GENERAL, card.isEmpty() ? "Your account has no card." : "The card " + card + " is not one of your cards.");
	}

	/** The commuter ticket as a railway-ticket product: valid for a month from a day within the next 30 days. */
	private static JsonObject commuterApplication(int commuterType, String text) {
		LocalDate today = LocalDate.now();
		return J.o("iAppType", 1, "sIdent", "CT", "sText", text, "sTariff", "CT", "iCommuterType", commuterType,
				"oValidInterval", J.o("dtFrom", J.date(today), "dtTo", J.date(today.plusDays(30))), "oTimespan", J.o("iYears", 0, "iMonths", 1, "iDays", 0),
				"abPupilCardVisible", J.a(), "abHasInApp", J.a(), "abZTPVisible", J.a(), "abInv3Visible", J.a(), "bZTPRequired", false, "sHasRT", "");
	}

	/**
	 * A month's commuter ticket between two stations: commuterFares single fares of the shortest route, by class and passenger.
	 * Without a passenger the card's holder travels, and the ticket goes on the card (bIsCustomer).
	 */
	private JsonObject commuterPrice(JsonObject p) {
		Data.Station from = ipws.data.resolve(J.str(p, "sFrom")), to = ipws.data.resolve(J.str(p, "sTo"));
		if (from == null || to == null || from == to) return ctError("Choose two different stations.");
		LocalDateTime first = J.readDate(p, "dtValidFrom");
		if (first != null && first.toLocalDate().isBefore(LocalDate.now())) return ctError("The first day is in the past.");
		int km = Integer.MAX_VALUE;
		for (Router.Journey j : ipws.router.search(from, to, LocalDate.now(), 1, 0, null, null)) km = Math.min(km, j.km());
		if (km == Integer.MAX_VALUE) return ctError("No train runs between these stations.");
		JsonObject passenger = J.obj(p, "oPassenger");
		int single = ipws.fare(km, J.o("iClass", J.i(p, "iClass", 2)), passenger == null ? J.o("oPassenger", J.o("iPassengerId", 5), "iCount", 1) : passenger);
		if (single < 0) return ctError("The passenger does not fit the chosen type.");
		return J.o("bIsComplete", true, "asVia", J.a(), "iPriceHal", single * commuterFares, "iLP", 0, "sErrMessage", "", "bIsCustomer", passenger == null, "aoDocConditions", J.a());
	}

	private static JsonObject ctError(String msg) {
		return J.o("bIsComplete", false, "asVia", J.a(), "iPriceHal", -1, "iLP", 0, "sErrMessage", msg, "bIsCustomer", false, "aoDocConditions", J.a());
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** The price of a bike rental request (ProcessCdBike, SetTckCdBike), refused when the renter's details or the places don't fit. */
	JsonObject bikeRequestPrice(JsonObject r) {
		JsonObject p = J.obj(r, "oPassenger");
		for (String k : new String[] { "sName", "sSurname", "sEmail", "sPhone" })
			if (J.str(p, k).trim().isEmpty()) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The renter's details are incomplete.");
		BikeRental from = bikeRentals.get(J.i(r, "iRentalId", -1));
		if (from == null || (J.i(r, "iReturnRentalId", from.id) != from.id && !from.returns.contains(J.i(r, "iReturnRentalId", -1))))
			throw new Ipws.Fault(Ipws.ERR_GENERAL, "The bike can't be returned there.");
		return bikePrice(J.arr(r, "aiItemIds"), rentalDays(r));
	}

	JsonObject rentalJson(BikeRental r) {
		int mask = 0;
		for (int i = 0; i < 7; i++) if (r.days.charAt(i) == '1') mask |= 1 << i;
		LocalDate today = LocalDate.now();
		return J.o("iId", r.id, "sName", r.name, "aoOpeningHours", J.a(J.o("dtFrom", J.date(today), "dtTo", r.noEnd ? "" : J.date(today.plusDays(bikeDaysAhead + 1)),
				"iDayOfWeek", mask, "aoIntervals", J.a(J.o("iFrom", r.open, "iTo", r.close)))));
	}

	/** Whole (started) days of a rental from dtFrom to dtTo; refused when the return isn't after the pick-up. */
	private static int rentalDays(JsonObject q) {
		LocalDateTime from = J.readDate(q, "dtFrom"), to = J.readDate(q, "dtTo");
		if (from == null || to == null || !to.isAfter(from)) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The bike must be returned after it is picked up.");
		long minutes = java.time.Duration.between(from, to).toMinutes();
		return (int) Math.max(1, (minutes + 24 * 60 - 1) / (24 * 60));
	}

	private JsonObject bikePrice(JsonArray ids, int days) {
		if (ids.size() == 0) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Choose a bike.");
		int rent = 0, reduced = 0;
		for (JsonElement e : ids) {
			Bike b = bikes.get(e.getAsInt());
			if (b == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Unknown bike.");
			rent += b.perDay * days; reduced += b.perDayReduced * days;
		}
		return J.o("iReservationPriceHal", bikeReservation * 100 * ids.size(), "iRentPriceHal", rent * 100, "iRentPriceReducedHal", reduced * 100,
				"iDepositPriceHal", bikeDeposit * 100 * ids.size());
	}

	private static void signedIn(Ipws.Session s) {
		if (s.account == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Sign in to use the account credit.");
	}

	private JsonObject sideBuyData() {
		JsonArray secs = new JsonArray(), list = new JsonArray();
		for (String n : sections) secs.add(J.o("sName", n));
		for (Ticket t : tickets.values()) {
			JsonArray ds = new JsonArray();
			for (Doc d : t.docs) ds.add(J.o("iDocId", d.id, "iReducId", d.reduc, "sName", d.name, "iPriceHal", d.crowns < 0 ? -1 : d.crowns * 100));
			list.add(J.o("iId", t.id, "iSectionIndex", t.section, "sName", t.name, "iFlags", t.flags, "iCommuterType", t.commuterType,
					"sCommuterApplicationIdent", t.appIdent, "dtReference", J.date(LocalDate.now()), "sPossibleDays", t.days,
					"aoDoc", ds, "aoCategories", J.a()));
		}
		return J.o("sVersion", "1", "aoTickets", list, "aoSections", secs);
	}

	/** The price of a side-buy variant for a day (and a get-on tariff zone), or the reason it is not sold. */
	private JsonObject sideBuyPrice(JsonObject q) {
		JsonObject o = J.obj(q, "oDoc");
		Doc d = docs.get(J.i(o, "iDocId", -1));
		if (d == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Unknown ticket.");
		Ticket t = tickets.get(d.ticket);
		LocalDateTime at = J.readDate(q, "dtDate");
		LocalDate day = at == null ? LocalDate.now() : at.toLocalDate();
		int zone = J.i(q, "iTariffZone", 1);
		if (day.isBefore(LocalDate.now())) return priceError("The date is in the past.");
		if (!t.days.isEmpty()) {
			int i = (int) (day.toEpochDay() - LocalDate.now().toEpochDay());
			if (i >= t.days.length() || t.days.charAt(i) != '1') return priceError("The ticket is not on sale for this day.");
		}
		if ((t.flags & 4) != 0 && !q.has("iTariffZone")) return priceError("Choose where you get on.");
		int crowns;
		if (d.crowns >= 0) crowns = d.crowns;
		else {
			boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
			crowns = weekend ? d.weekend : d.weekday;
			if (crowns < 0) return priceError("Valid only on Saturdays and Sundays.");
			crowns += Math.max(0, zone - 1) * d.perZone;
		}
		return J.o("iPriceHal", crowns * 100, "iLoyaltyPoints", 0, "iErrCode", 0, "sErrMessage", "", "aoConditions", J.a());
	}

	private static JsonObject priceError(String msg) {
		return J.o("iPriceHal", -1, "iLoyaltyPoints", 0, "iErrCode", 1, "sErrMessage", msg, "aoConditions", J.a());
	}

	private JsonObject smsTickets(String cityId) {
		JsonArray cities = new JsonArray();
		int loc = 0, i = 0;
		for (Map.Entry<String, String> c : smsCities.entrySet()) {
			if (c.getKey().equalsIgnoreCase(cityId)) loc = i;
			JsonArray ts = new JsonArray();
			for (String[] x : sms.getOrDefault(c.getKey(), new ArrayList<>()))
				ts.add(J.o("sValidity", x[1], "sPrice", x[2], "sDesc", x[3], "sMessage", x[4], "sPhoneNumber", x[0]));
			cities.add(J.o("sName", c.getValue(), "aoTicket", ts));
			i++;
		}
		return J.o("aoCity", cities, "iDefaultIndexLoc", loc, "iDefaultIndex", 0);
	}
}
