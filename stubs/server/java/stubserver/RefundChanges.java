package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;

/**
 * The ticket changes of the IPWS refund calls besides the plain return (Shop): a partial return (ReturnTicketPartial,
 * some of the ticket's passengers), a change of the passenger count (ChangePassengersCount) and of the passenger's name
 * (ChangePassengerName). Each is offered in GetRefundSetup where the ticket allows it (several passengers; a named
 * ticket) and done on the ticket store: the ticket is returned and a new one issued for what is left or changed.
 */
final class RefundChanges {
	private RefundChanges() { }

	static final int MAX_ATTACHMENTS = 3, MAX_ATTACHMENT_BYTES = 1 << 20, MAX_NAME = 25;
	/** The refund reasons of a partial return; the second asks for a description or a confirmation (text, attachments). */
	private static final int REASON_NOT_TRAVELLING = 1, REASON_ILLNESS = 2;

	/** oRefundAttachmentSettings: what a claim may attach. */
	static JsonObject attachmentSettings() {
		return J.o("iMaxFileSize", MAX_ATTACHMENT_BYTES, "iMaxFiles", MAX_ATTACHMENTS, "asAttachnmentTypes", J.a("jpg", "jpeg", "png"));
	}

	/** The refund of one passenger's share of the ticket: the share less the deduction (Shop's rule). */
	private static int shareRefund(JsonObject t) {
		int share = J.i(t, "iPriceHal", 0) / Math.max(1, J.i(t, "iNumPersons", 1));
		return share - Shop.deduction(share);
	}

	/** Adds to GetRefundSetup's list the setups of the changes ticket t allows; returns the list. */
	static JsonArray offer(JsonObject t, JsonArray setups) {
		String code = J.str(t, "sTransCode");
		int n = J.i(t, "iNumPersons", 1), refund = shareRefund(t);
		if (n > 1) {
			JsonArray items = new JsonArray();
			for (int i = 1; i <= n; i++)
				items.add(J.o("oAmount", J.o("iRefundHal", refund, "iRefundLP", 0, "bWasFree", refund == 0), "bIsSelected", false, "iFlags", 0,
						"iTicketNumber", i, "sDocName", "Passenger " + i, "dtDate", J.str(t, "dtDate"), "sDesc", J.str(t, "sDesc"), "sCardName", "",
						"iNumPersons", 1, "aoThere", J.arr(t, "aoThere"), "aoBack", J.arr(t, "aoBack")));
			JsonArray reasons = J.a(J.o("iRefundReasonType", REASON_NOT_TRAVELLING, "sText", "A passenger is not travelling", "sNote", "", "sModalInfo", "", "bShowReasonText", false, "bShowAttachment", false),
					J.o("iRefundReasonType", REASON_ILLNESS, "sText", "A passenger fell ill", "sNote", "Describe what happened or attach a doctor's confirmation.", "sModalInfo", "",
							"bShowReasonText", true, "bShowAttachment", true));
			setups.add(J.o("sTransCode", code, "iRefundType", 1, "oPaymentSetup", Shop.refundPayment(""), "aoRefundReason", reasons, "aoItem", items));
			setups.add(J.o("sTransCode", code, "iRefundType", 3, "iPersonCountMin", 1, "iPersonCountMax", n, "oPaymentSetup", Shop.refundPayment(""),
					"bShowReasonTextAttachment", true, "sModalInfo", ""));
		}
		if (!J.str(t, "sCardName").isEmpty())
			setups.add(J.o("sTransCode", code, "iRefundType", 4, "sName", J.str(t, "sCardName"), "sInCardNum", J.str(t, "sIkNum"), "sModalInfo", ""));
		return setups;
	}

