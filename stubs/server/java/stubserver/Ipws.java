package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Data.Card;
import stubserver.Data.PassengerType;
import stubserver.Data.Station;
import stubserver.Data.Stop;
import stubserver.Data.Train;
import stubserver.Router.Journey;
import stubserver.Router.Leg;

/**
 * Stands in for the IPWS server (POST /IP.svc/&lt;Method&gt;): sessions and a plain sign-in,
 * station search, journey search, boards, trains and pricing computed from the data set, the
 * basket up to payment (which it refuses: it takes no money), ticket history and notification
 * watches. Answers are the {"d": …, "t": …} envelope; errors are {"ExceptionType", "Message":
 * "&lt;code&gt; &lt;text&gt;"} with HTTP 500, as the app's IpwsCommon$IpwsError reads them.
 */
final class Ipws {
	/** An IPWS error answer. */
	static final class Fault extends RuntimeException {
		final int code;
		Fault(int code, String msg) { super(msg); this.code = code; }
	}

	/** 1: unknown or expired session (the app's IpwsParamSession then opens a new one and retries once). */
	static final int ERR_SESSION = 1, ERR_HANDLE_EXPIRED = 22, ERR_TRIP_NOT_FOUND = 30, ERR_GENERAL = 100;

	static final class Account {
		final String firstName, surname, email;
		volatile String password;
		/** The agreement versions the account accepted: type id -> version. */
		final Map<Integer, Integer> agreed = new ConcurrentHashMap<>();
		Account(String firstName, String surname, String email, String password) { this.firstName = firstName; this.surname = surname; this.email = email; this.password = password; }
	}

	static final class Basket {
		Journey there, back;
		int thereHandle, thereId, backHandle, backId;
		JsonArray passengers = new JsonArray();
		JsonObject cls = J.o("iClass", 2, "bBusiness", false);
		int docType, offerIndex = -1, vlakPlus; // -1: no offer chosen yet
	}

	static final class Session {
		final String id;
		volatile String account; // e-mail when signed in
		volatile String device = "";
		volatile String installId = ""; // the app installation (the 5th field of sUserDesc)
		volatile Basket basket;
		Session(String id) { this.id = id; }
		String owner() { return account != null ? "account:" + account : "device:" + device; }
	}

	static final class Search {
		final List<Journey> list;
		final JsonObject was;
		Search(List<Journey> list, JsonObject was) { this.list = list; this.was = was; }
	}

	/** A watch: sDesc is the train or connection id string. */
	static final class Watch {
		final String desc; final boolean train, regular; final int days;
		Watch(String desc, boolean train, boolean regular, int days) { this.desc = desc; this.train = train; this.regular = regular; this.days = days; }
	}

