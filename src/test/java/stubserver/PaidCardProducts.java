package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tests only: a product put on a card of the MapPhone stand-in as if it had been bought (the stand-in itself sells
 * nothing), signed with the service key as syncProducts sends products.
 */
public final class PaidCardProducts {
	private static final AtomicLong nextId = new AtomicLong(900000001L);

	private PaidCardProducts() { }

	/** A product (e.g. a discount-card pass, PASSPORT) held on a card with status OK; validity in local time. */
	public static void add(StubServers servers, String card, String type, String description, LocalDateTime validFrom, LocalDateTime validTo) {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
		byte[] data = (description + "|" + validFrom.format(f) + "|" + validTo.format(f)).getBytes(StandardCharsets.UTF_8);
		try {
			Signature s = Signature.getInstance("SHA512withRSA"); // the app keeps only products the service key signed
			s.initSign(servers.mapPhone.keys.getPrivate());
			s.update(data);
			servers.mapPhone.cards.get(card).products.add(J.o("ProductID", String.valueOf(nextId.getAndIncrement()), "ProductType", type, "Description", description,
					"ValidFrom", validFrom.format(f), "ValidTo", validTo.format(f), "Status", "OK", "IsTransmitted", true,
					"Data", Base64.getEncoder().encodeToString(data), "Signature", Base64.getEncoder().encodeToString(s.sign())));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
