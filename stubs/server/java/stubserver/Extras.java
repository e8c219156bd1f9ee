package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import stubserver.Router.Leg;

/**
 * The basket extras of the IPWS stand-in, from data/extras.txt: bikes priced per train (GetTckBikes, GetTckBikesPrice,
 * SetTckBikes), luggage and dogs per direction of the journey (GetLuggage/GetDogs, …Price, SetTckLuggage/SetTckDogs),
 * catering per train (GetTckCatering, SetTckCatering), travel insurance per passenger and day (GetInsurance,
 * GetInsurancePrice, SetTckInsurance), a parking voucher at the starting station (GetTckParkingVoucher,
 * SetTckParkingVoucher) and a rented bike of shop.txt (GetTckCdBike, SetTckCdBike), each set into the session's basket
 * and priced in its total; RemoveTckAdditionalService takes one out.
 */
final class Extras {
	/** Service types of the basket's rows (IpwsPriceDataAdditionalServiceRow.iServiceType). */
	static final int BIKES = 1, LUGGAGE = 2, DOGS = 3, CATERING = 4, PARKING = 5, CD_BIKE = 9, INSURANCE = 10;

	/** What a basket holds. */
	static final class State {
		int bikes, luggage, luggageDir, dogs, dogsDir, insuranceHal, cdBikeHal;
		JsonArray bikeRes = new JsonArray(); // {iTrainId, iBikeType}
		final Map<Integer, JsonArray> catering = new TreeMap<>(); // train id -> [{iId, iCount}]
		JsonObject insurance, parking, cdBike; // the requests as sent
		String cdBikeText = "";
	}

	private final Ipws ipws;
	final List<String[]> bikeTypes = new ArrayList<>(), menu = new ArrayList<>(), parking = new ArrayList<>(); // as written, name parts last
	final List<int[]> insurance = new ArrayList<>(); // {age from, age to, crowns}
	int maxBikes, luggageCrowns, maxLuggage, dogCrowns, maxDogs, menuMax, insuranceDays;
	private final Map<Ipws.Basket, State> states = Collections.synchronizedMap(new WeakHashMap<>());