	final Data data;
	final Router router;
	final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** Mail the stand-in "sends" (new passwords): address -> last text. */
	final Map<String, String> mailbox = new ConcurrentHashMap<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	final Map<Integer, Search> searches = Collections.synchronizedMap(new LinkedHashMap<Integer, Search>() {
		@Override protected boolean removeEldestEntry(Map.Entry<Integer, Search> e) { return size() > 1000; }
	});
	final Map<String, Map<String, Watch>> watches = new ConcurrentHashMap<>();
	final Map<String, List<JsonObject>> tickets = new ConcurrentHashMap<>();
	final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<>());
	private final AtomicInteger nextHandle = new AtomicInteger(1000);
	private final SecureRandom random = new SecureRandom();

	final Shop shop;

	/** The trains' coaches, their seat maps and places (coaches.txt). */
	final Coaches coaches;

	Ipws(Data data) throws java.io.IOException {
		this.data = data; this.router = new Router(data); this.shop = new Shop(data.dir, this); this.ticketStore = new Tickets(this); this.coaches = new Coaches(this);
		this.places = new Reservations(this); this.extras = new Extras(this); this.discounts = new DiscountCodes(data.dir);
	}

	/** Place reservations, basket extras and discount codes (coaches.txt, extras.txt). */
	final Reservations places;
	final Extras extras;
	final DiscountCodes discounts;

	/** The tickets the accounts hold (ticket store) and their sync. */
	final Tickets ticketStore;

	/** Handles one call; returns the "d" payload. */
	JsonElement call(String method, JsonObject q) {
		// CreateSession and TryFindGlobalListItemInfoExt are the only calls made outside a session
		Session s = method.equals("CreateSession") || method.equals("TryFindGlobalListItemInfoExt") ? null : session(q);
		JsonElement shopAnswer = s == null ? null : shop.call(method, s, q);
		if (shopAnswer != null) return shopAnswer;
		switch (method) {
		// ---- session, sign-in, account
		case "CreateSession": return createSession(q);
		case "Login":
		case "Login1": return login(s, q, method.equals("Login1"));
		case "Register": return register(J.obj(q, "oRegistrationInfo"));
		case "ResetPassword": resetPassword(J.str(q, "sEmail")); return JsonNull.INSTANCE;
		case "Logoff": s.account = null; return JsonNull.INSTANCE;
		case "GetUserAccountDetail":
			if (s.account == null || !accounts.containsKey(s.account)) throw new Fault(ERR_GENERAL, "You are not signed in.");
			return accountDetail(accounts.get(s.account));
		case "GetAgreementsUrl": // the agreements of texts.txt, agreementsPage(), opened by the prompt's Continue: the signed-in account accepts them
			if (s.account != null && accounts.containsKey(s.account)) for (String[] f : data.agreements) accounts.get(s.account).agreed.put(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
			return J.v(baseUrl + "/agreements");
		case "SendFeedback": feedback.add(q); System.out.println("[ipws] feedback: " + J.str(q, "sText")); return JsonNull.INSTANCE;

		// ---- places and stations
		case "SearchGlobalListItemInfoExt":
		case "SearchGlobalListItemInfoSideBuy": {
			JsonArray a = new JsonArray();
			for (Station st : data.searchByPrefix(J.str(q, "sMask"), J.i(q, "iMaxCount", 10))) a.add(placeExt(st));
			return a;
		}
		case "SearchStations": {
			JsonArray a = new JsonArray();
			for (Station st : data.searchByPrefix(J.str(q, "sMask"), J.i(q, "iMaxCount", 10))) a.add(station1(st));
			return a;
		}
		case "TryFindGlobalListItemInfoExt": {
			JsonArray a = new JsonArray();
			for (JsonElement e : J.arr(q, "aoItem")) {
				Station st = e.isJsonObject() ? data.resolve(J.str(e.getAsJsonObject(), "sName")) : null;
				a.add(st == null ? JsonNull.INSTANCE : placeExt(st));
			}
			return a;
		}
		case "SearchStationsInCircle": {
			double lat = J.d(q, "dCoorX", 0), lon = J.d(q, "dCoorY", 0);
			int r0 = J.i(q, "iCircleRadius0", 2000), r1 = Math.max(r0, J.i(q, "iCircleRadius1", r0));
			int min = J.i(q, "iCircleMinCount", 1), max = J.i(q, "iCircleMaxCount", 20);
			List<Station> near = near(lat, lon, r0, max, J.str(q, "sService"));
			if (near.size() < min) near = near(lat, lon, r1, max, J.str(q, "sService"));
			JsonArray a = new JsonArray();
			for (Station st : near) a.add(station1(st));
			return a;
		}
		case "SearchGlobalListItemInfoSideBuyInCircle": {
			JsonArray a = new JsonArray();
			for (Station st : near(J.d(q, "dCoorX", 0), J.d(q, "dCoorY", 0), J.i(q, "iCircleRadius", 5000), J.i(q, "iMaxCount", 10), "")) a.add(placeExt(st));
			return a;
		}
		case "SearchStationsInRegion": {
			JsonArray a = new JsonArray();
			int max = J.i(q, "iMaxCount", 1000);
			String service = J.str(q, "sService");
			for (Station st : data.stations) if (st.region.equals(J.str(q, "sRegion")) && (service.isEmpty() || st.services.contains(service)) && a.size() < max) a.add(station1(st));
			return a;
		}
		case "GetRegionsAndServices": {
			Set<String> regions = new LinkedHashSet<>(), services = new java.util.TreeSet<>();
			for (Station st : data.stations) { regions.add(st.region); services.addAll(st.services); }
			return J.o("asRegions", new ArrayList<>(regions), "asServices", new ArrayList<>(services));
		}
		case "GetStationInfo": {
			Station st = data.stationByKey.get(J.l(q, "iStationKey", 0));
			return st == null ? JsonNull.INSTANCE : stationInfo(st);
		}
		case "GetStationTableInfo1": return stationTable(q);
		case "GetIdsStationTableInfo": return idsTable(q);

		// ---- journeys
		case "SearchConnectionInfo1": return searchConnections(q);
		case "GetConnectionsPage": return connectionsPage(q);
		case "GetConnectionsPrice": {
			Search sr = search(J.i(q, "iHandle", 0));
			JsonArray a = new JsonArray();
			for (JsonElement e : J.arr(q, "aiConnID")) a.add(priceOffer(journey(sr, e.getAsInt()), J.obj(q, "oPriceRequest")));
			return a;
		}
		case "GetConnection": {
			int h = J.i(q, "iHandle", 0), id = J.i(q, "iConnID", 0);
			return connection(journey(search(h), id), id, true, J.obj(q, "oPriceRequest"));
		}
		case "MapConnectionAuxDesc": {
			Journey j = journeyFromDesc(J.str(q, "sDesc"));
			int h = store(Collections.singletonList(j), wasInfo(j));
			return J.o("iHandle", h, "oConnInfo", connection(j, 0, true, J.obj(q, "oPriceRequest")));
		}
		case "EditConnection": return editConnection(q);

		// ---- trains
		case "SearchTrainInfo": return searchTrains(q);
		case "GetTrainDataInfo1": {
			Train t = train(J.i(q, "iTrain", -1));
			LocalDateTime d = J.readDate(q, "dtDate");
			LocalDate day = d != null ? d.toLocalDate() : LocalDate.now();
			return trainDetail(t, day, t.indexOf(J.l(q, "iStationKey", 0)), 0, null, 0, 0);
		}
		case "GetTrainDataInfo2": {
			int h = J.i(q, "iHandle", 0), id = J.i(q, "iConnID", 0), idx = J.i(q, "iConnTrain", 0);
			Journey j = journey(search(h), id);
			if (idx < 0 || idx >= j.legs.size()) throw new Fault(ERR_TRIP_NOT_FOUND, "Train not found.");
			Leg l = j.legs.get(idx);
			JsonObject d = trainDetail(l.t, l.day, l.from, l.to, j, h, id);
			d.addProperty("iConnTrain", idx);
			return d;
		}
		case "GetTrainDataInfo3": return trainFromDesc(J.str(q, "sTrainID"));
		case "MapTrainDataInfoAuxDesc": return trainFromDesc(J.str(q, "sDesc"));

		// ---- train compositions and seat maps (Coaches.java, coaches.txt)
		case "GetTrainSchema": return coaches.trainSchema(journey(search(J.i(q, "iHandle", 0)), J.i(q, "iConnID", 0)), J.i(q, "iConnTrain", 0));
		case "GetTrainSchemaAuxDesc": {
			Journey j = journeyFromDesc(J.str(q, "sDesc"));
			return J.o("iHandle", store(Collections.singletonList(j), wasInfo(j)), "iConnID", 0, "oTrainSchema", coaches.trainSchema(j, 0));
		}
		case "GetCoachSchema": {
			Journey j = journey(search(J.i(q, "iHandle", 0)), J.i(q, "iConnID", 0));
			int idx = J.i(q, "iConnTrain", 0);
			if (idx < 0 || idx >= j.legs.size()) throw new Fault(ERR_TRIP_NOT_FOUND, "Train not found.");
			return coaches.coachSchema(j.legs.get(idx), J.str(q, "sCoachId"), coaches.taken(j.legs.get(idx), null));
		}
		case "GetTrainSchemaSellOptions": return coaches.sellOptions(journey(search(J.i(q, "iHandle", 0)), J.i(q, "iConnID", 0)), J.arr(q, "aoSelectedPlaces"));
		case "GetReservationSchemaImage": return J.v(coaches.image(J.str(q, "sImg"), J.b(q, "bIsPreview"))); // the seat maps' and the basket's coach pictures

		// ---- basket and pricing
		case "GetPassengerData": return passengerData();
		case "CheckPassengers": checkPassengers(J.arr(q, "aoPassenger")); return JsonNull.INSTANCE;
		case "InitTckSession": return initTckSession(s, q);
		case "SetTckSession": return setTckSession(s, q);
		case "RepeatTckSession": return repeatTckSession(s, q);
		case "GetTckPriceOffers": return offers(basket(s));
		case "GetTckPriceData": return priceData(basket(s));
		case "RemoveTckReservations": return places.remove(basket(s));
		case "GetTckDocConditions": {
			Basket b = basket(s);
			return J.a(J.o("sItemTitle", ticketTitle(b), "sItemValidity", validity(b), "asDocumentConditions",
					J.v(data.conditions.getOrDefault(b.docType, Collections.emptyList())), "iPriceHal", total(b), "sMoreInfoUrl", ""));
		}
		case "GetTckPlaceReservations":
		case "TryTckReservePlace":
		case "SetTckPlaceReservations":
		case "GetTckTrainReservationSchema":
		case "GetTckCoachReservationSchema": return places.call(method, basket(s), q);
		case "GetTckBikes":
		case "GetTckBikesPrice":
		case "SetTckBikes":
		case "GetDogs":
		case "GetDogsPrice":
		case "SetTckDogs":
		case "GetLuggage":
		case "GetLuggagePrice":
		case "SetTckLuggage":
		case "GetTckCatering":
		case "SetTckCatering":
		case "GetInsurance":
		case "GetInsurancePrice":
		case "SetTckInsurance":
		case "GetTckParkingVoucher":
		case "SetTckParkingVoucher":
		case "GetTckCdBike":
		case "SetTckCdBike":
		case "RemoveTckAdditionalService": return extras.call(method, basket(s), q);
		case "GetTckIdentity":
		case "GetCurrentIdentity": return identity(s, basket(s));
		case "UseDiscountCode": return discounts.use(this, s, J.str(q, "sCode"));
		case "GetIncardHolder1": return cardHolder(J.str(q, "sCardNum"), J.readDate(q, "dtDOB"));

		// ---- payment: this server takes no money
		case "PaymentCommonStart":
		case "PaymentCommonInit":
		case "PaymentCommonProcess":
		case "PaymentCommonFinish":
		case "AddNaKlikCard":
		case "SelectNaKlikCard":
		case "EditNaKlikCard":
		case "DeleteNaKlikCard":
			throw new Fault(ERR_GENERAL, "Payment refused: the stand-in server takes no payments, nothing was charged.");
		case "CreateTicketsForTransCodes":
		case "GetSoldRechargeRecord":
		case "GetSoldIKRecord":
		case "GetTicketConditions":
		case "GetGoogleWalletPasses":
			throw new Fault(ERR_GENERAL, "Ticket not found.");

		// ---- tickets
		case "GetTickets": return ticketStore.sync(s, q);
		case "ActivateVlakPlus": return ticketStore.activateVlakPlus(s, q);
		case "CheckSharedTicketState": return J.o("iFlags", ticketStore.baseShared(s).size() > 0 ? 1 : 0);
		case "GetBaseSharedTickets": return J.o("aoBaseTickets", ticketStore.baseShared(s));

		// ---- discount card products: a product of the card's setup goes on to the (refused) payment
		case "BuyIKProduct": return shop.cardProducts.buy(this, s, q);
		case "ActivateTenDaysCT": return Commuter.activateTenDays(this, s, q);
		case "PairIK": // a plastic card of the card register (fares.txt "incard") linked to the signed-in account
			if (s.account == null) throw new Fault(ERR_GENERAL, "You are not signed in.");
			return pairCard.apply(s.account, q);
		case "PairDuplicateIK":
			throw new Fault(ERR_GENERAL, "Not available on the stand-in server.");

		// ---- notification watches
		case "RegisterForNotifications": // the push token with the mask and advances its pushes follow
			pushRegistrations.remove(J.str(q, "sExpiredTokenToRemove"));
			pushRegistrations.put(J.str(q, "sToken"), J.o("sOwner", s.owner(), "iNotificationMask", J.i(q, "iNotificationMask", 0), "iInitialAdvance", J.i(q, "iInitialAdvance", 0),
					"iDelayLimit", J.i(q, "iDelayLimit", 0), "iChangeAdvance", J.i(q, "iChangeAdvance", 0), "iGetOffAdvance", J.i(q, "iGetOffAdvance", 0)));
			return JsonNull.INSTANCE;
		case "RegisterConnection": return watch(s, q, false, false);
		case "RegisterTrain": return watch(s, q, true, false);
		case "RegisterRegularConnection": return watch(s, q, false, true);
		case "RegisterRegularTrain": return watch(s, q, true, true);
		case "DeregisterConnection":
		case "DeregisterTrain": {
			Map<String, Watch> w = watches.get(s.owner());
			if (w != null) w.remove(J.str(q, "sDesc"));
			return JsonNull.INSTANCE;
		}
		case "GetNotificationList": return notificationList(s);

		// ---- others
		case "GetExclusionDetailInfo":
		case "GetExceptionDetailInfo": throw new Fault(ERR_GENERAL, "No restriction is known.");
		case "GetCustomerSatisfactionQuestions": return surveyQuestions(ticketOf(s, q)); // the survey of a ticket sold to this account
		case "SetCustomerSatisfactionAnswers": {
			JsonObject t = ticketOf(s, q);
			JsonArray answers = J.arr(q, "aoAnswer");
			Set<Integer> answered = new java.util.HashSet<>();
			for (JsonElement e : answers) answered.add(J.i(e.getAsJsonObject(), "iId", -1));
			for (JsonElement e : surveyQuestions(t))
				if (J.b(e.getAsJsonObject(), "bRequired") && !answered.contains(J.i(e.getAsJsonObject(), "iId", 0))) throw new Fault(ERR_GENERAL, "Answer the required questions.");
			surveyAnswers.put(J.str(t, "sTransCode"), answers);
			return JsonNull.INSTANCE;
		}
		case "GetMobileAppInfo": { // the app's current version and the notices of alerts.txt
			JsonArray alerts = new JsonArray();
			for (String[] a : data.alerts)
				alerts.add(J.o("iId", Integer.parseInt(a[0]), "iType", Integer.parseInt(a[1]), "dtCreated", J.date(LocalDate.now()), "sTitle", a[2], "sText", a[3], "sLink", a.length > 4 ? a[4] : ""));
			// the survey opt-in may be offered at any time of day, twice a year
			return J.o("iCurrentVersionCode", data.appVersion, "aoAlerts", alerts,
					"oSettingsNotificationTrigger", J.o("iEveryMinutes", 60 * 24 * 183, "iDayMinutesFrom", 0, "iDayMinutesTo", 24 * 60));
		}
		default:
			throw new Fault(ERR_GENERAL, method + " is not available on the stand-in server.");
		}
	}

	// ------------------------------------------------------------------ sessions and accounts

	/** The session a call names in "sSessionID" (IpwsCommon$IpwsParamSession.KEY_SESSION_ID); error 1 when it is missing or unknown. */
	Session session(JsonObject q) {
		Session s = sessions.get(J.str(q, "sSessionID"));
		if (s == null) throw new Fault(ERR_SESSION, "The session has expired.");
		return s;
	}

	private String newId() {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private JsonElement createSession(JsonObject q) {
		Session s = new Session(newId());
		String[] desc = J.str(q, "sUserDesc").split("\\|");
		if (desc.length > 3) s.device = desc[3];
		if (desc.length > 4) s.installId = desc[4];
		sessions.put(s.id, s);
		String user = J.str(q, "sUser");
		int err = 0;
		String errText = "";
		JsonObject login = new JsonObject();
		if (!user.isEmpty()) {
			Account a = accounts.get(user.toLowerCase());
			if (a != null && a.password.equals(J.str(q, "sPwd"))) {
				s.account = a.email;
				login = loginInfo(a);
			} else {
				err = 1;
				errText = "Wrong e-mail or password.";
			}
		}
		return J.o("sSessionID", s.id, "bTest", true, "oLoginInfo", login, "iLoginErr", err, "sLoginErr", errText);
	}

	private JsonElement login(Session s, JsonObject q, boolean detail) {
		Account a = accounts.get(J.str(q, "sUser").toLowerCase());
		if (a == null || !a.password.equals(J.str(q, "sPwd"))) throw new Fault(ERR_GENERAL, "Wrong e-mail or password.");
		s.account = a.email;
		return detail ? accountDetail(a) : loginInfo(a);
	}

	private static JsonObject loginInfo(Account a) {
		return J.o("sFirstName", a.firstName, "sSurname", a.surname, "sAvatarUrl", "", "sTitleBefore", "", "sTitleAfter", "", "sEmail", a.email, "sPhone", "");
	}

	/** The account's loyalty cards (IpwsUserAccountIK, by e-mail): the virtual cards MapPhoneService made for it. */
	volatile java.util.function.Function<String, JsonArray> ikCards = email -> J.a();
	/** The holder ({sFullname, sName, sSurname}) of the card number if born on the day (yyyyMMdd), from MapPhone; {} if none. */
	volatile java.util.function.BiFunction<String, String, JsonObject> cardHolders = (num, birth) -> new JsonObject();
	/** PairIK for an account (e-mail, the call): links a card of the card register, from MapPhone. */
	volatile java.util.function.BiFunction<String, JsonObject, JsonObject> pairCard = (email, q) -> { throw new Fault(ERR_GENERAL, "Unknown card."); };
	/** The push registrations (RegisterForNotifications) by push token: its owner, notification mask and advances. */
	final Map<String, JsonObject> pushRegistrations = new ConcurrentHashMap<>();

	JsonObject cardHolder(String num, LocalDateTime birth) {
		return birth == null ? new JsonObject() : cardHolders.apply(num.trim(), birth.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
	}

	private JsonObject accountDetail(Account a) {
		JsonArray agreedTypes = new JsonArray(), agreedVersions = new JsonArray(), lastTypes = new JsonArray(), lastVersions = new JsonArray();
		a.agreed.forEach((type, version) -> { agreedTypes.add(type); agreedVersions.add(version); });
		StringBuilder ask = new StringBuilder(); // the agreements whose last version the account has not accepted
		for (String[] f : data.agreements) {
			lastTypes.add(Integer.parseInt(f[0]));
			lastVersions.add(Integer.parseInt(f[1]));
			if (a.agreed.getOrDefault(Integer.parseInt(f[0]), 0) < Integer.parseInt(f[1])) ask.append(ask.length() == 0 ? "" : ", ").append(f[2]);
		}
		return J.o("oLoginInfo", loginInfo(a),
				"oUserAccountDataInfo", J.o("oLoyalty", J.o("iTotalPoints", 0, "iAvailablePoints", 0),
						"oCA", J.o("lngAccountNumber", 1_000_000L + Math.floorMod(a.email.toLowerCase().hashCode(), 9_000_000), "bIsBlocked", false, "iAmount", 0, "iReclamationAmount", 0)),
				"oIKList", J.o("aoCards", ikCards.apply(a.email)),
				"oAgreementInfo", J.o("oAgreedVersions", J.o("aiTypeIds", agreedTypes, "aiVersions", agreedVersions), "oLastVersions", J.o("aiTypeIds", lastTypes, "aiVersions", lastVersions),
						"iNextCheck", 0, "sText", ask.length() == 0 ? "" : "New versions to accept: " + ask + ". Continue to read them.")); // iNextCheck 0: asked on each screen
	}

	private JsonElement register(JsonObject info) {
		String email = J.str(info, "sEmail").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fault(ERR_GENERAL, "Enter a valid e-mail address.");
		String key = email.toLowerCase();
		if (accounts.containsKey(key)) throw new Fault(ERR_GENERAL, "An account with this e-mail already exists.");
		Account a = newAccount(J.str(info, "sFirstName"), J.str(info, "sSurname"), email, newPassword());
		accounts.put(key, a);
		mail(a, "Your account was created. Your password: " + a.password);
		return JsonNull.INSTANCE;
	}

	private void resetPassword(String email) {
		Account a = accounts.get(email.trim().toLowerCase());
		if (a == null) return; // says nothing about which addresses exist
		a.password = newPassword();
		mail(a, "Your new password: " + a.password);
	}

	private String newPassword() {
		String abc = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 10; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
		return sb.toString();
	}

	private void mail(Account a, String text) {
		mailbox.put(a.email.toLowerCase(), text);
		System.out.println("[ipws] mail to " + a.email + ": " + text);
	}

	/** Makes an account directly (for tests and manual runs), as Register would with the mailed password. */
	void addAccount(String firstName, String surname, String email, String password) {
		accounts.put(email.toLowerCase(), newAccount(firstName, surname, email, password));
	}

	/** A new account: it accepted the agreements' last versions (registration asks for them), or those texts.txt "agreed" gives its e-mail. */
	private Account newAccount(String firstName, String surname, String email, String password) {
		Account a = new Account(firstName, surname, email, password);
		for (String[] f : data.agreements) a.agreed.put(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
		for (String[] f : data.agreed) {
			if (!(f[1].startsWith("*@") ? email.toLowerCase().endsWith(f[1].substring(1)) : email.equalsIgnoreCase(f[1]))) continue;
			a.agreed.clear();
			for (int i = 2; i < f.length; i++) a.agreed.put(Integer.parseInt(f[i].split(":")[0]), Integer.parseInt(f[i].split(":")[1]));
		}
		return a;
	}

	// ------------------------------------------------------------------ stations

	static JsonObject placeExt(Station st) {
		return J.o("oItem", J.o("iListID", 3, "sName", st.name), "sCountry", "", "sRegion", st.region, "bNeedsRegion", false, "iTariffZone", st.zone);
	}

	private static JsonObject station1(Station st) {
		return J.o("iKey", st.key, "sName", st.name, "dCoorX", st.lat, "dCoorY", st.lon);
	}

	/** The stations within radius metres, nearest first; with a service given, only those that offer it. */
	private List<Station> near(double lat, double lon, int radius, int max, String service) {
		List<Station> res = new ArrayList<>();
		for (Station st : data.stations) if (Data.distance(lat, lon, st.lat, st.lon) <= radius && (service.isEmpty() || st.services.contains(service))) res.add(st);
		res.sort((a, b) -> Double.compare(Data.distance(lat, lon, a.lat, a.lon), Data.distance(lat, lon, b.lat, b.lon)));
		return max > 0 && res.size() > max ? res.subList(0, max) : res;
	}

	private JsonObject stationInfo(Station st) {
		Set<String> lines = new LinkedHashSet<>();
		for (Train t : data.trains) if (t.indexOf(st.key) >= 0) lines.add(t.first().st.name + " – " + t.last().st.name);
		JsonObject o = station1(st);
		o.addProperty("iFlags", 0);
		o.addProperty("sRegion", st.region);
		o.addProperty("sCheckin", "");
		o.add("asTrace", J.v(new ArrayList<>(lines)));
		List<String> systems = idsSystems(st);
		o.add("asIDS", J.v(systems));
		JsonArray services = new JsonArray(), tables = new JsonArray();
		for (String s : st.services) services.add(J.o("sLogo", "", "sName", s, "sDescription", "", "aoInfo", J.a()));
		for (String s : systems) tables.add(st.name + " (" + s + ")");
		o.add("aoService", services);
		o.add("aoAccessibility", J.a());
		o.add("asIdsTables", tables);
		o.addProperty("sIdsTablesError", "");
		o.addProperty("sMapUrl", "");
		return o;
	}

	private JsonObject stationTable(JsonObject q) {
		Station st = data.stationByKey.get(J.l(q, "iStationKey", 0));
		if (st == null) throw new Fault(ERR_GENERAL, "Station not found.");
		boolean dep = J.b(q, "bIsDep");
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		LocalDateTime from = J.b(q, "bLast24Hours") ? now.minusHours(24) : now;
		LocalDateTime until = now.plusHours(24);
		int max = J.b(q, "bNext24Hours") || J.b(q, "bLast24Hours") ? 0 : J.i(q, "iMaxCountDefault", 20);
		JsonArray a = new JsonArray();
		for (Router.Call c : router.board(st, dep, from, until, max)) a.add(tableTrain(c, st, dep));
		return J.o("sCombID", Data.COMB_ID, "bIsDep", dep, "aoTrains", a);
	}

	/** A board row (IpwsTableTrain): a train's call at the station; a train of a regional integrated system carries its line. */
	private JsonObject tableTrain(Router.Call c, Station st, boolean dep) {
		Train t = c.t;
		LocalDateTime tm = c.time(dep);
		JsonObject o = trainInfo(t, c.day, st.key, tm);
		o.addProperty("sOwnerAbbr", "LOC");
		o.addProperty("dtDateTime", J.date(tm));
		o.add("aoTrainPos", positions(t, c.day));
		o.addProperty("sDestination", dep ? t.last().st.name : t.first().st.name);
		List<String> dir = new ArrayList<>();
		if (dep) for (int i = c.idx + 1; i < t.stops.size() - 1 && dir.size() < 3; i++) dir.add(t.stops.get(i).st.name);
		else for (int i = c.idx - 1; i > 0 && dir.size() < 3; i--) dir.add(t.stops.get(i).st.name);
		o.add("asDirection", J.v(dir));
		o.addProperty("sStand", "");
		o.addProperty("sTrack", t.stops.get(c.idx).track);
		o.addProperty("sIDSLine", data.ids.containsKey(t) ? data.ids.get(t)[1] : "");
		o.addProperty("iTableTrainInfo", 0);
		o.addProperty("bInfoInDirection", false);
		return o;
	}

	/** The regional integrated systems (timetable.txt "ids") whose trains call at the station: its IDS boards, in this order. */
	private List<String> idsSystems(Station st) {
		Set<String> systems = new LinkedHashSet<>();
		for (Map.Entry<Train, String[]> e : data.ids.entrySet()) if (e.getKey().indexOf(st.key) >= 0) systems.add(e.getValue()[0]);
		return new ArrayList<>(systems);
	}

	/** GetIdsStationTableInfo: the next departures at the station of the trains of its iIdsTableIndex-th integrated system, the stand their track. */
	private JsonObject idsTable(JsonObject q) {
		Station st = data.stationByKey.get(J.l(q, "iStationKey", 0));
		List<String> systems = st == null ? Collections.emptyList() : idsSystems(st);
		int idx = J.i(q, "iIdsTableIndex", 0);
		if (idx < 0 || idx >= systems.size()) return J.o("aoIdsTableItems", J.a(), "sIdsTableError", "No regional departures are known for this stop.");
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		JsonArray a = new JsonArray();
		for (Router.Call c : router.board(st, true, now, now.plusHours(24), 0)) {
			if (a.size() == 20 || !data.ids.containsKey(c.t) || !data.ids.get(c.t)[0].equals(systems.get(idx))) continue;
			JsonObject o = tableTrain(c, st, true);
			o.addProperty("sStand", o.get("sTrack").getAsString());
			a.add(o);
		}
		return J.o("aoIdsTableItems", a, "sIdsTableError", "");
	}

	// ------------------------------------------------------------------ trains

	private Train train(int index) {
		if (index < 0 || index >= data.trains.size()) throw new Fault(ERR_TRIP_NOT_FOUND, "Train not found.");
		return data.trains.get(index);
	}

	static JsonObject transport() { return J.o("iTrCat", 1, "iTrSubCat", 0, "iType", 1); }

	/** IpwsTrainInfo: the train with a reference station and time. */
	private static JsonObject trainInfo(Train t, LocalDate day, long refKey, LocalDateTime refTime) {
		return J.o("iTTIndex", 0, "iTrain", t.index, "sNum1", t.num, "sNum2", t.name, "sType", t.type, "oTransportDetail", transport(),
				"iRefStKey", refKey, "dtRefTime", J.date(refTime), "sTrace", "");
	}

	private static JsonArray positions(Train t, LocalDate day) {
		Object[] p = Router.position(t, day, LocalDateTime.now());
		if (p == null) return J.a();
		return J.a(J.o("sNum1", t.num, "sNum2", t.name, "sType", t.type, "sDestination", t.last().st.name, "sPosition", p[0],
				"sActualArr", "", "sActualDep", "", "iDelay", 0, "sDelay", "", "bDelayAnticipated", false, "bDiversion", false,
				"iNextStation", p[1], "bNotDispatched", false));
	}

	private JsonObject trainDetail(Train t, LocalDate day, int in, int change, Journey j, int handle, int id) {
		Stop ref = in >= 0 ? t.stops.get(in) : t.first();
		JsonObject o = trainInfo(t, day, ref.st.key, Router.at(day, ref.time()));
		o.addProperty("sNum3", "");
		o.addProperty("sNumIds", "");
		o.addProperty("sCombID", Data.COMB_ID);
		o.addProperty("iHandle", handle);
		o.addProperty("iID", id);
		o.addProperty("iConnTrain", 0);
		o.addProperty("iInStation", in);
		o.addProperty("iChangeStation", change);
		JsonArray route = new JsonArray();
		for (Stop s : t.stops) {
			route.add(J.o("iKey", s.st.key, "bStationInfo", true, "sStationName", s.st.name,
					"dtArrTime", s.arr < 0 ? null : J.date(Router.at(day, s.arr)), "dtDepTime", s.dep < 0 ? null : J.date(Router.at(day, s.dep)),
					"sFixedCodes", "", "sStand", s.track, "sSmsTicketCityId", "", "iFlags", s.dep >= 0 && coaches.has(t) ? 0x40 : 0)); // 0x40: its composition is known
		}
		o.add("aoRoute", route);
		JsonArray conn = new JsonArray();
		if (j != null) for (Leg l : j.legs) conn.add(legJson(j, l, true));
		o.add("aoConnTrains", conn);
		o.add("aoNxTrain", J.a());
		o.add("aoTrainPos", positions(t, day));
		o.addProperty("sOrdering", coaches.ordering(t)); // the composition (coaches.txt), the same from every stop
		o.addProperty("iOrderingStationIndex", Math.max(0, in));
		o.add("aoFixedCode", J.a());
		o.add("asRemarks", J.a());
		o.add("aoExceptionExclusion", restrictions(t, 0, t.stops.size() - 1));
		// 0x10: the train has seat maps (coaches.txt), so the app offers its free seats
		o.addProperty("iFlags", coaches.has(t) ? 0x10 : 0);
		return o;
	}

	/** The stand-in's own address (http://127.0.0.1:PORT) for the pages it serves; set when the server starts. */
	volatile String baseUrl = "";

	/** The restrictions (restrictions.txt) of train t that touch its stops from..to, as IpwsExceptionExclusionData. */
	private JsonArray restrictions(Train t, int from, int to) {
		JsonArray a = new JsonArray();
		for (Data.Restriction r : data.restrictions) {
			if (!r.trainNum.equals(t.num)) continue;
			int first = t.indexOf(r.firstKey), last = t.indexOf(r.lastKey);
			if (last < from || first > to) continue;
			a.add(J.o("bException", r.exception, "sSection", t.stops.get(first).st.name + " – " + t.stops.get(last).st.name,
					"bBeforeConnection", false, "dtUpdated", r.updated == null ? null : J.date(r.updated),
					"iFirstStation", first, "iLastStation", last, "sDetailUrl", baseUrl + "/restrictions/" + r.id, "iType", r.type));
		}
		return a;
	}

	/** The detail page of restriction id (its sDetailUrl): the train, the section and its stops with their times; null when unknown. */
	String restrictionPage(int id) {
		for (Data.Restriction r : data.restrictions) {
			if (r.id != id) continue;
			Train t = data.trainByNum(r.trainNum);
			int first = t.indexOf(r.firstKey), last = t.indexOf(r.lastKey);
			StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
					.append(html(t.type + " " + t.num)).append("</title></head><body><h1>").append(html(t.type + " " + t.num + (t.name.isEmpty() ? "" : " " + t.name)))
					.append("</h1><h2>").append(html(t.stops.get(first).st.name + " – " + t.stops.get(last).st.name)).append("</h2><p>").append(html(r.text)).append("</p><table>");
			for (int i = first; i <= last; i++) {
				Stop s = t.stops.get(i);
				b.append("<tr><td>").append(html(s.st.name)).append("</td><td>").append(s.arr < 0 ? "" : hm(s.arr))
						.append("</td><td>").append(s.dep < 0 ? "" : hm(s.dep)).append("</td></tr>");
			}
			b.append("</table>");
			if (r.updated != null) b.append("<p>").append(html(r.updated.toString().replace('T', ' '))).append("</p>");
			return b.append("</body></html>").toString();
		}
		return null;
	}

	private static String hm(int min) { return String.format("%d:%02d", min / 60, min % 60); }

	private static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	private JsonObject searchTrains(JsonObject q) {
		String mask = J.str(q, "sMask").trim();
		String digits = mask.replaceAll("[^0-9]", "");
		String letters = Data.normalize(mask.replaceAll("[0-9]", ""));
		LocalDateTime d = J.readDate(q, "dtDate");
		LocalDate day = d != null ? d.toLocalDate() : LocalDate.now();
		int max = J.i(q, "iMaxCount", 10);
		JsonArray a = new JsonArray();
		if (!digits.isEmpty()) {
			for (Train t : data.trains) {
				if (!t.num.startsWith(digits)) continue;
				if (!letters.isEmpty() && !Data.normalize(t.type).startsWith(letters) && !Data.normalize(t.name).startsWith(letters)) continue;
				if (max > 0 && a.size() >= max) break;
				a.add(trainInfo(t, day, t.first().st.key, Router.at(day, t.first().dep)));
			}
		}
		return J.o("sCombID", Data.COMB_ID, "aoTrain", a);
	}

	/** A train id string (CmnCommon$TrainIdBase.generateIpwsTrainId): ~cat|sub|0|lastDay|number|dateOle|key1|mins1|key2|mins2 */
	private static final class TrainRef {
		Train t; LocalDate day; int from = -1, to = -1;
	}

	private TrainRef parseTrainId(String id) {
		String[] f = id.startsWith("~") ? id.substring(1).split("\\|") : id.split("\\|");
		if (f.length < 10) throw new Fault(ERR_TRIP_NOT_FOUND, "Train not found.");
		try {
			String num = f[4];
			LocalDate date = LocalDate.of(1899, 12, 30).plusDays(Integer.parseInt(f[5]) + 2);
			long key1 = Long.parseLong(f[6]), key2 = Long.parseLong(f[8]);
			int mins1 = Integer.parseInt(f[7]), mins2 = Integer.parseInt(f[9]);
			for (Train t : data.trains) {
				if (!t.num.equals(num)) continue;
				TrainRef r = new TrainRef();
				r.t = t;
				r.from = key1 != 0 ? t.indexOf(key1) : -1;
				r.to = key2 != 0 ? t.indexOf(key2) : -1;
				if ((key1 != 0 && r.from < 0) || (key2 != 0 && r.to < 0)) continue;
				if (key1 != 0 && mins1 >= 0) r.day = Router.serviceDay(t, date, key1, mins1);
				else if (key2 != 0 && mins2 >= 0) r.day = Router.serviceDay(t, mins2 >= 1440 ? date.plusDays(1) : date, key2, mins2 % 1440);
				else r.day = date;
				return r;
			}
		} catch (RuntimeException e) {
			// falls through to not found
		}
		throw new Fault(ERR_TRIP_NOT_FOUND, "Train not found.");
	}

	private JsonObject trainFromDesc(String desc) {
		TrainRef r = parseTrainId(desc);
		return trainDetail(r.t, r.day, r.from >= 0 ? r.from : r.to, r.from >= 0 && r.to > r.from ? r.to : 0, null, 0, 0);
	}

	static String trainId(Leg l) {
		LocalDate d = l.day;
		int ole = (int) (d.toEpochDay() - LocalDate.of(1899, 12, 30).toEpochDay()) - 2;
		return "~1|0|0|0|" + l.t.num + "|" + ole + "|" + l.fromStop().st.key + "|" + l.fromStop().dep + "|" + l.toStop().st.key + "|" + l.toStop().arr;
	}

	static String connectionId(Journey j) {
		StringBuilder sb = new StringBuilder();
		for (Leg l : j.legs) sb.append(trainId(l));
		return sb.toString();
	}

	private Journey journeyFromDesc(String desc) {
		List<Leg> legs = new ArrayList<>();
		for (String part : desc.split("(?=~)")) {
			if (part.isEmpty()) continue;
			TrainRef r = parseTrainId(part);
			if (r.from < 0 || r.to <= r.from) throw new Fault(ERR_TRIP_NOT_FOUND, "Connection not found.");
			legs.add(new Leg(r.t, r.day, r.from, r.to));
		}
		if (legs.isEmpty()) throw new Fault(ERR_TRIP_NOT_FOUND, "Connection not found.");
		return new Journey(legs);
	}

	// ------------------------------------------------------------------ journeys

	private Station place(JsonObject p) {
		Station st = p == null ? null : data.resolve(J.str(p, "sName"));
		if (st == null) throw new Fault(ERR_GENERAL, "Place not found: " + (p == null ? "" : J.str(p, "sName")));
		return st;
	}

	private List<Station> places(JsonArray a) {
		List<Station> res = new ArrayList<>();
		for (JsonElement e : a) if (e.isJsonObject()) res.add(place(e.getAsJsonObject()));
		return res;
	}

	private int store(List<Journey> list, JsonObject was) {
		int h = nextHandle.incrementAndGet();
		searches.put(h, new Search(list, was));
		return h;
	}

	private Search search(int handle) {
		Search s = searches.get(handle);
		if (s == null) throw new Fault(ERR_HANDLE_EXPIRED, "The search has expired, search again.");
		return s;
	}

	private static Journey journey(Search s, int id) {
		if (id < 0 || id >= s.list.size()) throw new Fault(ERR_TRIP_NOT_FOUND, "Connection not found.");
		return s.list.get(id);
	}

	private static JsonObject wasInfo(Journey j) {
		return J.o("sDesc", connectionId(j));
	}

	/** The journeys of a search, in departure order, cut to the optional bounds. */
	private List<Journey> findAll(JsonObject q, Station from, Station to, LocalDate day) {
		JsonObject parms = J.obj(q, "oConnParms");
		int maxChange = Math.min(1, J.i(parms, "iMaxChange", 1));
		int minTime = Math.max(J.i(parms, "iMinTime", 2), 0);
		List<Journey> all = router.search(from, to, day, maxChange, minTime, places(J.arr(q, "aoVia")), places(J.arr(q, "aoChange")));
		LocalDateTime lower = J.readDate(q, "dtFromDepartLowerBound"), upper = J.readDate(q, "dtFromDepartUpperBound"), arrUpper = J.readDate(q, "dtToArriveUpperBound");
		List<Journey> res = new ArrayList<>();
		for (Journey j : all) {
			if (lower != null && j.dep().isBefore(lower)) continue;
			if (upper != null && j.dep().isAfter(upper)) continue;
			if (arrUpper != null && j.arr().isAfter(arrUpper)) continue;
			res.add(j);
		}
		return res;
	}

	private JsonObject searchConnections(JsonObject q) {
		Station from = place(J.obj(q, "oFrom")), to = place(J.obj(q, "oTo"));
		LocalDateTime when = J.readDate(q, "dtDateTime");
		if (when == null) when = LocalDateTime.now();
		boolean isDep = !q.has("bIsDep") || J.b(q, "bIsDep");
		int max = Math.max(1, J.i(q, "iMaxCount", 8));
		List<Journey> all = findAll(q, from, to, when.toLocalDate());
		if (all.isEmpty()) throw new Fault(ERR_TRIP_NOT_FOUND, "No connection found.");
		int lo, hi;
		if (isDep) {
			lo = 0;
			while (lo < all.size() && all.get(lo).dep().isBefore(when)) lo++;
			if (lo == all.size()) lo = Math.max(0, all.size() - max);
			hi = Math.min(all.size(), lo + max);
		} else {
			hi = 0;
			for (int i = 0; i < all.size(); i++) if (!all.get(i).arr().isAfter(when)) hi = i + 1;
			if (hi == 0) hi = Math.min(all.size(), max);
			lo = Math.max(0, hi - max);
		}
		JsonObject was = J.o("sFrom", "#" + from.key, "sTo", "#" + to.key, "dtDateTime", J.date(when));
		int h = store(all, was);
		JsonArray conns = new JsonArray();
		for (int i = lo; i < hi; i++) conns.add(connection(all.get(i), i, false, null));
		return J.o("iResult", 0, "iHandle", h, "oConnInfo", J.o("bAllowPrev", lo > 0, "bAllowNext", hi < all.size(), "aoConnections", conns), "oWasInfo", was);
	}

	private JsonObject connectionsPage(JsonObject q) {
		Search s = search(J.i(q, "iHandle", 0));
		int id = J.i(q, "iConnID", 0), max = Math.max(1, J.i(q, "iMaxCount", 8));
		int lo, hi;
		if (J.b(q, "bPrevConn")) { hi = Math.max(0, Math.min(id, s.list.size())); lo = Math.max(0, hi - max); }
		else { lo = Math.max(0, Math.min(id + 1, s.list.size())); hi = Math.min(s.list.size(), lo + max); }
		JsonArray conns = new JsonArray();
		for (int i = lo; i < hi; i++) conns.add(connection(s.list.get(i), i, false, null));
		return J.o("bAllowPrev", lo > 0, "bAllowNext", hi < s.list.size(), "aoConnections", conns);
	}

	private JsonObject editConnection(JsonObject q) {
		Journey cur = journeyFromDesc(J.str(q, "sDesc"));
		int idx = J.i(q, "iTrainIndex", 0);
		boolean next = J.b(q, "bNext");
		Station from = cur.legs.get(0).fromStop().st, to = cur.legs.get(cur.legs.size() - 1).toStop().st;
		List<Journey> all = findAll(q, from, to, cur.dep().toLocalDate());
		Journey pick = null;
		Leg curLeg = cur.legs.get(Math.max(0, Math.min(idx, cur.legs.size() - 1)));
		for (int i = 0; i < all.size(); i++) {
			Journey j = next ? all.get(i) : all.get(all.size() - 1 - i);
			Leg l = j.legs.get(Math.min(idx, j.legs.size() - 1));
			if (next ? l.dep().isAfter(curLeg.dep()) && !j.dep().isBefore(cur.dep()) : l.dep().isBefore(curLeg.dep()) && !j.dep().isAfter(cur.dep())) { pick = j; break; }
		}
		if (pick == null) throw new Fault(ERR_TRIP_NOT_FOUND, "No other connection found.");
		int h = store(Collections.singletonList(pick), wasInfo(pick));
		return J.o("iHandle", h, "oConnInfo", connection(pick, 0, true, J.obj(q, "oPriceRequest")));
	}

	/** A leg of a journey (IpwsConnectionTrainInfo); iLinkDist: the minutes the change to it takes (0 for the first leg). */
	private JsonObject legJson(Journey j, Leg l, boolean detail) {
		Stop a = l.fromStop(), b = l.toStop();
		JsonObject o = J.o("sNum1", l.t.num, "sNum2", l.t.name, "sNum3", "", "sNumIds", "", "sType", l.t.type, "oTransportDetail", transport(),
				"iStationKey1", a.st.key, "sStationName1", a.st.name, "sFromStand", a.track, "dtDateTime1", J.date(l.dep()),
				"iStationKey2", b.st.key, "sStationName2", b.st.name, "sToStand", b.track, "dtDateTime2", J.date(l.arr()),
				"iLinkDist", l == j.legs.get(0) ? 0 : a.st.change, "sFixedCodes", "", "sFixedCodesExt", "", "iBaseFlags", 0, "sStationFixedCodes1", "", "sStationFixedCodes2", "");
		if (detail) {
			o.addProperty("iTTIndex", 0);
			o.addProperty("iTrain", l.t.index);
			o.add("aoTrainPos", positions(l.t, l.day));
			o.addProperty("iFlags", 0);
			o.addProperty("sTrace", "");
			o.addProperty("iOperationalFlags", 0);
			o.addProperty("iOccupancyLevel", 0);
		}
		return o;
	}

	private static String duration(Journey j) {
		long m = java.time.Duration.between(j.dep(), j.arr()).toMinutes();
		return m >= 60 ? (m / 60) + " h " + (m % 60) + " min" : m + " min";
	}

	/** IpwsConnectionInfo1 (list) or IpwsConnectionInfo (detail). */
	private JsonObject connection(Journey j, int id, boolean detail, JsonObject priceRequest) {
		JsonArray legs = new JsonArray();
		for (Leg l : j.legs) legs.add(legJson(j, l, detail));
		JsonObject o = J.o("iID", id, "aoTrains", legs, "sDistance", j.km() + " km", "sTimeLength", duration(j), "iFlags", 0);
		if (detail) {
			o.add("asRemarks", J.a());
			JsonArray restr = new JsonArray();
			for (Leg l : j.legs) restr.addAll(restrictions(l.t, l.from, l.to));
			o.add("aoExceptionExclusion", restr);
			if (priceRequest != null) o.add("oPriceOffer", priceOffer(j, priceRequest));
		} else {
			o.addProperty("iDelayColor", 0);
			o.addProperty("sDelay", "");
			o.addProperty("iOperationalFlags", 0);
			o.add("oPriceOffer", J.o("iFlags", 1, "sIdsWarning", "", "sIdsWarningShort", ""));
			o.addProperty("iOccupancyLevel", 0);
		}
		return o;
	}

	// ------------------------------------------------------------------ pricing

	/** The fare in hundredths for one passenger entry (already multiplied by its count); -1 when the entry is invalid. */
	int fare(int km, JsonObject cls, JsonObject passenger) {
		JsonObject p = J.obj(passenger, "oPassenger");
		PassengerType type = data.passengers.get(J.i(p, "iPassengerId", 5));
		if (type == null) return -1;
		int age = J.i(passenger, "iAge", -1);
		if (age >= 0 && (age < type.ageFrom || age > type.ageTo)) return -1;
		int percent = type.percent;
		for (JsonElement c : J.arr(p, "aiCardIds")) {
			Card card = data.cards.get(c.getAsInt());
			if (card == null || !type.cards.contains(card.id)) return -1;
			percent = Math.min(percent, type.percent * card.percent / 100);
		}
		int classPercent = J.b(cls, "bBusiness") ? data.businessPercent : J.i(cls, "iClass", 2) == 1 ? data.class1Percent : 100;
		long crowns = Math.round(data.bandFare(km) * (double) classPercent / 100 * percent / 100);
		return (int) (crowns * 100 * Math.max(1, J.i(passenger, "iCount", 1)));
	}

	/** A passenger entry of a type whose fare needs the age (fares.txt "needage"), sent without one. */
	boolean ageMissing(JsonObject passenger) {
		PassengerType type = data.passengers.get(J.i(J.obj(passenger, "oPassenger"), "iPassengerId", 5));
		return type != null && type.needsAge && J.i(passenger, "iAge", -1) < 0;
	}

	private static JsonArray defaultPassengers() {
		return J.a(J.o("oPassenger", J.o("iPassengerId", 5, "aiCardIds", J.a()), "iCount", 1, "iAge", -1));
	}

	private JsonObject priceOffer(Journey j, JsonObject req) {
		JsonArray ps = req == null || J.arr(req, "aoPassengers").size() == 0 ? defaultPassengers() : J.arr(req, "aoPassengers");
		JsonObject cls = J.obj(req, "oClass");
		int total = 0;
		JsonArray wrong = new JsonArray();
		for (int i = 0; i < ps.size(); i++) {
			int f = fare(j.km(), cls, ps.get(i).getAsJsonObject());
			if (f < 0 || ageMissing(ps.get(i).getAsJsonObject())) wrong.add(i); else total += f;
		}
		JsonObject o = J.o("iPrice", total, "iFlags", 1, "sIdsWarning", "", "sIdsWarningShort", "", "sBottomText", "", "sBottomTextColor", "", "iVlakPlusActionId", 0);
		if (wrong.size() > 0) o.add("oAgeError", J.o("aiWrongPassengerIndexes", wrong));
		return o;
	}

	private JsonObject passengerData() {
		JsonArray ps = new JsonArray();
		for (PassengerType p : data.passengers.values())
			ps.add(J.o("iId", p.id, "sTitle", p.title, "aiCardIds", p.cards, "iAgeFrom", p.ageFrom, "iAgeTo", p.ageTo));
		JsonArray cards = new JsonArray();
		for (Card c : data.cards.values()) cards.add(J.o("iId", c.id, "sTitle", c.title));
		return J.o("sDataVersion", "stub-1", "aoPassengers", ps, "aoCountries", J.a(J.o("sName", "", "aoCards", cards)),
				"aoPredefinedPassengers", J.a(J.o("iPassengerId", 5, "aiCardIds", J.a())), "iDefaultPredefinedPassengerIndex", 0, "iMaxPassengers", data.maxPassengers);
	}

	private void checkPassengers(JsonArray ps) {
		int count = 0;
		for (int i = 0; i < ps.size(); i++) {
			JsonObject p = ps.get(i).getAsJsonObject();
			if (fare(10, null, p) < 0) {
				PassengerType type = data.passengers.get(J.i(J.obj(p, "oPassenger"), "iPassengerId", 5));
				throw new Fault(ERR_GENERAL, type == null ? "Unknown passenger type." : "Passenger " + (i + 1) + " (" + type.title + "): the age or a discount card does not fit this passenger type.");
			}
			count += Math.max(1, J.i(p, "iCount", 1));
		}
		if (count == 0) throw new Fault(ERR_GENERAL, "Add at least one passenger.");
		if (count > data.maxPassengers) throw new Fault(ERR_GENERAL, "At most " + data.maxPassengers + " passengers can travel on one ticket.");
	}

	// ------------------------------------------------------------------ basket

	private Basket basket(Session s) {
		Basket b = s.basket;
		if (b == null) throw new Fault(ERR_GENERAL, "The basket is empty, choose a connection first.");
		return b;
	}

	private Journey resolveJourney(int handle, int id, JsonObject was) {
		Search sr = searches.get(handle);
		if (sr != null && id >= 0 && id < sr.list.size()) return sr.list.get(id);
		if (was != null && !J.str(was, "sDesc").isEmpty()) return journeyFromDesc(J.str(was, "sDesc"));
		if (was != null && !J.str(was, "sFrom").isEmpty()) {
			LocalDateTime when = J.readDate(was, "dtDateTime");
			List<Journey> all = router.search(data.resolve(J.str(was, "sFrom")), data.resolve(J.str(was, "sTo")), when.toLocalDate(), 1, 2, null, null);
			if (id >= 0 && id < all.size()) return all.get(id);
		}
		if (sr == null) throw new Fault(ERR_HANDLE_EXPIRED, "The search has expired, search again.");
		throw new Fault(ERR_TRIP_NOT_FOUND, "Connection not found.");
	}

	private JsonObject initTckSession(Session s, JsonObject q) {
		Basket b = new Basket();
		b.thereHandle = J.i(q, "iConnHandleThere", 0);
		b.thereId = J.i(q, "iConnIDThere", 0);
		b.there = resolveJourney(b.thereHandle, b.thereId, J.obj(q, "oConnThereWas"));
		s.basket = b;
		return applyBasket(s, b, q, "aoPassenger");
	}

	/**
	 * RepeatTckSession: the account's ticket (oTicket) again on the day dtDate: the runs of its trains that day in a new basket,
	 * priced for its passengers and class at its fare (the stand-in's one offer) as document iDocType. No repeat data where a
	 * train of it doesn't run that day (past the timetable's last day): the app then searches the route's journeys.
	 */
	private JsonObject repeatTckSession(Session s, JsonObject q) {
		JsonObject t = ticketOf(s, q);
		JsonArray thereTrains = J.arr(t, "aoThere"), backTrains = J.arr(t, "aoBack");
		LocalDateTime day = J.readDate(q, "dtDate");
		if (day == null || thereTrains.size() == 0) return J.o("oRepeatData", null);
		long shift = java.time.temporal.ChronoUnit.DAYS.between(J.readDate(J.obj(thereTrains.get(0).getAsJsonObject(), "oFrom"), "dtTime").toLocalDate(), day.toLocalDate());
		Journey there = ticketRun(thereTrains, shift), back = backTrains.size() == 0 ? null : ticketRun(backTrains, shift);
		if (there == null || (backTrains.size() > 0 && back == null)) return J.o("oRepeatData", null);
		Basket b = new Basket();
		b.there = there;
		b.thereHandle = store(Collections.singletonList(there), wasInfo(there));
		if (back != null) { b.back = back; b.backHandle = store(Collections.singletonList(back), wasInfo(back)); }
		b.offerIndex = 0;
		s.basket = b;
		JsonObject result = applyBasket(s, b, J.o("aoPassenger", J.arr(t, "aoPassengers"), "oClass", J.obj(t, "oClass"), "iDocType", J.i(q, "iDocType", 1)), "aoPassenger");
		return J.o("oRepeatData", J.o("oResult", result, "oThere", repeatConnection(b.thereHandle, there), "oBack", back == null ? null : repeatConnection(b.backHandle, back)));
	}

	/** The runs, shift days after the ticket's, of the ticket's trains (IpwsTrainData) between its stations; null if one doesn't run then. */
	private Journey ticketRun(JsonArray trains, long shift) {
		List<Leg> legs = new ArrayList<>();
		for (JsonElement e : trains) {
			JsonObject from = J.obj(e.getAsJsonObject(), "oFrom"), to = J.obj(e.getAsJsonObject(), "oTo");
			Train t = data.trainByNum(J.str(e.getAsJsonObject(), "sTrainNum"));
			if (t == null || J.readDate(from, "dtTime") == null) return null;
			LocalDate day = J.readDate(from, "dtTime").toLocalDate().plusDays(shift); // no train runs past midnight
			int i = t.indexOf(J.l(from, "iStationKey", 0)), k = t.indexOf(J.l(to, "iStationKey", 0));
			if (i < 0 || k <= i || (data.lastDay != null && day.isAfter(data.lastDay))) return null;
			legs.add(new Leg(t, day, i, k));
		}
		return new Journey(legs);
	}

	/** IpwsRepeatConnection: the journey stored under the handle (as its only connection) and its trains. */
	private JsonObject repeatConnection(int handle, Journey j) {
		JsonArray trains = new JsonArray();
		for (Leg l : j.legs) trains.add(legJson(j, l, false));
		return J.o("iHandle", handle, "iID", 0, "aoTrains", trains);
	}

	private JsonObject setTckSession(Session s, JsonObject q) {
		return applyBasket(s, basket(s), q, "aoPassenger");
	}

	private JsonObject applyBasket(Session s, Basket b, JsonObject q, String passengersKey) {
		if (q.has(passengersKey)) {
			JsonArray ps = J.arr(q, passengersKey);
			checkPassengers(ps.size() == 0 ? defaultPassengers() : ps);
			b.passengers = ps.size() == 0 ? defaultPassengers() : ps;
		}
		if (b.passengers.size() == 0) b.passengers = defaultPassengers();
		if (J.obj(q, "oClass") != null) b.cls = J.obj(q, "oClass");
		b.docType = J.i(q, "iDocType", b.docType);
		b.vlakPlus = J.i(q, "iVlakPlusActionId", b.vlakPlus);
		int sel = J.i(q, "iSelectedOfferIndex", -1); // -1 keeps the offer already chosen
		if (sel > 0) throw new Fault(ERR_GENERAL, "This offer is no longer available.");
		if (sel == 0) b.offerIndex = 0;
		int bh = J.i(q, "iConnHandleBack", 0), bid = J.i(q, "iConnIDBack", -1);
		if (q.has("iConnHandleBack")) {
			if (bh > 0 && bid >= 0) { b.back = resolveJourney(bh, bid, null); b.backHandle = bh; b.backId = bid; }
			else { b.back = null; b.backHandle = 0; b.backId = -1; }
		}
		// the offers are listed until one is chosen
		return J.o("oPriceData", priceData(b), "aoPriceOffer", b.offerIndex < 0 ? offers(b) : J.a());
	}

	private int total(Basket b) {
		int sum = 0;
		for (Journey j : b.back == null ? Collections.singletonList(b.there) : java.util.Arrays.asList(b.there, b.back))
			for (JsonElement p : b.passengers) sum += Math.max(0, fare(j.km(), b.cls, p.getAsJsonObject()));
		return sum;
	}

	private static String ticketTitle(Basket b) {
		Journey j = b.there;
		return "Ticket " + j.legs.get(0).fromStop().st.name + " – " + j.legs.get(j.legs.size() - 1).toStop().st.name + (b.back != null ? " and back" : "");
	}

	private static String validity(Basket b) {
		return "Valid on " + b.there.dep().toLocalDate() + (b.back != null ? " and " + b.back.dep().toLocalDate() : "");
	}

	private JsonArray ticketRows(Basket b) {
		JsonArray rows = new JsonArray();
		for (Journey j : b.back == null ? Collections.singletonList(b.there) : java.util.Arrays.asList(b.there, b.back)) {
			for (JsonElement pe : b.passengers) {
				JsonObject p = pe.getAsJsonObject();
				PassengerType type = data.passengers.get(J.i(J.obj(p, "oPassenger"), "iPassengerId", 5));
				int cls = J.b(b.cls, "bBusiness") ? 0 : J.i(b.cls, "iClass", 2);
				rows.add(J.o("iCount", Math.max(1, J.i(p, "iCount", 1)), "iPriceHal", Math.max(0, fare(j.km(), b.cls, p)),
						"sTitle", j.legs.get(0).fromStop().st.name + " – " + j.legs.get(j.legs.size() - 1).toStop().st.name,
						"sText", (type == null ? "" : type.title) + ", " + (cls == 0 ? "business" : cls + ". class") + ", " + j.km() + " km"));
			}
		}
		return rows;
	}

	JsonObject priceData(Basket b) {
		JsonArray wrong = new JsonArray();
		for (int i = 0; i < b.passengers.size(); i++) if (ageMissing(b.passengers.get(i).getAsJsonObject())) wrong.add(i);
		return J.o("oAgeError", wrong.size() > 0 ? J.o("aiWrongPassengerIndexes", wrong) : null,"iPriceHal", total(b) + places.sum(b) + extras.sum(b), "iLoyaltyPoints", 0, "bHasLoyaltyBonusPoints", false, "bLoyaltyProgram", false,
				"bPartialCd", false, "iErrCode", 0, "sErrMessage", "", "sWarning", "",
				"iConnHandleBack", b.back == null ? 0 : b.backHandle, "iConnIDBack", b.back == null ? -1 : b.backId,
				"aoPassenger", b.passengers, "oSelectedClass", b.cls, "iDocType", b.docType, "iVlakPlusActionId", b.vlakPlus,
				// 1 and 4: 1st class and business can be chosen (fares.txt has both); 0x10: the basket can be paid once an offer is chosen
				"iFlags", 1 | 4 | (b.offerIndex >= 0 ? 0x10 : 0),
				// the add-ons the basket can have and has: reservation 1, luggage 2, bikes 4, dogs 8, parking 0x40, paid catering 0x80,
				// a rented bike 0x1000, insurance 0x2000
				"iAddedServices", (places.offered(b) ? 1 : 0) | extras.offered(b), "iSelectedAddedServices", (places.any(b) ? 1 : 0) | extras.selected(b),
				"aoSelectedTickets", ticketRows(b), "aoSelectedReservations", places.rows(b), "aoSelectedServices", extras.rows(b), "aoPromoOffer", J.a());
	}

	private JsonArray offers(Basket b) {
		int count = 0;
		for (JsonElement p : b.passengers) count += Math.max(1, J.i(p.getAsJsonObject(), "iCount", 1));
		return J.a(J.o("iPriceHal", total(b), "iLoyaltyPoints", 0, "sTitle", "Standard fare", "iOfferIndex", 0,
				"aoTicket", J.a(J.o("iCount", count, "sTitle", ticketTitle(b))),
				"asCondition", J.a("Valid for the chosen connection and day", "Fare by distance: " + b.there.km() + " km"),
				"asNotice", J.a(), "sUpps", "", "sBackgroundColor", "FFFFFF", "sTitleColor", "1F3A93", "sTextColor", "333333", "sOfferUrl", "",
				"bInverseSelect", false, "iNumFreePlaces", 0, "iOfferIcon", 0));
	}

	private JsonObject identity(Session s, Basket b) { return identity(s, total(b) + places.sum(b) + extras.sum(b)); }

	/** The buyer's identity data for a purchase of the given price. */
	JsonObject identity(Session s, int priceHal) {
		Account a = s.account == null ? null : accounts.get(s.account);
		return J.o("aiCardTypeList", J.a(0), "iCardType", 0, "sEmail", a == null ? "" : a.email, "sCardName", "", "sCardNum", "", "sPhone", "",
				"iFlags", 0, "oLoginInfo", a == null ? new JsonObject() : loginInfo(a), "iPaymentCAAvailableFlags", 0, "iPaymentCAAvailableBenefitFlags", 0,
				"iPriceHal", discounts.toPay(s, priceHal), "sWarningText", "",
				"aoAgreements", J.a(J.o("iAgreementTypeID", 1, "bRequired", true, "bChecked", false)),
				"oNaKlik", J.o("aoCard", J.a(), "iEditCardIndex", -1, "iDefaultCardIndex", -1), "asShopCartMessages", J.a(),
				"oDiscountsInfo", discounts.info(s, priceHal), "aoDocConditions", J.a());
	}

	// ------------------------------------------------------------------ tickets, watches

	/** Survey answers by ticket transaction code. */
	final Map<String, JsonArray> surveyAnswers = new ConcurrentHashMap<>();

	/** The call's "oTicket", which must be a ticket of the session's account, as the store holds it. */
	private JsonObject ticketOf(Session s, JsonObject q) {
		String code = J.str(J.obj(q, "oTicket"), "sTransCode");
		for (JsonObject t : ticketStore.of(s)) if (code.equals(J.str(t, "sTransCode"))) return t;
		throw new Fault(ERR_GENERAL, "Ticket not found.");
	}

	/** The survey questions (texts.txt) for the ticket: those for every train and those for the type of its train. */
	private JsonArray surveyQuestions(JsonObject ticket) {
		JsonArray there = J.arr(ticket, "aoThere");
		String type = there.size() == 0 ? "" : J.str(there.get(0).getAsJsonObject(), "sTrainType");
		JsonArray a = new JsonArray();
		for (String[] f : data.survey) {
			if (!f[3].equals("*") && !java.util.Arrays.asList(f[3].split(",")).contains(type)) continue;
			a.add(J.o("iId", Integer.parseInt(f[0]), "iVersion", Integer.parseInt(f[1]), "sQuestion", f[4], "bRequired", f[2].equals("1"),
					"asAnswer", J.v(f[5].isEmpty() ? Collections.emptyList() : java.util.Arrays.asList(f[5].split(";")))));
		}
		return a;
	}

	/** The page of GetAgreementsUrl: the agreements of texts.txt, each with its version. */
	String agreementsPage() {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Agreements</title></head><body>");
		for (String[] f : data.agreements)
			b.append("<h2>").append(html(f[2])).append("</h2><p>").append(html(f[3])).append("</p><p>Version ").append(html(f[1])).append("</p>");
		return b.append("</body></html>").toString();
	}

	private JsonElement watch(Session s, JsonObject q, boolean train, boolean regular) {
		String desc = J.str(q, "sDesc");
		if (train) parseTrainId(desc); else journeyFromDesc(desc); // must name a real train / connection
		watches.computeIfAbsent(s.owner(), k -> new ConcurrentHashMap<>()).put(desc, new Watch(desc, train, regular, J.i(q, "iDaysOfWeek", 127)));
		return JsonNull.INSTANCE;
	}

	private JsonObject watchTrain(Leg l, boolean regular) {
		JsonObject o = J.o("sNum1", l.t.num, "sNum2", l.t.name, "sType", l.t.type, "oTransportDetail", transport(),
				"sFrom", l.fromStop().st.name, "iFrom", l.fromStop().st.key, "sTo", l.toStop().st.name, "iTo", l.toStop().st.key);
		if (regular) { o.addProperty("iDepMin", l.fromStop().dep); o.addProperty("iArrMin", l.toStop().arr); }
		else { o.addProperty("dtFrom", J.date(l.dep())); o.addProperty("dtTo", J.date(l.arr())); }
		return o;
	}

	private JsonObject notificationList(Session s) {
		JsonArray simple = new JsonArray(), regular = new JsonArray();
		for (Watch w : watches.getOrDefault(s.owner(), Collections.emptyMap()).values()) {
			List<Leg> legs;
			if (w.train) {
				TrainRef r = parseTrainId(w.desc);
				int from = r.from >= 0 ? r.from : 0, to = r.to > from ? r.to : r.t.stops.size() - 1;
				legs = Collections.singletonList(new Leg(r.t, r.day, from, to));
			} else legs = journeyFromDesc(w.desc).legs;
			JsonObject o = w.regular
					? J.o("sRegularId", w.desc, "iDaysOfWeek", w.days, "dtUtcLastDay", J.date(LocalDate.now().plusYears(1)), "bWillBeDeleted", false)
					: J.o("sAuxDesc", w.desc);
			if (w.train) o.add("oTrainId", watchTrain(legs.get(0), w.regular));
			else { JsonArray a = new JsonArray(); for (Leg l : legs) a.add(watchTrain(l, w.regular)); o.add("aoTrain", a); }
			(w.regular ? regular : simple).add(o);
		}
		return J.o("aoSimpleNotifications", simple, "aoRegularNotifications", regular);
	}
}
