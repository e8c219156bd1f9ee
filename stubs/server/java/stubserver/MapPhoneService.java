package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the MapPhone virtual-card service (POST …/MapPhoneServerWS.svc/&lt;method&gt;, Gson
 * bodies of cz.solretra.mapphonelib.ws.model, "Status" enum names). A plain stand-in: a virtual card
 * is made for an IPWS account signed in with its password (newConfirmedAccount), bound again with
 * the same password (a wrong one: WRONG_PIN), or a plastic card of the card register linked by IPWS PairIK; a card
 * holds the identity pack it was given (sent back encrypted with the PIN key scheme of db.model.PINKey, see
 * {@link PinKeyScheme}) and its products: this server sells nothing, so a card holds products only where a test puts them.
 */
final class MapPhoneService {
	static final class Card {
		final String userName, email;
		volatile String pin;
		volatile JsonObject identity;
		final Set<String> devices = ConcurrentHashMap.newKeySet();
		final LocalDate endOfValidity = LocalDate.now().plusYears(5);
		final java.util.List<JsonObject> products = new java.util.concurrent.CopyOnWriteArrayList<>(); // ProductSync entries
		final int accountId;
		final int cardType; // IPWS iCardType: 1 = plastic card (OIK), 2 = virtual (VIK)
		Card(String userName, String email, String pin, int accountId, int cardType) { this.userName = userName; this.email = email; this.pin = pin; this.accountId = accountId; this.cardType = cardType; }
	}

	private final Ipws ipws;
	final Map<String, Card> cards = new ConcurrentHashMap<>();
	private final AtomicLong nextCard = new AtomicLong(100000001L);
	final KeyPair keys; // the service key: the app keeps only products and identity packs it signed

