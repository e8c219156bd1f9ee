package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * The reservation change and the railway-ticket return of the IPWS stand-in: refund types 2 and 5 of
 * GetRefundSetup, and ChangeReservation / ReturnRailwayTicket over the ticket store.
 * A ticket's seat reservation (the places on its trains, the fee in iReservationHal; 0: a free reservation) not yet
 * used can be changed: the change answers the parameters of the search for the new one (same route, passengers and
 * class, on the ticket's day); the old one is given back only when the new one is paid, which this server refuses.
 * A railway (commuter) ticket is returned as one, for its unused days.
 */
final class RefundReservations {
	/** Railway-ticket return reasons: 1 without a proof (the shop's deduction applies), 2 illness, described or proved (no deduction). */
	static final int REASON_NOT_NEEDED = 1, REASON_ILLNESS = 2;

	private RefundReservations() { }

	/** GetRefundSetup: a railway ticket is returned as one (type 5, in place of the plain return); a reservation still ahead can be changed (type 2). */
	static JsonObject setups(JsonObject t, JsonObject answer) {
		String code = J.str(t, "sTransCode");
		if (J.i(t, "iCommuterType", 0) != 0) {
			JsonArray amounts = new JsonArray(), payments = new JsonArray();
			for (JsonElement r : reasons()) {
				amounts.add(railwayAmount(t, J.i(r.getAsJsonObject(), "iRefundReasonType", 0)));
				payments.add(Shop.refundPayment(""));
			}
			answer.add("aoRefundSetup", J.a(J.o("sTransCode", code, "iRefundType", 5, "oSetups", J.o("aoAmount", amounts, "aoPaymentSetup", payments, "aoRefundReason", reasons()))));
			answer.add("oRefundAttachmentSettings", J.o("iMaxFileSize", 1 << 20, "iMaxFiles", 2, "asAttachnmentTypes", J.a("jpg", "png")));
		}
		JsonArray dirs = directions(t);
		if (dirs.size() > 0)
			J.arr(answer, "aoRefundSetup").add(J.o("sTransCode", code, "iRefundType", 2, "aoDirection", dirs,
					"oPaymentSetup", Shop.refundPayment("The reservation was free: nothing is paid out."), "sModalInfo", ""));
		return answer;
	}

	/** ChangeReservation / ReturnRailwayTicket of a ticket in the list (the refund setup's owner's). */
	static JsonElement process(String method, JsonObject q, List<JsonObject> list) {
		boolean change = method.equals("ChangeReservation");
		JsonObject r = J.obj(q, change ? "oChangeReservationRefund" : "oReturnTicketRefund");
		String code = J.str(r, "sTransCode");
		synchronized (list) {
			int i = Shop.refundable(list, code);
			return change ? change(list.get(i), r) : returnRailwayTicket(list, i, list.get(i), r);
		}
	}

	private static JsonObject change(JsonObject t, JsonObject r) {
		int dir = J.i(r, "iDirection", -1);
		JsonObject amount = null;
		for (JsonElement e : directions(t)) if (J.i(e.getAsJsonObject(), "iDirection", -2) == dir) amount = J.obj(e.getAsJsonObject(), "oAmount");
		if (amount == null) throw fault(directions(t).size() == 0 ? "The ticket " + J.str(t, "sTransCode") + " has no reservation that can still be changed."
				: "Choose the journey whose reservation you want to change.");
		if (J.i(amount, "iRefundHal", 0) > 0) Shop.payout(r);
		return J.o("iDirection", dir, "aoPassengers", J.arr(t, "aoPassengers"), "oClass", J.obj(t, "oClass"),
				"oThereConnectionParams", dir != 2 ? search(t, J.arr(t, "aoThere"), false) : null,
				"oBackConnectionParams", dir != 0 ? search(t, J.arr(t, "aoBack"), true) : null);
	}

	private static JsonObject returnRailwayTicket(List<JsonObject> list, int i, JsonObject t, JsonObject r) {
		String code = J.str(t, "sTransCode");
		if (J.i(t, "iCommuterType", 0) == 0) throw fault("The ticket " + code + " is not a railway ticket.");
		JsonObject why = null;
		for (JsonElement e : reasons()) if (J.i(e.getAsJsonObject(), "iRefundReasonType", 0) == J.i(r, "iRefundReason", -1)) why = e.getAsJsonObject();
		if (why == null) throw fault("Choose the reason for the return.");
		if (J.b(why, "bShowReasonText") && J.str(r, "sReasonText").trim().isEmpty() && J.arr(r, "aoAttachment").size() == 0)
			throw fault("Describe the reason or attach its confirmation.");
		if (J.i(railwayAmount(t, J.i(why, "iRefundReasonType", 0)), "iRefundHal", 0) > 0) Shop.payout(r);
		return Shop.refundAnswer(J.a(), Shop.markReturned(list, i));
	}

	/** The directions whose reservation is still ahead: 0 there, 2 back, 1 both; each refunds its reservation fees. */
	private static JsonArray directions(JsonObject t) {
		int fee = J.i(t, "iReservationHal", 0);
		boolean there = ahead(J.arr(t, "aoThere")), back = ahead(J.arr(t, "aoBack"));
		JsonArray a = new JsonArray();
		if (there) a.add(J.o("iDirection", 0, "oAmount", Shop.refundAmount(fee, fee, 0)));
		if (there && back) a.add(J.o("iDirection", 1, "oAmount", Shop.refundAmount(2 * fee, 2 * fee, 0)));
		if (back) a.add(J.o("iDirection", 2, "oAmount", Shop.refundAmount(fee, fee, 0)));
		return a;
	}

	/** A reservation on a train of the journey that has not left yet. */
	private static boolean ahead(JsonArray trains) {
		for (JsonElement e : trains) {
			JsonObject tr = e.getAsJsonObject();
			if (J.arr(tr, "aoCoachPlaces").size() > 0 && J.readDate(J.obj(tr, "oFrom"), "dtTime").isAfter(LocalDateTime.now())) return true;
		}
		return false;
	}

	/** The search for the new reservation: the ticket's route (reversed for the way back) on the day of its trains. */
	private static JsonObject search(JsonObject t, JsonArray trains, boolean back) {
		LocalDate day = J.readDate(J.obj(trains.get(0).getAsJsonObject(), "oFrom"), "dtTime").toLocalDate();
		String last = J.date(day.atTime(23, 59));
		return J.o("oFrom", J.obj(t, back ? "oTo" : "oFrom"), "oTo", J.obj(t, back ? "oFrom" : "oTo"), "aoVia", J.arr(t, "aoVia"),
				"oLimit", J.o("dtFromDepartLowerBound", J.date(day), "dtFromDepartUpperBound", last, "dtToArriveUpperBound", last));
	}

	/** The unused days' share of the price (whole crowns), less the shop's deduction unless the reason is illness. */
	private static JsonObject railwayAmount(JsonObject t, int reason) {
		LocalDate from = J.readDate(t, "dtDate").toLocalDate(), to = J.readDate(t, "dtValidToDate").toLocalDate();
		LocalDate firstUnused = from.isAfter(LocalDate.now()) ? from : LocalDate.now().plusDays(1);
		long all = ChronoUnit.DAYS.between(from, to), unused = Math.max(0, ChronoUnit.DAYS.between(firstUnused, to)); // to: the first day past its validity
		int possible = (int) (J.i(t, "iPriceHal", 0) * unused / all / 100 * 100);
		int deduction = reason == REASON_ILLNESS ? 0 : Shop.deduction(possible);
		return Shop.refundAmount(possible - deduction, possible, deduction);
	}

	private static JsonArray reasons() {
		return J.a(J.o("iRefundReasonType", REASON_NOT_NEEDED, "sText", "I no longer need the ticket", "sNote", "", "sModalInfo", "", "bShowReasonText", false, "bShowAttachment", false),
				J.o("iRefundReasonType", REASON_ILLNESS, "sText", "Illness", "sNote", "Describe the illness or attach the doctor's confirmation.", "sModalInfo", "",
						"bShowReasonText", true, "bShowAttachment", true));
	}

	private static Ipws.Fault fault(String msg) { return new Ipws.Fault(Ipws.ERR_GENERAL, msg); }
}
