package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loyalty card's products on the IPWS stand-in: the discount-period products of data/shop.txt ("discount",
 * "discountperiod", "discountcategory" lines) in the card's product setup (GetIKProductSetup), and BuyIKProduct, which
 * checks the chosen product against that setup and answers the buyer's identity data for its price. Paying is refused
 * there, as for every purchase on the stand-in.
 */
final class CardProducts {
	static final class Product {
		final String ident, name;
		final int daysAhead;
		final List<String[]> periods = new ArrayList<>(); // ident, months, crowns, name
		final List<String[]> categories = new ArrayList<>(); // ident, percent of the full price, pensioner ident needed (1/0), name
		Product(String ident, int daysAhead, String name) { this.ident = ident; this.daysAhead = daysAhead; this.name = name; }
	}

	final Map<String, Product> products = new LinkedHashMap<>();

	/** Reads one shop.txt line of the card products (w: its words before '|', name: the text after it). */
	void rule(String[] w, String name) {
		if (w[0].equals("discount")) products.put(w[1], new Product(w[1], Integer.parseInt(w[2]), name));
		else if (w[0].equals("discountperiod")) products.get(w[1]).periods.add(new String[] { w[2], w[3], w[4], name });
		else products.get(w[1]).categories.add(new String[] { w[2], w[3], w[4], name });
	}

	/** The discount-period products as IpwsIKCommonProductApplication (iAppType 0): a period's price is the category's share of the full price. */
	JsonArray applications() {
		LocalDate today = LocalDate.now();
		JsonArray apps = new JsonArray();
		for (Product p : products.values()) {
			JsonArray cats = new JsonArray();
			for (String[] c : p.categories) {
				JsonArray periods = new JsonArray();
				for (String[] d : p.periods)
					periods.add(J.o("sIdent", d[0], "sText", d[3], "iPriceHal", Integer.parseInt(d[2]) * Integer.parseInt(c[1]), "iLP", 0,
							"aoValidFromInterval", J.a(J.o("dtFrom", J.date(today), "dtTo", J.date(today.plusDays(p.daysAhead)))),
							"oTimespan", J.o("iYears", 0, "iMonths", Integer.parseInt(d[1]), "iDays", 0)));
				cats.add(J.o("sIdent", c[0], "sText", c[3], "aoPeriods", periods, "bPensionerIdentCheck", c[2].equals("1")));
			}
			apps.add(J.o("iAppType", 0, "sIdent", p.ident, "sText", p.name, "aoCategories", cats,
					"sDefaultCategoryIdent", p.categories.isEmpty() ? "" : p.categories.get(0)[0]));
		}
		return apps;
	}

	/** BuyIKProduct: the product must be one of the card's setup (signed-in owner), priced as there; answers the identity data. */
	JsonObject buy(Ipws ipws, Ipws.Session s, JsonObject q) {
		JsonObject sel = J.obj(q, "oSelectedProduct");
		JsonObject setup = (JsonObject) ipws.shop.call("GetIKProductSetup", s, J.o("sCardNum", J.str(sel, "sCardNum")));
		JsonObject app = find(J.arr(setup, "aoApplications"), J.str(sel, "sApplicationIdent"));
		if (app == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The card has no product " + J.str(sel, "sApplicationIdent") + ".");
		if (J.i(app, "iAppType", -1) == 1) {
			// a railway ticket on the card: priced again from its parameters, as the app was shown
			JsonObject param = J.obj(q, "oRailwayTicketParam");
			if (param == null || !J.str(param, "sAppIdent").equals(J.str(app, "sIdent")))
				throw new Ipws.Fault(Ipws.ERR_GENERAL, "The ticket does not belong to the product " + J.str(app, "sText") + ".");
			JsonObject price = (JsonObject) ipws.shop.call("GetIKRailwayTicketPrice", s, J.o("oParam", param));
			if (!J.b(price, "bIsComplete")) throw new Ipws.Fault(Ipws.ERR_GENERAL, J.str(price, "sErrMessage"));
			if (J.i(price, "iPriceHal", -1) != J.i(q, "iPriceHal", -2)) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The price has changed.");
			return ipws.identity(s, J.i(price, "iPriceHal", 0));
		}
		JsonObject cat = find(J.arr(app, "aoCategories"), J.str(sel, "sCategoryIdent"));
		JsonObject period = cat == null ? null : find(J.arr(cat, "aoPeriods"), J.str(sel, "sPeriodIdent"));
		if (period == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "Choose a category and a period of the product.");
		LocalDateTime from = J.readDate(sel, "dtValidFrom");
		JsonObject interval = J.arr(period, "aoValidFromInterval").get(0).getAsJsonObject();
		if (from == null || from.isBefore(J.readDate(interval, "dtFrom")) || from.isAfter(J.readDate(interval, "dtTo")))
			throw new Ipws.Fault(Ipws.ERR_GENERAL, "The product can't start on this day.");
		if (J.b(cat, "bPensionerIdentCheck") && !J.str(sel, "sPensionerIdent").trim().matches("\\d{6,10}"))
			throw new Ipws.Fault(Ipws.ERR_GENERAL, "Enter the number of the pension decision (6 to 10 digits).");
		return ipws.identity(s, J.i(period, "iPriceHal", 0));
	}

	private static JsonObject find(JsonArray list, String ident) {
		for (JsonElement e : list) if (J.str(e.getAsJsonObject(), "sIdent").equals(ident)) return e.getAsJsonObject();
		return null;
	}
}