	MapPhoneService(Ipws ipws) {
		this.ipws = ipws;
		ipws.ikCards = this::cardsOf;
		ipws.cardHolders = this::holder;
		ipws.pairCard = this::pair;
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			keys = g.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	JsonObject call(String method, JsonObject q) {
		switch (method) {
		case "ping": return J.o("Status", "OK");
		case "updatePushDeviceId": return J.o("Status", "OK");
		case "ikGetInfo": {
			Card c = cards.get(J.str(q, "IDK"));
			return J.o("Status", "OK", "HasEP", false, "TransferToVIKAllowed", c == null || c.cardType == 1, "HasZP", false, "HasISIC", false);
		}
		case "newConfirmedAccount": {
			Ipws.Account a = ipws.accounts.get(J.str(q, "Email").toLowerCase());
			if (a == null) return J.o("Status", "ACCOUNT_DOES_NOT_EXIST");
			if (!a.password.equals(J.str(q, "PIN"))) return J.o("Status", "WRONG_PIN");
			String prev = J.str(q, "PrevUsername");
			if (!prev.isEmpty()) cards.remove(prev);
			Card c = new Card("V" + nextCard.getAndIncrement(), a.email, J.str(q, "PIN"), cards.size() + 1, 2);
			c.identity = J.obj(q, "IdentityPackData");
			c.devices.add(J.str(q, "DeviceID"));
			cards.put(c.userName, c);
			return bound("OK", c);
		}
		case "ikBindExisting": {
			Card c = cards.get(J.str(q, "IDK"));
			if (c == null || !c.email.equalsIgnoreCase(J.str(q, "Email"))) return J.o("Status", "CARD_NOT_PAIRED_IN_AZAK");
			if (!c.pin.equals(J.str(q, "PIN"))) return J.o("Status", "WRONG_PIN"); // the status the app's MpError names
			c.devices.add(J.str(q, "DeviceID"));
			return bound("OK", c);
		}
		case "bindAccount": {
			Card c = cards.get(J.str(q, "UserName"));
			if (c == null) return J.o("Status", "ACCOUNT_DOES_NOT_EXIST");
			if (!c.pin.equals(J.str(q, "PIN"))) return J.o("Status", "WRONG_PIN");
			c.devices.add(J.str(q, "DeviceID"));
			return bound("TANDEM_BOUND", c);
		}
		case "setIdentityPack": {
			Card c = cards.get(J.str(q, "UserName"));
			if (c == null) return J.o("Status", "ACCOUNT_DOES_NOT_EXIST");
			if (!c.pin.equals(J.str(q, "PIN"))) return J.o("Status", "WRONG_PIN");
			c.identity = J.obj(q, "IdentityPackData");
			return J.o("Status", "OK");
		}
		case "deleteAccount": {
			Card c = cards.get(J.str(q, "UserName"));
			if (c == null) return J.o("Status", "ACCOUNT_DOES_NOT_EXIST");
			if (!c.pin.equals(J.str(q, "PIN"))) return J.o("Status", "WRONG_PIN");
			cards.remove(c.userName);
			return J.o("Status", "OK");
		}
		case "resendIdentityPackCard": {
			Card c = cards.get(J.str(q, "UserName"));
			return J.o("Status", c == null ? "ACCOUNT_DOES_NOT_EXIST" : "OK");
		}
		case "syncProducts": {
			Card c = cards.get(J.str(q, "UserName"));
			if (c == null) return J.o("Status", "ACCOUNT_DOES_NOT_EXIST");
			if (!c.devices.contains(J.str(q, "DeviceID"))) return J.o("Status", "TANDEM_NOT_BOUND");
			JsonObject o = J.o("Status", "OK", "Timestamp", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
					"Email", c.email, "Products", J.a(c.products.toArray()));
			if (c.identity != null) {
				String photo = J.str(c.identity, "PhotoHQ");
				byte[] key = PinKeyScheme.key(c.pin);
				o.addProperty("IdentityPack", Base64.getEncoder().encodeToString(PinKeyScheme.encrypt(identityPack(c), key)));
				if (!photo.isEmpty()) o.addProperty("PhotoHQ", Base64.getEncoder().encodeToString(PinKeyScheme.encrypt(Base64.getMimeDecoder().decode(photo), key)));
				o.addProperty("AdditionalInfo", J.str(c.identity, "AdditionalInfo"));
				o.addProperty("ConfirmationMessage", "");
				o.addProperty("ConfirmationWhen", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
			}
			return o;
		}
		default:
			// selling, other carriers' accounts and the rest: not on the stand-in
			return J.o("Status", "ERR");
		}
	}

	/** A card for an IPWS account, bound to no device yet: a virtual one ("V…") or a plastic one (10 digits). */
	String addCard(String email, JsonObject identity, boolean plastic) {
		Ipws.Account a = ipws.accounts.get(email.toLowerCase());
		Card c = new Card((plastic ? "3" : "V") + nextCard.getAndIncrement(), a.email, a.password, cards.size() + 1, plastic ? 1 : 2);
		c.identity = identity;
		cards.put(c.userName, c);
		return c.userName;
	}

	/**
	 * IPWS PairIK: the plastic card of the card register (fares.txt "incard") with that number and card password becomes a
	 * card of the account (its PIN the account's password, as for the account's other cards); answers the account's cards
	 * and the index of the linked one.
	 */
	JsonObject pair(String email, JsonObject q) {
		String num = J.str(q, "sCardNum").replace(" ", "");
		String[] issued = ipws.data.incards.get(num);
		if (issued == null) throw new Ipws.Fault(Ipws.ERR_GENERAL, "No In Karta card has the number " + num + ".");
		if (!issued[1].equals(J.str(q, "sCardPassword"))) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The card password is wrong.");
		synchronized (cards) {
			Card c = cards.get(num);
			if (c != null && !c.email.equalsIgnoreCase(email)) throw new Ipws.Fault(Ipws.ERR_GENERAL, "The card is linked to another account.");
			if (c == null) {
				c = new Card(num, ipws.accounts.get(email.toLowerCase()).email, ipws.accounts.get(email.toLowerCase()).password, cards.size() + 1, 1);
				c.identity = J.o("HolderName", issued[2], "HolderBirth", issued[3], "HolderState", "CZE");
				cards.put(num, c);
			}
		}
		JsonArray list = cardsOf(email);
		int idx = -1;
		for (int i = 0; i < list.size(); i++) if (J.str(list.get(i).getAsJsonObject(), "sCardNum").equals(num)) idx = i;
		return J.o("iPairedCardIndex", idx, "oIKList", J.o("aoCards", list));
	}

	/** The cards of an account as IPWS lists them (IpwsUserAccountIK, iCardType 1 = plastic OIK, 2 = VIK). */
	/** The card's holder (identity pack HolderName "first|SURNAME") if the holder's birth date (yyyyMMdd) is the one given. */
	JsonObject holder(String cardNum, String birth) {
		Card c = cards.get(cardNum);
		JsonObject id = c == null ? null : c.identity;
		if (id == null || !J.str(id, "HolderBirth").equals(birth)) return new JsonObject();
		String[] n = J.str(id, "HolderName").split("\\|", 2);
		String surname = n.length > 1 ? n[1] : "";
		return J.o("sFullname", (n[0] + " " + surname).trim(), "sName", n[0], "sSurname", surname);
	}

	JsonArray cardsOf(String email) {
		JsonArray a = new JsonArray();
		for (Card c : cards.values()) {
			if (c.email.equalsIgnoreCase(email)) a.add(J.o("sCardNum", c.userName, "sName", c.cardType == 1 ? "In Karta (plastic)" : "In Karta", "iCardType", c.cardType, "sDuplicateOIK", "", "bSLUK", false));
		}
		return a;
	}

	private JsonObject bound(String status, Card c) {
		return J.o("Status", status, "UserName", c.userName, "Email", c.email, "EndOfValidity", c.endOfValidity.format(DateTimeFormatter.BASIC_ISO_DATE),
				"PublicKeyXML", publicKeyXml());
	}

	String publicKeyXml() {
		RSAPublicKey k = (RSAPublicKey) keys.getPublic();
		return "<RSAKeyValue><Modulus>" + b64(k.getModulus()) + "</Modulus><Exponent>" + b64(k.getPublicExponent()) + "</Exponent></RSAKeyValue>";
	}

	private static String b64(BigInteger n) {
		byte[] b = n.toByteArray();
		if (b.length > 1 && b[0] == 0) b = Arrays.copyOfRange(b, 1, b.length);
		return Base64.getEncoder().encodeToString(b);
	}

	/** The identity pack in the binary layout cz.solretra.mapphonelib.api.MapPhoneIdentityPack reads, signed with the service key. */
	byte[] identityPack(Card c) {
		JsonObject id = c.identity;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String birth = J.str(id, "HolderBirth"); // yyyyMMdd
		boolean hasBirth = birth.matches("\\d{8}");
		// status CONFIRMED (1), pack id 1, holder block, birth block
		out.write((1 << 6) | (1 << 2) | 2 | (hasBirth ? 1 : 0));
		writeInt(out, 1, 3); // service provider
		out.write(2); // photo format: JPG
		writeInt(out, 0, 2); // no low-quality photo
		out.write(2); // holder type: Personalized (a card with the holder's identity)
		fixed(out, J.str(id, "HolderState"), 3);
		fixed(out, "", 3);
		writeInt(out, J.i(id, "PostalCode", 0), 3);
		writeInt(out, J.i(id, "PostalCodeTemp", 0), 3);
		out.write(new byte[5], 0, 5);
		if (hasBirth) {
			for (int i = 0; i < 8; i += 2) out.write(((birth.charAt(i) - '0') << 4) | (birth.charAt(i + 1) - '0'));
			fixed(out, J.str(id, "HolderName"), 59);
			String sex = J.str(id, "HolderSex");
			out.write((sex.startsWith("M") ? 1 : sex.startsWith("F") || sex.startsWith("Z") ? 2 : 0) << 4);
		}
		byte[] sp = J.str(id, "ServiceProviderSpecificData").isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(J.str(id, "ServiceProviderSpecificData"));
		writeInt(out, sp.length, 2);
		out.write(sp, 0, sp.length);
		writeInt(out, c.accountId, 4);
		out.write(1); // key id
		byte[] signed = out.toByteArray();
		try {
			Signature s = Signature.getInstance("SHA512withRSA");
			s.initSign(keys.getPrivate());
			s.update(signed);
			out.write(s.sign(), 0, 256);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, long v, int len) {
		for (int i = len - 1; i >= 0; i--) out.write((int) (v >>> (8 * i)) & 0xff);
	}

	private static void fixed(ByteArrayOutputStream out, String s, int len) {
		byte[] b = Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), len);
		out.write(b, 0, len);
	}
}
