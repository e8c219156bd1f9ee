package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The discount codes of the IPWS stand-in (data/extras.txt "code" lines): UseDiscountCode checks a code against its
 * rule (known, still valid, the least amount to pay, not used twice, the most codes in a purchase) and keeps it for
 * the session's purchase; each code takes its percentage or amount off the amount to pay of the buyer's identity data.
 */
final class DiscountCodes {
	static final class Code {
		final String code, desc;
		final boolean percent;
		final int value, least;
		final LocalDate until; // null: no end
		Code(String[] w, String desc) {
			code = w[1].toUpperCase(Locale.ROOT); percent = w[2].equals("percent"); value = Integer.parseInt(w[3]);
			until = w[4].equals("-") ? null : LocalDate.parse(w[4]); least = Integer.parseInt(w[5]); this.desc = desc;
		}
	}

	final Map<String, Code> codes = new LinkedHashMap<>();
	int most = 1;
	/** The codes each session used, and the price of its purchase before them. */
	private final Map<Ipws.Session, List<Code>> used = Collections.synchronizedMap(new WeakHashMap<>());
	private final Map<Ipws.Session, Integer> price = Collections.synchronizedMap(new WeakHashMap<>());

	DiscountCodes(Path dir) {
		try {
			for (Data.Line line : Data.lines(dir.resolve("extras.txt"))) {
				String[] w = line.w;
				if (w[0].equals("code")) codes.put(w[1].toUpperCase(Locale.ROOT), new Code(w, line.name));
				else if (w[0].equals("codes")) most = Integer.parseInt(w[1]);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Each used code with what it takes off the price: {code, change in hal, face value in hal}. */
	private List<Object[]> changes(Ipws.Session s, int priceHal) {
		List<Object[]> res = new ArrayList<>();
		int left = priceHal;
		for (Code c : used.getOrDefault(s, Collections.emptyList())) {
			int value = c.percent ? priceHal * c.value / 100 : c.value * 100, change = Math.min(value, left);
			left -= change;
			res.add(new Object[] { c, change, value });
		}
		return res;
	}

	/** The amount to pay of a purchase of the price (remembered as the session's purchase): the price less its codes. */
	int toPay(Ipws.Session s, int priceHal) {
		price.put(s, priceHal);
		int pay = priceHal;
		for (Object[] c : changes(s, priceHal)) pay -= (int) c[1];
		return pay;
	}

	/** IpwsDiscountsInfo of the session's purchase. */
	JsonObject info(Ipws.Session s, int priceHal) {
		JsonArray items = new JsonArray();
		for (Object[] c : changes(s, priceHal))
			items.add(J.o("sCode", ((Code) c[0]).code, "sDesc", ((Code) c[0]).desc, "iPriceChangeHal", c[1], "iValueHal", c[2]));
		return J.o("bCanAddItem", priceHal > 0 && items.size() < most, "aoItems", items);
	}

	/** UseDiscountCode: the code checked and kept for the purchase; the identity data with the new amount to pay. */
	JsonObject use(Ipws ipws, Ipws.Session s, String typed) {
		String key = typed.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
		Code c = codes.get(key);
		int priceHal = price.getOrDefault(s, 0);
		List<Code> mine = used.computeIfAbsent(s, k -> Collections.synchronizedList(new ArrayList<>()));
		if (c == null) throw fault("Unknown discount code.");
		if (c.until != null && c.until.isBefore(LocalDate.now())) throw fault("The discount code " + key + " is no longer valid.");
		if (mine.contains(c)) throw fault("The discount code " + key + " is already used.");
		if (mine.size() >= most) throw fault("At most " + most + " discount codes can be used in a purchase.");
		if (priceHal < c.least * 100 || priceHal == 0) throw fault("The discount code " + key + " needs a purchase of at least " + Math.max(1, c.least) + " Kč.");
		mine.add(c);
		return ipws.identity(s, priceHal);
	}

	private static Ipws.Fault fault(String msg) { return new Ipws.Fault(Ipws.ERR_GENERAL, msg); }
}