	Extras(Ipws ipws) {
		this.ipws = ipws;
		try {
			for (Data.Line line : Data.lines(ipws.data.dir.resolve("extras.txt"))) {
				String[] w = line.w, all = line.withNameParts();
				switch (w[0]) {
				case "bike": bikeTypes.add(all); break;
				case "bikes": maxBikes = Integer.parseInt(w[1]); break;
				case "luggage": luggageCrowns = Integer.parseInt(w[1]); maxLuggage = Integer.parseInt(w[2]); break;
				case "dog": dogCrowns = Integer.parseInt(w[1]); maxDogs = Integer.parseInt(w[2]); break;
				case "menu": menu.add(all); break;
				case "menumax": menuMax = Integer.parseInt(w[1]); break;
				case "insurance": insurance.add(new int[] { Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]) }); break;
				case "insurancedays": insuranceDays = Integer.parseInt(w[1]); break;
				case "parking": parking.add(all); break;
				case "code": case "codes": break; // DiscountCodes
				default: throw new IllegalArgumentException("extras.txt: " + line);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Ipws.Fault fault(String msg) { return new Ipws.Fault(Ipws.ERR_GENERAL, msg); }

	private State state(Ipws.Basket b) { return states.computeIfAbsent(b, k -> new State()); }

	/** The crowns of a bike of the type on a train of the train type; -1 when it doesn't carry it. */
	private int bikeCrowns(String trainType, int bikeType) {
		for (String[] t : bikeTypes) if (t[1].equals(trainType) && Integer.parseInt(t[2]) == bikeType) return Integer.parseInt(t[3]);
		return -1;
	}

	private List<String[]> menu(String trainType) {
		List<String[]> m = new ArrayList<>();
		for (String[] p : menu) if (p[1].equals(trainType)) m.add(p);
		return m;
	}

	private List<String[]> parkingAt(Ipws.Basket b) {
		List<String[]> m = new ArrayList<>();
		for (String[] p : parking) if (Long.parseLong(p[1]) == b.there.legs.get(0).fromStop().st.key) m.add(p);
		return m;
	}

	/** The bike rental (shop.txt) at the station the journey ends at, or null. */
	private Shop.BikeRental rentalAt(Ipws.Basket b) {
		String end = b.there.legs.get(b.there.legs.size() - 1).toStop().st.name;
		for (Shop.BikeRental r : ipws.shop.bikeRentals.values()) if (r.name.equals(end)) return r;
		return null;
	}

	/** The rental's closing time on the first day it is open at least five minutes (the app's time step) after t; null when it doesn't open within a week. */
	private static LocalDateTime closing(Shop.BikeRental r, LocalDateTime t) {
		for (LocalDate d = t.toLocalDate(); d.isBefore(t.toLocalDate().plusDays(8)); d = d.plusDays(1))
			if (r.days.charAt(d.getDayOfWeek().getValue() - 1) == '1' && !d.atStartOfDay().plusMinutes(r.close - 5).isBefore(t)) return d.atStartOfDay().plusMinutes(r.close);
		return null;
	}

	// ------------------------------------------------------------------ the basket

	/** The extras the basket can have (IpwsCompletePriceData.iAddedServices, less the reservation). */
	int offered(Ipws.Basket b) {
		boolean bikes = true, catering = false;
		for (Leg l : Reservations.legs(b)) {
			boolean carries = false;
			for (String[] t : bikeTypes) carries |= t[1].equals(l.t.type);
			bikes &= carries;
			catering |= !menu(l.t.type).isEmpty();
		}
		return (bikes ? 4 : 0) | (luggageCrowns > 0 ? 2 : 0) | (dogCrowns > 0 ? 8 : 0) | (catering ? 0x80 : 0) | (parkingAt(b).isEmpty() ? 0 : 0x40)
				| (rentalAt(b) != null ? 0x1000 : 0) | (insurance.isEmpty() ? 0 : 0x2000);
	}

	/** The extras the basket has (IpwsCompletePriceData.iSelectedAddedServices, less the reservation). */
	int selected(Ipws.Basket b) {
		int f = 0;
		for (JsonElement r : rows(b)) {
			int t = J.i(r.getAsJsonObject(), "iServiceType", 0);
			f |= t == BIKES ? 4 : t == LUGGAGE ? 2 : t == DOGS ? 8 : t == CATERING ? 0x80 : t == PARKING ? 0x40 : t == CD_BIKE ? 0x1000 : 0x2000;
		}
		return f;
	}

	int sum(Ipws.Basket b) {
		int s = 0;
		for (JsonElement r : rows(b)) for (JsonElement x : J.arr(r.getAsJsonObject(), "aoRows")) s += J.i(x.getAsJsonObject(), "iPriceHal", 0);
		return s;
	}

	/** The basket's extras as its service rows (IpwsPriceDataAdditionalServiceRow), priced. */
	JsonArray rows(Ipws.Basket b) {
		State st = state(b);
		List<Leg> legs = Reservations.legs(b);
		JsonArray a = new JsonArray();
		synchronized (st) {
			JsonArray bikes = new JsonArray(), food = new JsonArray();
			for (JsonElement e : st.bikes > 0 ? st.bikeRes : new JsonArray()) {
				int id = J.i(e.getAsJsonObject(), "iTrainId", -1), crowns = id < legs.size() ? bikeCrowns(legs.get(id).t.type, J.i(e.getAsJsonObject(), "iBikeType", 1)) : -1;
				if (crowns >= 0) bikes.add(row(st.bikes, st.bikes * crowns * 100, "Bikes", legs.get(id).t.type + " " + legs.get(id).t.num + " " + legs.get(id).fromStop().st.name + " – " + legs.get(id).toStop().st.name));
			}
			service(a, BIKES, bikes);
			if (st.luggage > 0 && dir(b, st.luggageDir)) service(a, LUGGAGE, J.a(row(st.luggage, luggDogHal(st.luggage, st.luggageDir, luggageCrowns), "Luggage", dirText(st.luggageDir))));
			if (st.dogs > 0 && dir(b, st.dogsDir)) service(a, DOGS, J.a(row(st.dogs, luggDogHal(st.dogs, st.dogsDir, dogCrowns), "Dogs", dirText(st.dogsDir))));
			for (Map.Entry<Integer, JsonArray> e : st.catering.entrySet()) {
				if (e.getKey() >= legs.size()) continue;
				Leg l = legs.get(e.getKey());
				for (JsonElement p : e.getValue())
					for (String[] m : menu(l.t.type))
						if (Integer.parseInt(m[2]) == J.i(p.getAsJsonObject(), "iId", -1))
							food.add(row(J.i(p.getAsJsonObject(), "iCount", 0), J.i(p.getAsJsonObject(), "iCount", 0) * Integer.parseInt(m[3]) * 100, m[4], l.t.type + " " + l.t.num));
			}
			service(a, CATERING, food);
			if (st.parking != null)
				for (String[] p : parkingAt(b))
					if (p[2].equals(J.str(st.parking, "sIntervalId")))
						service(a, PARKING, J.a(row(1, Integer.parseInt(p[3]) * 100, "Parking " + p[4], b.there.legs.get(0).fromStop().st.name + ", " + J.str(st.parking, "sCarRegistration"))));
			if (st.insurance != null)
				service(a, INSURANCE, J.a(row(J.arr(st.insurance, "aoPassengers").size(), st.insuranceHal, "Travel insurance",
						J.readDate(st.insurance, "dtValidFrom").toLocalDate() + " – " + J.readDate(st.insurance, "dtValidTo").toLocalDate())));
			if (st.cdBike != null) service(a, CD_BIKE, J.a(row(J.arr(st.cdBike, "aiItemIds").size(), st.cdBikeHal, "Bike rental", st.cdBikeText)));
		}
		return a;
	}

	private static JsonObject row(int count, int hal, String title, String text) { return J.o("iCount", count, "iPriceHal", hal, "sTitle", title, "sText", text); }

	private static void service(JsonArray a, int type, JsonArray rows) {
		if (rows.size() > 0) a.add(J.o("iServiceType", type, "bCanRemove", true, "aoRows", rows));
	}

	// ------------------------------------------------------------------ calls

	JsonElement call(String method, Ipws.Basket b, JsonObject q) {
		State st = state(b);
		synchronized (st) {
			switch (method) {
			case "GetTckBikes": return bikesInit(b, st);
			case "GetTckBikesPrice": return bikes(b, q);
			case "SetTckBikes": {
				JsonObject o = bikes(b, q);
				st.bikes = J.i(q, "iNumBikes", 0);
				st.bikeRes = st.bikes > 0 ? J.arr(q, "aoRes") : new JsonArray();
				return J.o("oPriceData", ipws.priceData(b), "oBikes", o);
			}
			// what the basket holds, as rows() counts it: a direction it no longer offers (its way back removed) holds none
			case "GetLuggage": return dir(b, st.luggageDir) ? luggDog(b, false, st.luggage, st.luggageDir) : luggDog(b, false, 0, 1);
			case "GetDogs": return dir(b, st.dogsDir) ? luggDog(b, true, st.dogs, st.dogsDir) : luggDog(b, true, 0, 1);
			case "GetLuggagePrice": return luggDog(b, false, J.i(q, "iNumLuggage", 0), J.i(q, "iDirection", 1));
			case "GetDogsPrice": return luggDog(b, true, J.i(q, "iNumDogs", 0), J.i(q, "iDirection", 1));
			case "SetTckLuggage":
			case "SetTckDogs": {
				boolean dog = method.equals("SetTckDogs");
				int n = J.i(q, dog ? "iNumDogs" : "iNumLuggage", 0), dir = J.i(q, "iDirection", 1);
				String err = J.str(luggDog(b, dog, n, dir), "sErrMessage");
				if (!err.isEmpty()) throw fault(err);
				if (dog) { st.dogs = n; st.dogsDir = dir; } else { st.luggage = n; st.luggageDir = dir; }
				return ipws.priceData(b);
			}
			case "GetTckCatering": return catering(b, st, J.i(q, "iCateringType", 0));
			case "SetTckCatering": {
				JsonObject sel = J.obj(q, "oSelectedCatering");
				if (J.i(sel, "iCateringType", 0) != 1) throw fault("This catering is not offered on these trains.");
				Map<Integer, JsonArray> chosen = new TreeMap<>();
				for (JsonElement e : J.arr(sel, "aoTrain")) {
					int id = J.i(J.obj(e.getAsJsonObject(), "oTrain"), "iTrainId", -1), count = 0;
					List<String[]> m = menu(Reservations.leg(b, id).t.type);
					JsonArray ps = J.arr(e.getAsJsonObject(), "aoProducts");
					for (JsonElement p : ps) {
						boolean known = false;
						for (String[] x : m) known |= Integer.parseInt(x[2]) == J.i(p.getAsJsonObject(), "iId", -1);
						if (!known) throw fault("The product is not on this train's menu.");
						count += J.i(p.getAsJsonObject(), "iCount", 0);
					}
					if (count > menuMax * Reservations.passengers(b)) throw fault("At most " + menuMax * Reservations.passengers(b) + " products can be ordered on one train.");
					if (count > 0) chosen.put(id, ps);
				}
				st.catering.clear();
				st.catering.putAll(chosen);
				return J.o("oPriceData", ipws.priceData(b));
			}
			case "GetInsurance": {
				LocalDate from = b.there.dep().toLocalDate(), to = (b.back != null ? b.back.arr() : b.there.arr()).toLocalDate();
				JsonObject o = J.o("dtValidFrom", J.date(from), "dtValidTo", J.date(to), "dtMinValidFrom", J.date(LocalDate.now()), "iMaxValidFromInc", -1,
						"dtMaxValidTo", J.date(from.plusDays(insuranceDays - 1)), "iMaxValidDays", insuranceDays, "aoPassengers", J.a(), "iMaxPassengers", Reservations.passengers(b));
				if (st.insurance != null) {
					for (String k : new String[] { "dtValidFrom", "dtValidTo", "aoPassengers" }) o.add(k, st.insurance.get(k));
					o.add("oPrice", insurancePrice(st.insurance));
				}
				return o;
			}
			case "GetInsurancePrice": return insurancePrice(q);
			case "SetTckInsurance": {
				JsonObject price = insurancePrice(q);
				if (J.i(price, "iTotalPriceHal", -1) < 0) throw fault(J.str(price, "sError"));
				if (J.arr(q, "aoPassengers").size() > Reservations.passengers(b)) throw fault("At most " + Reservations.passengers(b) + " passengers can be insured.");
				for (JsonElement p : J.arr(q, "aoPassengers"))
					if (J.str(p.getAsJsonObject(), "sName").trim().isEmpty() || J.str(p.getAsJsonObject(), "sSurname").trim().isEmpty()) throw fault("Fill in the names of the insured.");
				st.insurance = q;
				st.insuranceHal = J.i(price, "iTotalPriceHal", 0);
				return ipws.priceData(b);
			}
			case "GetTckParkingVoucher": {
				JsonArray intervals = new JsonArray();
				for (String[] p : parkingAt(b)) intervals.add(J.o("sName", p[4], "sId", p[2], "iPriceHal", Integer.parseInt(p[3]) * 100));
				if (intervals.size() == 0) throw fault("No parking voucher is offered for this journey.");
				return J.o("sStationName", b.there.legs.get(0).fromStop().st.name, "sValidFrom", b.there.dep().toLocalDate().toString(), "sAgreementUrl", "about:blank",
						"aoInterval", intervals, "oSelected", st.parking);
			}
			case "SetTckParkingVoucher": {
				JsonObject sel = J.obj(q, "oSelectedParkingVoucher");
				boolean known = false;
				for (String[] p : parkingAt(b)) known |= p[2].equals(J.str(sel, "sIntervalId"));
				String car = J.str(sel, "sCarRegistration").trim().toUpperCase();
				if (!known) throw fault("Choose how long you park.");
				if (!car.matches("[A-Z0-9]{5,8}")) throw fault("Enter the car's registration: 5 to 8 letters and digits.");
				st.parking = J.o("sIntervalId", J.str(sel, "sIntervalId"), "sCarRegistration", car);
				return ipws.priceData(b);
			}
			case "GetTckCdBike": {
				Shop shop = ipws.shop;
				Shop.BikeRental r = st.cdBike != null ? shop.bikeRentals.get(J.i(st.cdBike, "iRentalId", -1)) : rentalAt(b);
				JsonObject o = J.o("oSettings", J.o("iReservationDaysBefore", shop.bikeDaysAhead, "iReservationAtLeastHours", shop.bikeHoursBefore));
				if (r == null) return o;
				JsonArray back = new JsonArray();
				for (int id : r.returns) back.add(shop.rentalJson(shop.bikeRentals.get(id)));
				o.add("oRental", J.o("oPlace", shop.rentalJson(r), "aoReturnablePlaces", back));
				Shop.BikeRental ret = st.cdBike != null ? shop.bikeRentals.get(J.i(st.cdBike, "iReturnRentalId", -1)) : r.returns.isEmpty() || r.returns.contains(r.id) ? r : null;
				if (ret != null) o.add("oReturnRental", shop.rentalJson(ret));
				if (st.cdBike != null) o.add("oRequest", st.cdBike);
				else {
					// none set yet: picked up when the journey arrives at the rental, returned there when it closes on the first day it is open after that (or after the hours it must be booked before)
					LocalDateTime from = b.there.arr(), soonest = LocalDateTime.now().plusHours(shop.bikeHoursBefore);
					LocalDateTime to = closing(r, from.isAfter(soonest) ? from : soonest);
					JsonObject req = J.o("dtFrom", J.date(from));
					if (to != null) req.addProperty("dtTo", J.date(to));
					o.add("oRequest", req);
				}
				return o;
			}
			case "SetTckCdBike": {
				JsonObject r = J.obj(q, "oRequest"), price = ipws.shop.bikeRequestPrice(r);
				Shop.BikeRental from = ipws.shop.bikeRentals.get(J.i(r, "iRentalId", -1)), to = ipws.shop.bikeRentals.get(J.i(r, "iReturnRentalId", from.id));
				st.cdBike = r;
				st.cdBikeHal = J.i(price, "iReservationPriceHal", 0);
				st.cdBikeText = from.name + " – " + (to == null ? from : to).name + ", " + J.readDate(r, "dtFrom").toLocalDate() + "; at the rental: rent "
						+ J.i(price, "iRentPriceHal", 0) / 100 + " Kč, deposit " + J.i(price, "iDepositPriceHal", 0) / 100 + " Kč";
				return ipws.priceData(b);
			}
			case "RemoveTckAdditionalService": {
				switch (J.i(q, "iServiceType", 0)) {
				case BIKES: st.bikes = 0; st.bikeRes = new JsonArray(); break;
				case LUGGAGE: st.luggage = 0; break;
				case DOGS: st.dogs = 0; break;
				case CATERING: st.catering.clear(); break;
				case PARKING: st.parking = null; break;
				case INSURANCE: st.insurance = null; break;
				case CD_BIKE: st.cdBike = null; break;
				default: throw fault("The basket has no such service.");
				}
				return ipws.priceData(b);
			}
			default: throw new IllegalArgumentException(method);
			}
		}
	}

	// ------------------------------------------------------------------ bikes

	private JsonObject bikesInit(Ipws.Basket b, State st) {
		JsonArray there = new JsonArray(), back = new JsonArray();
		List<Leg> legs = Reservations.legs(b);
		for (int id = 0; id < legs.size(); id++) {
			Leg l = legs.get(id);
			JsonArray types = new JsonArray();
			for (String[] t : bikeTypes) if (t[1].equals(l.t.type)) types.add(J.o("iKey", Integer.parseInt(t[2]), "sText", t[4]));
			if (types.size() == 0) throw fault("No bikes can be taken on " + l.t.type + " " + l.t.num + ".");
			JsonObject res = J.o("iTrainId", id, "iBikeType", J.i(types.get(0).getAsJsonObject(), "iKey", 1));
			for (JsonElement e : st.bikeRes) if (J.i(e.getAsJsonObject(), "iTrainId", -1) == id) res = e.getAsJsonObject();
			int hal = st.bikes * Math.max(0, bikeCrowns(l.t.type, J.i(res, "iBikeType", 1))) * 100;
			(Reservations.back(b, id) ? back : there).add(J.o("oBikeResInfo", J.o("oBikeRes", res, "oResInfo", Reservations.resInfo(l),
					"oPrice", J.o("iTrainId", id, "iPriceHal", hal, "aoErrors", J.a())), "aoBikeTypes", types));
		}
		return J.o("aoThere", there, "aoBack", back, "iNumBikes", st.bikes, "iMaxBikes", Math.min(maxBikes, Reservations.passengers(b)), "iPriceHal", 0);
	}

	/** IpwsBikes for a count of bikes and each train's bike type: the price on each train. */
	private JsonObject bikes(Ipws.Basket b, JsonObject q) {
		int n = J.i(q, "iNumBikes", 0);
		if (n < 0 || n > Math.min(maxBikes, Reservations.passengers(b))) throw fault("At most " + Math.min(maxBikes, Reservations.passengers(b)) + " bikes can be taken.");
		JsonArray prices = new JsonArray();
		for (JsonElement e : J.arr(q, "aoRes")) {
			int id = J.i(e.getAsJsonObject(), "iTrainId", -1);
			Leg l = Reservations.leg(b, id);
			int crowns = bikeCrowns(l.t.type, J.i(e.getAsJsonObject(), "iBikeType", 0));
			if (crowns < 0) throw fault(l.t.type + " " + l.t.num + " takes no bike of this kind.");
			prices.add(J.o("iTrainId", id, "iPriceHal", n * crowns * 100, "aoErrors", J.a()));
		}
		if (n > 0 && prices.size() != Reservations.legs(b).size()) throw fault("Choose the bike on each train.");
		return J.o("aoResPrice", prices, "iPriceHal", 0, "sErrMessage", "");
	}

	// ------------------------------------------------------------------ luggage and dogs

	/** Directions: 1 there, 2 back, 3 there and back (the last two with a way back). */
	private static boolean dir(Ipws.Basket b, int dir) { return dir == 1 || b.back != null && (dir == 2 || dir == 3); }

	private static String dirText(int dir) { return dir == 1 ? "There" : dir == 2 ? "Back" : "There and back"; }

	private static int luggDogHal(int n, int dir, int crowns) { return n * crowns * 100 * (dir == 3 ? 2 : 1); }

	/** IpwsLuggage / IpwsDogs for a count and direction, priced, or with the reason they can't be had. */
	private JsonObject luggDog(Ipws.Basket b, boolean dog, int n, int dir) {
		int max = dog ? maxDogs : maxLuggage;
		JsonArray dirs = J.a(J.o("iKey", 1, "sText", dirText(1)));
		if (b.back != null) { dirs.add(J.o("iKey", 2, "sText", dirText(2))); dirs.add(J.o("iKey", 3, "sText", dirText(3))); }
		String err = n > max ? "At most " + max + (dog ? " dogs" : " pieces of luggage") + " can be taken." : !dir(b, dir) ? "Choose the direction." : "";
		return J.o(dog ? "iNumDogs" : "iNumLuggage", n, "iDirection", dir, "iPriceHal", err.isEmpty() ? luggDogHal(n, dir, dog ? dogCrowns : luggageCrowns) : -1,
				"sErrMessage", err, dog ? "iMaxDogs" : "iMaxLuggage", max, "aoDirections", dirs);
	}

	// ------------------------------------------------------------------ catering

	/** IpwsCatering: the menu of each train that has one (paid catering, type 1), with what the basket holds. */
	private JsonObject catering(Ipws.Basket b, State st, int type) {
		JsonArray trains = new JsonArray();
		List<Leg> legs = Reservations.legs(b);
		for (int id = 0; id < legs.size() && type == 1; id++) {
			Leg l = legs.get(id);
			JsonArray products = new JsonArray();
			for (String[] m : menu(l.t.type)) {
				int count = 0;
				for (JsonElement p : st.catering.getOrDefault(id, new JsonArray())) if (J.i(p.getAsJsonObject(), "iId", -1) == Integer.parseInt(m[2])) count = J.i(p.getAsJsonObject(), "iCount", 0);
				products.add(J.o("iId", Integer.parseInt(m[2]), "sTitle", m[4], "sText", m.length > 5 ? m[5] : "", "iCount", count, "iImageIndex", -1, "iPriceHal", Integer.parseInt(m[3]) * 100));
			}
			if (products.size() == 0) continue;
			trains.add(J.o("oTrainDesc", J.o("iTrainId", id, "bBack", Reservations.back(b, id), "sTrainNum", l.t.num, "iFromKey", l.fromStop().st.key, "iToKey", l.toStop().st.key),
					"sTrainType", l.t.type, "sTrainName", l.t.name, "bEnabled", true, "sDisabledMessage", "", "oMenu", J.o("aoProduct", products),
					"iMaxProductsCount", menuMax * Reservations.passengers(b), "dtPossibleDeliveryReference", J.date(l.dep()), "aiPossibleDelivery", J.a(), "iSelectedPossibleDeliveryIndex", -1));
		}
		return J.o("asProductImage", J.a(), "aoTrain", trains, "sErrMessage", trains.size() == 0 ? "No catering of this kind is offered on these trains." : "");
	}

	// ------------------------------------------------------------------ insurance

	/** IpwsInsurancePrice: each passenger's price for the days, by age on the first day; an error when a day or an age doesn't fit. */
	private JsonObject insurancePrice(JsonObject q) {
		LocalDateTime from = J.readDate(q, "dtValidFrom"), to = J.readDate(q, "dtValidTo");
		String err = from == null || to == null || to.isBefore(from) ? "Choose the first and the last day." : from.toLocalDate().isBefore(LocalDate.now()) ? "The first day is in the past."
				: ChronoUnit.DAYS.between(from, to) + 1 > insuranceDays ? "The insurance lasts at most " + insuranceDays + " days." : "";
		JsonArray prices = new JsonArray();
		int total = 0;
		for (JsonElement e : J.arr(q, "aoPassengers")) {
			LocalDateTime dob = J.readDate(e.getAsJsonObject(), "dtDOB");
			int crowns = -1;
			if (err.isEmpty() && dob != null)
				for (int[] band : insurance) {
					int age = Period.between(dob.toLocalDate(), from.toLocalDate()).getYears();
					if (age >= band[0] && age <= band[1]) crowns = band[2];
				}
			int hal = crowns < 0 ? -1 : crowns * 100 * (int) (ChronoUnit.DAYS.between(from, to) + 1);
			prices.add(J.o("iPriceHal", hal, "sError", err.isEmpty() && hal < 0 ? "This age can't be insured." : ""));
			total = hal < 0 || total < 0 ? -1 : total + hal;
		}
		if (err.isEmpty() && total < 0) err = "A passenger can't be insured.";
		return J.o("aoPassengerPrices", prices, "iTotalPriceHal", err.isEmpty() ? total : -1, "sError", err);
	}
}