	/** ReturnTicketPartial, ChangePassengersCount, ChangePassengerName on the ticket named in the request, one of list. */
	static JsonObject process(Ipws ipws, String method, List<JsonObject> list, JsonObject q) {
		JsonObject r = J.obj(q, "o" + method + "Refund"); // oReturnTicketPartialRefund, oChangePassengersCountRefund, oChangePassengerNameRefund
		String code = J.str(r, "sTransCode");
		synchronized (list) {
			int i = Shop.refundable(list, code);
			JsonObject t = list.get(i);
			int n = J.i(t, "iNumPersons", 1);
			switch (method) {
			case "ReturnTicketPartial": {
				int returned = 0;
				for (JsonElement e : J.arr(r, "aoPartialItemData")) {
					JsonObject item = e.getAsJsonObject();
					int no = J.i(item, "iTicketNumber", 0);
					if (no < 1 || no > n) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " has no part " + no + ".");
					if (J.b(item, "bIsSelected") && (J.i(item, "iFlags", 0) & 1) == 0) returned++;
				}
				if (returned == 0 || returned >= n) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Choose some of the ticket's passengers, not all of them.");
				reason(r, J.i(r, "iRefundReason", -1));
				Shop.payout(r);
				claim(code, "partial return of " + returned + " of " + n + ", " + returned * shareRefund(t) / 100 + " CZK", r);
				return reissue(list, i, n - returned, J.str(t, "sCardName"), J.str(t, "sIkNum"));
			}
			case "ChangePassengersCount": {
				int count = J.i(r, "iPersonCount", -1);
				if (count < 1 || count > n) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket can be changed to 1 to " + n + " passengers.");
				if (count == n) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket is already for " + n + " passengers.");
				attachments(r);
				Shop.payout(r);
				claim(code, "passengers " + n + " -> " + count + ", " + (n - count) * shareRefund(t) / 100 + " CZK", r);
				return reissue(list, i, count, J.str(t, "sCardName"), J.str(t, "sIkNum"));
			}
			default: {
				String name = J.str(r, "sName").trim().replaceAll("\\s+", " ");
				if (J.str(t, "sCardName").isEmpty()) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket " + code + " carries no name.");
				if (!name.contains(" ") || name.length() > MAX_NAME) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Give the passenger's first and last name, at most " + MAX_NAME + " characters.");
				if (name.equalsIgnoreCase(J.str(t, "sCardName"))) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket is already in the name " + name + ".");
				// a name from a card: that card's holder (card number and the holder's birth date)
				String card = J.str(r, "sInCardNum").trim();
				if (!card.isEmpty() && !name.equals(J.str(ipws.cardHolder(card, J.readDate(r, "dtDOB")), "sFullname")))
					throw new Ipws.Fault(Ipws.ERR_GENERAL, "The card " + card + " is not held by " + name + ".");
				claim(code, "name " + J.str(t, "sCardName") + " -> " + name + (card.isEmpty() ? "" : ", card " + card), r);
				return reissue(list, i, n, name, card);
			}
			}
		}
	}

	/** The reason must be one offered; the one that asks for it needs a description or an attachment. */
	private static void reason(JsonObject r, int reason) {
		if (reason != REASON_NOT_TRAVELLING && reason != REASON_ILLNESS) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Choose the reason for the refund.");
		int attached = attachments(r);
		if (reason == REASON_ILLNESS && J.str(r, "sReasonText").trim().isEmpty() && attached == 0)
			throw new Ipws.Fault(Ipws.ERR_GENERAL, "Describe what happened or attach a confirmation.");
	}

	/** Checks the attachments (pictures, JPEG or PNG, within the settings' limits); returns their count. */
	private static int attachments(JsonObject r) {
		JsonArray a = J.arr(r, "aoAttachment");
		if (a.size() > MAX_ATTACHMENTS) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Attach at most " + MAX_ATTACHMENTS + " files.");
		for (JsonElement e : a) {
			JsonObject at = e.getAsJsonObject();
			byte[] b;
			try { b = Base64.getMimeDecoder().decode(J.str(at, "sData")); } catch (IllegalArgumentException ex) { b = new byte[0]; }
			boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8, png = b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
			if (!jpeg && !png) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The attachment " + J.str(at, "sName") + " is not a picture.");
			if (b.length > MAX_ATTACHMENT_BYTES) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The attachment " + J.str(at, "sName") + " is too large.");
		}
		return a.size();
	}

	/** The claim as the office gets it (printed on the console). */
	private static void claim(String code, String what, JsonObject r) {
		System.out.println("[ipws] claim " + code + ": " + what + "; reason " + J.i(r, "iRefundReason", -1) + " \"" + J.str(r, "sReasonText") + "\", "
				+ J.arr(r, "aoAttachment").size() + " attachment(s)");
	}

	/**
	 * The change done: the ticket at idx is returned and a new one issued in its place for the given number of passengers
	 * and name (and card of the passenger; price by the share of one passenger, its own code and code image); answers the tickets history.
	 */
	private static JsonObject reissue(List<JsonObject> list, int idx, int persons, String name, String card) {
		JsonObject t = list.get(idx);
		String code = J.str(t, "sTransCode");
		int n = J.i(t, "iNumPersons", 1);
		JsonObject old = Shop.markReturned(list, idx);

		String newCode = code;
		for (int k = 1; exists(list, newCode); k++) newCode = code + k;
		JsonObject c = t.deepCopy();
		String desc = J.str(t, "sDesc").replace(n + "× ", persons > 1 ? persons + "× " : "");
		LocalDate day = J.readDate(t, "dtDate").toLocalDate();
		c.addProperty("sTransCode", newCode);
		c.addProperty("sAzakID", "AZ" + newCode);
		c.addProperty("sDesc", desc);
		c.addProperty("sCardName", name);
		c.addProperty("sIkNum", card);
		c.addProperty("iNumPersons", persons);
		c.addProperty("iPriceHal", J.i(t, "iPriceHal", 0) / Math.max(1, n) * persons);
		c.addProperty("iFlags", 0); // issued with a code image
		c.addProperty("sLastChange", "1");
		c.addProperty("dtCreatedDate", J.date(LocalDateTime.now().withNano(0)));
		for (JsonElement p : J.arr(c, "aoPassengers")) p.getAsJsonObject().addProperty("iCount", persons);
		c.add("aoData", J.a(Tickets.codeData(newCode, desc + (name.isEmpty() ? "" : " | " + name) + " | " + day, day, "aztec", 0, null, null)));
		c.add("aoTriggers", J.a());
		list.add(c);
		return Shop.refundAnswer(J.a(c), old);
	}

	private static boolean exists(List<JsonObject> list, String code) {
		for (JsonObject x : list) if (J.str(x, "sTransCode").equalsIgnoreCase(code)) return true;
		return false;
	}
}
