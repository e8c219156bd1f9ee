/*
 * Wraps one shared MapPhone instance to match card accounts, describe a card's status, and merge
 * its MapPhone tickets and passports with matching commuter records from the local tickets
 * database into one sorted list of MpProduct entries. init configures that shared instance with
 * the server URL from the common database, and the other calls go through the same instance. QR
 * codes are turned into bitmaps under a lock, with a weakly held cache keyed by the QRCode object
 * and the target width. processMpExpireNotifications uses the product list to post "expiring" and
 * "expired" notifications, saves per-product timestamps in CommonDb, and schedules an alarm to run
 * again. Checked MapPhoneException failures are rethrown as an unchecked wrapper that logs itself.
 */
package com.bellenor.cd.app.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountDetail;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.activity.AlertActivity;
import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.receiver.LocalNotificationsAlarmReceiver;
import com.bellenor.cd.app.utils.NotificationUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.CommonClasses$BoolMutableWrp;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.CommonClasses$ObjMutableWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.LogUtils;
import com.google.common.collect.ImmutableList;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.QRCode;

import cz.cd.mujvlak.an.R;
import cz.solretra.mapphonelib.api.MapPhone;
import cz.solretra.mapphonelib.api.MapPhoneAccountInfo;
import cz.solretra.mapphonelib.api.MapPhoneConfiguration;
import cz.solretra.mapphonelib.api.MapPhoneException;
import cz.solretra.mapphonelib.api.MapPhoneIdentityPack;
import cz.solretra.mapphonelib.api.MapPhonePassport;
import cz.solretra.mapphonelib.api.MapPhoneProduct;
import cz.solretra.mapphonelib.api.MapPhoneProductList;
import cz.solretra.mapphonelib.api.MapPhoneProductStatus;
import cz.solretra.mapphonelib.api.MapPhoneTicket;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.ReadableInstant;

/**
 * Holds only static state and helpers plus nested types, and is never instantiated.
 */
public abstract class MP {
	private static final String TAG = MP.class.getSimpleName();
	private static final MapPhone mp;

	static {
		// Created when the class loads. It still has to be configured through init with a server
		// URL before it is used.
		mp = MapPhone.getInstance();
	}

	public static void init(final GlobalContext context) {
		try {
			context.getAndroidContext().getResources();

			MapPhoneConfiguration config = new MapPhoneConfiguration(
				context.getCommonDb().getMpServerUrl(),
				null,
				null,
				true,
				false
			);

			mp.init(context, config);
		}
		catch (MapPhoneException e) {
			// Rethrown unchecked so callers need no throws clause. The wrapper has already logged
			// the cause by this point.
			throw new MpExceptionWrapper(e);
		}
	}

	/**
	 * Compares the argument with each account's username, not its email.
	 * processMpExpireNotifications passes a card number here. Returns the first match, or null
	 * when there are no accounts or nothing matches.
	 */
	public static MapPhoneAccountInfo tryFindAccount(String iEmail) {
		MapPhoneAccountInfo[] accounts = mp.getAccounts();

		if (accounts != null) {
			for (MapPhoneAccountInfo a : accounts) {
				if (EqualsUtils.equalsCheckNull(iEmail, a.username)) {
					return a;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first account whose email equals the old login email and whose username is not
	 * the old account's VIK/OIK card number. If the old detail has no such card, any account with
	 * the same email qualifies.
	 */
	public static MapPhoneAccountInfo tryFindOldAccount(IpwsSessionAndLogin$IpwsUserAccountDetail oldAccountDetail) {
		MapPhoneAccountInfo[] accounts = mp.getAccounts();

		for (MapPhoneAccountInfo newAccount : accounts) {
			IpwsSessionAndLogin$IpwsUserAccountIK oldIk = oldAccountDetail.oIKList != null ? oldAccountDetail.oIKList.tryFindVikOrOik() : null;
			if (EqualsUtils.equalsCheckNull(newAccount.email, oldAccountDetail.oLoginInfo.sEmail) &&
				(oldIk == null || !EqualsUtils.equalsCheckNull(oldIk.sCardNum, newAccount.username)))
			{
				// found an account with the same email but different IK card number
				return newAccount;
			}
		}

		return null;
	}

	/**
	 * Picks one status line in priority order: blocked account, then card type 1 (a "valid until"
	 * date), then the identity pack status. oOutDescRes gets a string resource for an extra
	 * description, or 0 for none. oOutHighlight tells the caller to emphasise the text.
	 */
	public static String getIkValidityOrStatus(Context context, IpwsSessionAndLogin$IpwsUserAccountIK ik, MapPhoneAccountInfo accountInfo,
		CommonClasses$IntMutableWrp oOutDescRes, CommonClasses$BoolMutableWrp oOutHighlight)
	{
		// Reset first so that every branch that sets nothing leaves 0 and false. The blocked case
		// sets the highlight but keeps the description at 0.
		oOutDescRes.value = 0;
		oOutHighlight.value = false;

		if (accountInfo.status == MapPhoneAccountInfo.Status.BLOCKED) {
			String text = context.getString(R.string.login_ik_blocked_card_title);
			oOutHighlight.value = true;
			return text;
		}
		else if (ik.iCardType == 1) {
			// The "^d^" placeholder in the resource is replaced with endOfValidity formatted as a
			// day at midnight.
			return context.getString(R.string.login_ik_valid_until)
				.replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(context, new DateMidnight(accountInfo.endOfValidity)));
		}
		else {
			// Only DENIED and UNCONFIRMED set a description and highlight. Every other identity
			// pack status reads as unlimited validity.
			switch (accountInfo.identityPack.status) {
				case DENIED:
					oOutDescRes.value = R.string.login_ik_denied_card_desc;
					oOutHighlight.value = true;
					return context.getString(R.string.login_ik_denied_card_title);

				case UNCONFIRMED:
					oOutDescRes.value = R.string.login_ik_unconfirmed_card_desc;
					oOutHighlight.value = true;
					return context.getString(R.string.login_ik_unconfirmed_card_title);

				default:
					return context.getString(R.string.login_ik_unlimited_validity);
			}
		}
	}

	public static String getIkValidityOrStatusHtml(Context context, IpwsSessionAndLogin$IpwsUserAccountIK ik, MapPhoneAccountInfo accountInfo,
		CommonClasses$IntMutableWrp oOutDescRes)
	{
		// The highlight flag stays local. Only the description resource goes back to the caller.
		CommonClasses$BoolMutableWrp highlight = new CommonClasses$BoolMutableWrp();
		String text = getIkValidityOrStatus(context, ik, accountInfo, oOutDescRes, highlight);
		if (highlight.value) {
			// Bold is applied first and the colour tag wraps it, so a highlighted result is the
			// bold text inside a colour tag.
			text = CustomHtml.getBoldTag(text);
			text = CustomHtml.getFontColorTag(text, context.getResources().getColor(R.color.delay_true));
		}
		return text;
	}

	/**
	 * Finds and returns all valid and unexpired products for the card
	 */
	public static ArrayList getProducts(String iCardNumber) {
		// Passing false keeps products that expired within the last 14 days, not only those still
		// valid.
		return getProducts(iCardNumber, false);
	}

	/**
	 * Maps the raw warning period to a verification state. Null or below 4 gives 0, an odd value
	 * of 4 or more gives 1, and an even value of 4 or more gives 2. For example, 3 gives 0, 5
	 * gives 1 and 6 gives 2.
	 */
	private static int decodeVerificationStateFromMp(Integer warningPeriod) {
		// we need to interpret the warning period value
		if (warningPeriod == null || warningPeriod < 4) {
			return 0;
		}

		if ((warningPeriod & 0x01) == 0x01) {
			return 1;
		}

		return 2;
	}

	/**
	 * Finds and returns all valid products for the card
	 */
	public static ArrayList getProducts(String iCardNumber, boolean validNowOrInFutureOnly) {
		MapPhoneProductList mpProducts;

		try {
			// Called with the card number exactly as given. Spaces are stripped only later, for
			// the local database match.
			mpProducts = mp.getProducts(iCardNumber);
		}
		catch (MapPhoneException e) {
			throw new MpExceptionWrapper(e);
		}

		GlobalContext c = GlobalContext.get();
		ArrayList list = new ArrayList();
		String currLangAbbrev = c.getAppCurrentLangAbbrev();

		if (mpProducts != null) {
			if (mpProducts.getTickets() != null) {
				for (MapPhoneTicket mpProduct : mpProducts.getTickets()) {
					// For tickets, the printed end is the raw validTo and comparisons use one
					// minute later. A validTo of 23:59 therefore counts as valid until 00:00 of
					// the next day.
					DateTime validTo = new DateTime(mpProduct.validTo);
					MpProduct newMpProduct = new MpProduct(
						new MpProductIdMapPhoneProduct(mpProduct.productID != null ? mpProduct.productID : -1),
						new DateTime(mpProduct.validFrom),
						validTo,
						validTo.plusMinutes(1),
						mpProduct.overrunTo != null ? new DateTime(mpProduct.overrunTo) : TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC,
						mpProduct.status,
						getProductDescTranslated(currLangAbbrev, mpProduct.description),
						decodeVerificationStateFromMp(mpProduct.warningPeriod)
					);

					// filter only valid and not old products
					if (mpProduct.status != MapPhoneProductStatus.CANCELLED &&
						(validNowOrInFutureOnly ? newMpProduct.isValidNowOrInFuture() : !newMpProduct.isExpiredLongTimeAgo()))
					{
						list.add(newMpProduct);
					}
				}
			}

			if (mpProducts.getPassports() != null) {
				for (MapPhonePassport mpProduct : mpProducts.getPassports()) {
					// For passports it is the reverse: comparisons use the raw validTo, and the
					// printed date is one day earlier. An end of 00:00 on day D therefore prints
					// as day D−1.
					DateTime validTo = new DateTime(mpProduct.validTo);
					MpProduct newMpProduct = new MpProduct(
						new MpProductIdMapPhoneProduct(mpProduct.productID != null ? mpProduct.productID : -1),
						new DateTime(mpProduct.validFrom),
						validTo.plusDays(-1),
						validTo,
						mpProduct.overrunTo != null ? new DateTime(mpProduct.overrunTo) : TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC,
						mpProduct.status,
						getProductDescTranslated(currLangAbbrev, mpProduct.description),
						decodeVerificationStateFromMp(mpProduct.warningPeriod)
					);

					// filter only valid and not old products
					if (mpProduct.status != MapPhoneProductStatus.CANCELLED &&
						(validNowOrInFutureOnly ? newMpProduct.isValidNowOrInFuture() : !newMpProduct.isExpiredLongTimeAgo()))
					{
						list.add(newMpProduct);
					}
				}
			}
		}

		// ok now we read the IK2IDK from mp identity pack so we can find the old tickets in ticket db
		String identityPackIk2Idk = null;

		try {
			// additionalInfo is read as '|'-separated fields, and the second field, with spaces
			// removed, is the alternate card number for the local ticket match. A failure here is
			// only logged, and matching then falls back to the card number alone.
			MapPhoneIdentityPack identityPack = mp.getIdentityPack(iCardNumber);
			if (identityPack != null && !TextUtils.isEmpty(identityPack.additionalInfo)) {
				String[] split = identityPack.additionalInfo.split("\\|");
				if (split.length >= 2) {
					identityPackIk2Idk = split[1].replace(" ", "");
				}
			}
		}
		catch (MapPhoneException e) {
			LogUtils.e(TAG, "getProducts: mp.getIdentityPack() failed", e);
		}

		// Spaces are removed from both sides of the comparison, so "1234 5678" matches "12345678".
		iCardNumber = iCardNumber.replace(" ", "");

		for (IpwsTickets$IpwsTicketRecord t : c.getTicketsDb().getTickets()) {
			// Takes only commuter type 3 records with a card number that matches either number and
			// that have not been returned.
			if (t.iCommuterType == 3 && !TextUtils.isEmpty(t.sIkNum) &&
				(EqualsUtils.equalsCheckNull(t.sIkNum.replace(" ", ""), iCardNumber) ||
				EqualsUtils.equalsCheckNull(t.sIkNum.replace(" ", ""), identityPackIk2Idk))
				&& !t.getBReturned())
			{
				// Both dates are cut to midnight. The product then counts as valid up to the start
				// of dtValidToDate and prints as ending the day before.
				DateTime validFrom = new DateTime(t.dtDate.getYear(), t.dtDate.getMonthOfYear(), t.dtDate.getDayOfMonth(), 0, 0);
				DateTime validTo = new DateTime(t.dtValidToDate.getYear(), t.dtValidToDate.getMonthOfYear(), t.dtValidToDate.getDayOfMonth(), 0, 0);

				// whole validFrom and validTo days are valid
				MpProduct newMpProduct = new MpProduct(
					new MpProductIdCommuterTenDays(t.sTransCode),
					validFrom,
					validTo.plusDays(-1),
					validTo,
					TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC,
					MapPhoneProductStatus.OK,
					getProductDescTranslated(currLangAbbrev, t.sDocName),
					0
				);

				// filter only valid and not old products
				if (validNowOrInFutureOnly ? newMpProduct.isValidNowOrInFuture() : !newMpProduct.isExpiredLongTimeAgo()) {
					list.add(newMpProduct);
				}
			}
		}

		// Valid products come first. Within the same validity, products whose start has passed
		// come before ones starting later. Collections.sort is stable, so ties keep their
		// insertion order (MapPhone tickets, then passports, then local records).
		Collections.sort(list, new Comparator<MpProduct>()
		{
			@Override
			public int compare(MpProduct lhs, MpProduct rhs) {
				return lhs.isValidNowOrInFuture() != rhs.isValidNowOrInFuture() ?
					(lhs.isValidNowOrInFuture() ? -1 : 1) :
					lhs.validFrom.isAfterNow() == rhs.validFrom.isAfterNow() ? 0 : (!lhs.validFrom.isAfterNow() ? -1 : 1);
			}
		});

		return list;
	}

	public static boolean hasAnyValidProduct(Collection products) {
		// The collection is expected to hold MpProduct items, as getProducts returns. An empty
		// collection gives false.
		for (MP.MpProduct prod : (Collection<MP.MpProduct>) products) {
			if (prod.isValidNowOrInFuture()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks only at MapPhone tickets, not passports or local records. It returns true for a ticket
	 * valid now whose description contains "IN 100" and whose status is OK or UNCONFIRMED.
	 */
	public static boolean hasValidIn100App(String iCardNumber) {
		MapPhoneProductList mpProducts;

		try {
			mpProducts = mp.getProducts(iCardNumber);
		}
		catch (MapPhoneException e) {
			throw new MpExceptionWrapper(e);
		}

		Date now = new Date();

		if (mpProducts != null && mpProducts.getTickets() != null) {
			for (MapPhoneTicket mpProduct : mpProducts.getTickets()) {
				if (mpProduct.isValid(now) && mpProduct.description.contains("IN 100")) {
					if (mpProduct.status == MapPhoneProductStatus.OK || mpProduct.status == MapPhoneProductStatus.UNCONFIRMED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static Bundle createBundleWtIdk(String idk) {
		Bundle bundle = new Bundle();
		// getIdkFromBundle reads the same "MP.idk" key.
		bundle.putString("MP.idk", idk);
		return bundle;
	}

	public static String getIdkFromBundle(Bundle bundle) {
		String idk = bundle.getString("MP.idk", null);
		// A missing key is an error rather than null, so callers never get a null IDK.
		if (idk == null) {
			throw new IllegalArgumentException("IDK not found in bundle");
		}
		return idk;
	}

	//
	// QR codes
	//

	private static final Object qrCodeLock = new Object();
	/**
	 * qrCodes and qrCodeData are read and written only inside the synchronized block on
	 * qrCodeLock. qrCodeData is the last valid data used to build qrCodes, and a change in it
	 * invalidates everything below.
	 */
	private static ImmutableList<QRCode> qrCodes;
	private static byte[] qrCodeData;
	/**
	 * Holds QRCodeWrp entries that cache rendered bitmaps per QRCode object and width. Entries
	 * whose bitmap has been collected are removed during lookup.
	 */
	private static final ArrayList qrCodeWrps = new ArrayList();

	public static ImmutableList getValidQRCodeBitmaps(String iCardNumber, byte[] data, int screenWidth, int screenHeight, int qrBorder,
		CommonClasses$IntMutableWrp oOutMaximumScale) throws MapPhoneException
	{
		// The whole refresh, lookup and render runs under one lock, so concurrent callers cannot
		// interleave cache updates.
		synchronized (qrCodeLock) {
			byte[] validMpData = mp.getValidMapPhoneData(iCardNumber, data, true);

			// Compares array contents. The QR codes are fetched again, and cached bitmaps dropped,
			// only when the valid data actually changed.
			if (!EqualsUtils.itemsEqual(qrCodeData, validMpData)) {
				qrCodes = ImmutableList.copyOf(mp.getValidQRCodes(iCardNumber, data, true));
				qrCodeData = validMpData;
				qrCodeWrps.clear();
			}

			ImmutableList.Builder bitmaps = ImmutableList.builder();
			// MAX_VALUE means "no scale chosen yet". The first code that is rendered or found in
			// the cache fixes the scale, and later codes reuse it, so all returned codes share one
			// module size.
			oOutMaximumScale.value = Integer.MAX_VALUE;
			int border = qrBorder;

			for (QRCode qrCode : qrCodes) {
				// find qr code in wrappers with the specified size
				QRCodeWrp qrCodeWrp = null;
				Bitmap qrCodeBitmap = null;

				for (Iterator it = qrCodeWrps.iterator(); it.hasNext();) {
					QRCodeWrp wrp = (QRCodeWrp) it.next();

					// Matching is by QRCode reference. This works because qrCodes keeps the same
					// objects until the data changes.
					if (wrp.qrCode == qrCode && wrp.size == screenWidth) {
						qrCodeWrp = wrp;
						qrCodeBitmap = (Bitmap) qrCodeWrp.bitmap.get();
						if (qrCodeBitmap == null) {
							// bitmap was garbage collected - drop the wrapper and keep searching
							it.remove();
						}
						else {
							oOutMaximumScale.value = Math.min(oOutMaximumScale.value, wrp.scaleFactor);
							break;
						}
					}
				}

				if (qrCodeBitmap == null) {
					// we need to create new bitmap
					ByteMatrix matrix = qrCode.getMatrix();

					// find maximum scale factor that will fit into screenWidth
					if (oOutMaximumScale.value == Integer.MAX_VALUE) {
						// Largest whole number of pixels per module that fits inside the width
						// minus both borders. For example, width 300, border 10 and a 33-module
						// code give 280/33 = 8.
						oOutMaximumScale.value = Math.min((screenWidth - border * 2) / matrix.getWidth(),
							(screenWidth - border * 2) / matrix.getHeight());

						// check if the qr code will be big enough, if not try less border width
						if (oOutMaximumScale.value <= 3) {
							oOutMaximumScale.value = Math.min((screenHeight - border * 2) / matrix.getWidth(),
								(screenHeight - border * 2) / matrix.getHeight());

							screenWidth = screenHeight;

							// If even the height allows only 1 pixel per module, the border is cut
							// to a quarter and the scale is computed again. A border of 40 becomes
							// 10.
							if (oOutMaximumScale.value == 1) {
								border = border / 4;
								oOutMaximumScale.value = Math.min((screenHeight - border * 2) / matrix.getWidth(),
									(screenHeight - border * 2) / matrix.getHeight());
							}
						}
					}

					// Bitmap side = modules × scale + two borders. For example, 33 × 8 + 20 = 284
					// pixels.
					int textureSize = matrix.getWidth() * oOutMaximumScale.value + border * 2;
					int textureSizeY = matrix.getHeight() * oOutMaximumScale.value + border * 2;
					int lowerBorder = border;
					int upperBorder = textureSize - border;
					int upperBorderY = textureSizeY - border;

					int pixels[] = new int[textureSize * textureSizeY];

					for (int i = 0; i < textureSizeY; i++) {
						int offs = i * textureSize;
						for (int j = 0; j < textureSize; j++) {
							int color;

							// The border band is painted white. The same border value applies to
							// both axes.
							if (j < lowerBorder || i < lowerBorder || j >= upperBorder || i >= upperBorderY) {
								color = 0xffffffff;
							}
							else {
								// Integer division maps each pixel back to its module. With border
								// 10 and scale 8, pixel 27 reads module (27−10)/8 = 2. Module
								// value 1 is black and anything else is white.
								color = matrix.get((j - lowerBorder) / oOutMaximumScale.value, (i - lowerBorder) / oOutMaximumScale.value) == 1 ? 0xff000000 : 0xffffffff;
							}

							pixels[offs + j] = color;
						}
					}

					qrCodeBitmap = Bitmap.createBitmap(textureSize, textureSizeY, Bitmap.Config.ARGB_8888);
					qrCodeBitmap.setPixels(pixels, 0, textureSize, 0, 0, textureSize, textureSizeY);

					oOutMaximumScale.value = Math.min(oOutMaximumScale.value, oOutMaximumScale.value);
					// The bitmap is held only weakly here, so it stays cached only while some
					// caller still holds the returned list or the bitmap itself.
					qrCodeWrps.add(new QRCodeWrp(qrCode, screenWidth, oOutMaximumScale.value, new WeakReference(qrCodeBitmap)));
				}

				bitmaps.add(qrCodeBitmap);
			}

			return bitmaps.build();
		}
	}

	/**
	 * Cache entry linking one QRCode and one target size to a weakly held bitmap and the scale
	 * used to draw it. That scale feeds oOutMaximumScale when the entry is reused.
	 */
	private static class QRCodeWrp {
		final QRCode qrCode;
		final int size;
		final int scaleFactor;
		final WeakReference bitmap;

		QRCodeWrp(QRCode qrCode, int size, int scaleFactor, WeakReference bitmap) {
			this.qrCode = qrCode;
			this.size = size;
			this.scaleFactor = scaleFactor;
			this.bitmap = bitmap;
		}
	}

	//
	// Class MpProduct
	//

	public static class MpProduct {
		/**
		 * The validity fields below come from different sources in different ways.
		 * validToForComparisons drives the validity and expiry checks, validToForPrint is the date
		 * shown, and overrunToForPrint holds MIN_VALUE_DATE_TIME_UTC when there is no overrun.
		 */
		public final MpProductId productId;
		public final DateTime validFrom;
		public final DateTime validToForPrint;
		public final DateTime validToForComparisons;
		public final DateTime overrunToForPrint;
		public final MapPhoneProductStatus status;
		public final String description;
		public final int verificationState;

		public MpProduct(MpProductId productId, DateTime validFrom, DateTime validToForPrint, DateTime validToForComparisons, DateTime overrunToForPrint,
			MapPhoneProductStatus status, String description, int verificationState)
		{
			this.productId = productId;
			this.validFrom = validFrom;
			this.validToForPrint = validToForPrint;
			this.validToForComparisons = validToForComparisons;
			this.overrunToForPrint = overrunToForPrint;
			this.status = status;
			this.description = description;
			this.verificationState = verificationState;
		}

		public boolean isValidNowOrInFuture() {
			// Cancelled products are never valid. Otherwise the product counts as valid until its
			// comparison end, including products whose start is still in the future.
			return status != MapPhoneProductStatus.CANCELLED && validToForComparisons.isAfterNow();
		}

		public boolean isExpiredLongTimeAgo() {
			// True only once the comparison end is more than 14 days in the past. getProducts uses
			// this to keep recently expired products.
			return validToForComparisons.plusDays(14).isBeforeNow();
		}

		public String getTextValidity(Context context) {
			String validToForPrintStr = TimeAndDistanceUtils.getDateToStringDDMMYYYY(context, validToForPrint.toDateMidnight());
			String line1;

			// A start that is now or later prints a from–to line with placeholders "^d1^" and
			// "^d2^". A start in the past prints only the end date.
			if (!validFrom.isBeforeNow()) {
				line1 = context.getString(R.string.login_ik_product_validity_from_to);
				line1 = line1.replace("^d1^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(context, validFrom.toDateMidnight()));
				line1 = line1.replace("^d2^", validToForPrintStr);
			}
			else {
				line1 = context.getString(R.string.login_ik_product_validity);
				line1 = line1.replace("^d^", validToForPrintStr);
			}

			// The overrun line is appended on a new line only when the sentinel was replaced with
			// a real date.
			if (!overrunToForPrint.isEqual(TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC)) {
				String line2 = context.getString(R.string.login_ik_product_overrun_to);
				line2 = line2.replace("^d^", TimeAndDistanceUtils.getDateToStringDDMMYYYY(context, overrunToForPrint.toDateMidnight()));
				line1 += "\n" + line2;
			}

			return line1;
		}

		public String getTextWarningIfAny(Context context) {
			if (!isValidNowOrInFuture()) {
				return context.getString(R.string.login_ik_expired);
			}
			else if (validFrom.isBeforeNow() && validToForComparisons.minusWeeks(3).isBeforeNow()) {
				return context.getString(R.string.login_ik_expiring);
			}
			else {
				return "";
			}
		}
	}

	//
	// Class MpProductId
	//

	public static abstract class MpProductId extends ApiBase$ApiParcelable {
		/**
		 * Encodes as "type:payload", for example "2:12345" for a MapPhone product and "1:" for the
		 * whole card. decode reverses this.
		 */
		public String encode() {
			return getType() + ":" + encodeExt();
		}

		public static MpProductId decode(String encoded) {
			// Splits at the first colon only, so a payload containing colons is kept whole. Input
			// without a colon fails in substring, and an unknown type throws
			// NotImplementedException.
			int p = encoded.indexOf(':');
			int type = Integer.parseInt(encoded.substring(0, p));

			switch (type) {
				case MpProductWholeIk.TYPE:
					return MpProductWholeIk.INSTANCE;

				case MpProductIdMapPhoneProduct.TYPE:
					return MpProductIdMapPhoneProduct.decode(encoded.substring(p + 1));

				case MpProductIdCommuterTenDays.TYPE:
					return MpProductIdCommuterTenDays.decode(encoded.substring(p + 1));

				default:
					throw new Exceptions$NotImplementedException();
			}
		}

		protected abstract String encodeExt();

		public abstract int getType();
	}

	public static final class MpProductWholeIk extends MpProductId {
		/**
		 * Single instance standing for the card itself rather than a product. decode and CREATOR
		 * both return it.
		 */
		public static final MpProductWholeIk INSTANCE = new MpProductWholeIk();

		private MpProductWholeIk() {
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<MpProductWholeIk>() {
			@Override
			public MpProductWholeIk create(ApiDataIO$ApiDataInput input) {
				return INSTANCE;
			}

			@Override
			public MpProductWholeIk[] newArray(int size) {
				return new MpProductWholeIk[size];
			}
		};

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;

			// Any instance of this class is equal, which matches the constant hashCode below.
			return o instanceof MpProductWholeIk;
		}

		@Override
		public int hashCode() {
			return 148616876;
		}

		@Override
		protected String encodeExt() {
			return "";
		}

		@Override
		public int getType() {
			return TYPE;
		}

		private static final int TYPE = 1;
	}

	public static final class MpProductIdMapPhoneProduct extends MpProductId {
		/**
		 * MapPhone product id, or -1 when MapPhone gave none.
		 */
		public final long id;

		public MpProductIdMapPhoneProduct(long id) {
			this.id = id;
		}

		public MpProductIdMapPhoneProduct(ApiDataIO$ApiDataInput input) {
			// Reads the same single long that save writes, so the two must stay in step.
			this.id = input.readLong();
		}

		public static MpProductIdMapPhoneProduct decode(String encoded) {
			long id = Long.parseLong(encoded);
			return new MpProductIdMapPhoneProduct(id);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.write(id);
		}

		@Override
		public int hashCode() {
			// Folds the 64-bit id into an int the way Long.hashCode does, with a fixed offset.
			return 17 * 29 + (int) (id ^ (id >>> 32));
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;

			if (!(o instanceof MpProductIdMapPhoneProduct))
				return false;

			MpProductIdMapPhoneProduct other = (MpProductIdMapPhoneProduct) o;
			return id == other.id;
		}

		@Override
		protected String encodeExt() {
			return String.valueOf(id);
		}

		@Override
		public int getType() {
			return TYPE;
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<MpProductIdMapPhoneProduct>() {
			@Override
			public MpProductIdMapPhoneProduct create(ApiDataIO$ApiDataInput input) {
				return new MpProductIdMapPhoneProduct(input);
			}

			@Override
			public MpProductIdMapPhoneProduct[] newArray(int size) {
				return new MpProductIdMapPhoneProduct[size];
			}
		};

		private static final int TYPE = 2;
	}

	public static final class MpProductIdCommuterTenDays extends MpProductId {
		/**
		 * Ticket transaction code from the local tickets database. It may be null, and hashCode
		 * and equals handle that.
		 */
		public final String transId;

		public MpProductIdCommuterTenDays(String transId) {
			this.transId = transId;
		}

		public MpProductIdCommuterTenDays(ApiDataIO$ApiDataInput input) {
			// Mirrors save: one string is written and one string is read back.
			this.transId = input.readString();
		}

		public static MpProductIdCommuterTenDays decode(String encoded) {
			return new MpProductIdCommuterTenDays(encoded);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags) {
			output.write(transId);
		}

		@Override
		public int hashCode() {
			return 17 * 29 + EqualsUtils.hashCodeCheckNull(transId);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;

			if (!(o instanceof MpProductIdCommuterTenDays))
				return false;

			MpProductIdCommuterTenDays other = (MpProductIdCommuterTenDays) o;
			return EqualsUtils.equalsCheckNull(this.transId, other.transId);
		}

		@Override
		protected String encodeExt() {
			return transId;
		}

		@Override
		public int getType() {
			return TYPE;
		}

		public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<MpProductIdCommuterTenDays>() {
			@Override
			public MpProductIdCommuterTenDays create(ApiDataIO$ApiDataInput input) {
				return new MpProductIdCommuterTenDays(input);
			}

			@Override
			public MpProductIdCommuterTenDays[] newArray(int size) {
				return new MpProductIdCommuterTenDays[size];
			}
		};

		private static final int TYPE = 3;
	}

	private static String getProductDescTranslated(String currLangAbbrev, String productDesc) {
		// First capitalises a few lowercase leading words followed by a space, in every language.
		// Then the replacements run from the innermost call outward. Order matters: longer phrases
		// such as "TJ IN 50 1. tř." and "IN 50 1. tř. (-6)" are replaced before the bare "IN 50 1.
		// tř.", which is applied last and so does not match text already replaced.
		return getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			getProductDescTranslated(currLangAbbrev,
			productDesc.replace("žák ", "Žák ").replace("doplatek ", "Doplatek ").replace("důchodce ", "Důchodce ").replace("business ", "Business ").replace("obyčejná ", "Obyčejná "), "Žák (15-26 let)",
				"Student (15-25)", "Student (15-26 Jahre)"), "Žák 6-15 ", "Student (6-14)", "Student (6-15 Jahre)"), "Doplatek do 1. tř.", "Upgrade to 1st class", "Fahrpreisaufschlag 1. Klasse"),
				"IN 100 síťová 1. třídy", "IN 100 network ticket (1st class)", "Netzfahrkarte IN 100 (1. Klasse)"), "IN Business síťová 1. třídy",
				"IN Business network ticket (1st class)", "Netzfahrkarte IN Business (1. Klasse)"), "IN 100 síťová 2. třídy", "IN 100 network ticket (2nd class)",
				"Netzfahrkarte IN 100 (2. Klasse)"), "IN Důchodce", "IN Důchodce (\"IN Pensioner\")", "IN Důchodce (\"IN Rentner\")"),
				"TJ Žák (6-15)", "Student commuter (6-14)", "Streckenfahrkarte SCHÜLER (6-15 Jahre)"), "TJ Žák (15-26)",
				"Student commuter (15-25)", "Streckenfahrkarte SCHÜLER (15-26 Jahre)"), "TJ IN 25 1. tř.", "Commuter IN 25 (1st class)", "Streckenfahrkarte IN 25 (1. Klasse)"),
				"TJ IN 25 2. tř.", "Commuter IN 25 (2nd class)", "Streckenfahrkarte IN 25 (2. Klasse)"), "TJ Obyčejná 1. tř.", "Commuter reg. fare (1st class)",
				"Streckenfahrkarte Normalfahrpreis (1. Klasse)"), "TJ Obyčejná 2. tř.", "Commuter reg. fare (2nd class)",
				"Streckenfahrkarte Normalfahrpreis (2. Klasse)"), "TJ IN Žák (6-15)", "Student commuter (6-14) 25%", "Streckenfahrkarte SCHÜLER (6-15 Jahre) 25%"),
				"TJ IN Žák (15-26)", "Student commuter (15-25) 25%", "Streckenfahrkarte SCHÜLER (15-26 Jahre) 25%"), "TJ IN 50 1. tř.", "Commuter IN 50 (1st class)",
				"Streckenfahrkarte IN 50 (1. Klasse)"), "TJ IN 50 2. tř.", "Commuter IN 50 (2nd class)", "Streckenfahrkarte IN 50 (2. Klasse)"),
			"IN 50 1. tř. (-6)", "IN 50 1st class (0-6)", "IN 50 1. Klasse (0-6 Jahre)"), "TJ Region 2.tř. zlev.", "Commuter Ticket Region, 2nd cl., discounted",
				"Streckenfahrkarte Region, 2. Kl., ermäßigt"), "TJ Region 2.tř.", "Commuter Ticket Region, 2nd cl.", "Streckenfahrkarte Region, 2. Kl."),
			"Tratová měsíční základní - 10 dní", "Monthly commuter ticket - 10 days", "Monats-Streckenfahrkarte - 10 Tage"), "IN 50 1. tř.",
			"IN 50 (1st class)", "IN 50 (1. Klasse)");
	}

	private static String getProductDescTranslated(String currLangAbbrev, String productDesc, String findTxt, String replaceEn, String replaceDe) {
		// Only "de" and "en" change the text. Any other language returns it unchanged, and a null
		// abbreviation throws NullPointerException from the string switch.
		switch (currLangAbbrev) {
			case "de":
				return productDesc.replace(findTxt, replaceDe);

			case "en":
				return productDesc.replace(findTxt, replaceEn);

			default:
				return productDesc;
		}
	}

	//
	// MpExceptionWrapper
	//

	private static class MpExceptionWrapper extends RuntimeException {
		public MpExceptionWrapper(MapPhoneException mpe) {
			// Logs in the constructor, so each wrapped MapPhone failure is recorded even when a
			// caller later catches the exception.
			super("MapPhoneException thrown while calling MP API function", mpe);

			LogUtils.e(TAG, getMessage(), this);
		}
	}

	//
	// MP expire notifications
	//

	private static int notifExpireCounter = 0; // we will try to show 5 notifications max

	/**
	 * Runs only when the stored IK list has a VIK/OIK card with a matching MapPhone account. It
	 * checks each product, then the card's own end of validity. It sets an alarm for the earliest
	 * pending notice within three days and replaces the stored notification records with the ones
	 * collected in this run. Any exception is logged and sent to the crash reporter.
	 */
	public static void processMpExpireNotifications(Context context) {
		GlobalContext globalContext = GlobalContext.get();

		try {
			CommonDb commonDb = globalContext.getCommonDb();
			IpwsSessionAndLogin$IpwsUserAccountIKList ikList = commonDb.getIkList();

			if (ikList != null) {
				IpwsSessionAndLogin$IpwsUserAccountIK accountIk = ikList.tryFindVikOrOik();

				if (accountIk != null) {
					MapPhoneAccountInfo accountInfo = tryFindAccount(accountIk.sCardNum);

					if (accountInfo != null) {
						// ok we can look for the MP products and card
						ArrayList products = getProducts(accountInfo.username);
						ArrayList updatedMpExpireNotifInfos = new ArrayList();
						// Products or cards that ended more than seven days before today's
						// midnight are ignored.
						DateMidnight minValidTo = new DateMidnight().minusDays(7);
						// Starts at the maximum sentinel, so the first future notification instant
						// always replaces it.
						CommonClasses$ObjMutableWrp nextExpirationForAlarm = new CommonClasses$ObjMutableWrp(TimeAndDistanceUtils.MAX_VALUE_DATE_TIME_UTC);

						// A blocked account gets no product notifications at all.
						if (accountInfo.status != MapPhoneAccountInfo.Status.BLOCKED) {
							for (MpProduct prod : (Collection<MP.MpProduct>) products) {
								if (prod.status != MapPhoneProductStatus.CANCELLED && prod.validToForComparisons.isAfter(minValidTo)) {
									CommonDb.MpExpireNotifInfo ntf = processMpExpireNotificationsFor(context, commonDb, prod.productId, accountInfo.username,
										prod.validFrom, prod.validToForComparisons, prod.validToForPrint, prod.description,
										R.string.notif_ik_app_expiring_text, R.string.notif_ik_app_expired_text, nextExpirationForAlarm);
									if (ntf != null) {
										updatedMpExpireNotifInfos.add(ntf);
									}
								}
							}
						}

						if (accountInfo.endOfValidity != null) {
							DateTime endOfValidityMinusOneMinute = new DateTime(accountInfo.endOfValidity);
							// The raw end time is used for comparisons, and one minute later is
							// used as the printed date.
							DateTime endOfValidityToday = endOfValidityMinusOneMinute.plusMinutes(1);

							if (endOfValidityMinusOneMinute.isAfter(minValidTo)) {
								// For a blocked account, the card notice is handled only once its
								// end has already passed.
								if (accountInfo.status != MapPhoneAccountInfo.Status.BLOCKED || endOfValidityMinusOneMinute.isBeforeNow()) {
									CommonDb.MpExpireNotifInfo ntf = processMpExpireNotificationsFor(context, commonDb,
										MpProductWholeIk.INSTANCE, accountInfo.username,
										null, endOfValidityMinusOneMinute, endOfValidityToday, "",
										R.string.notif_ik_card_expiring_text, R.string.notif_ik_card_expired_text, nextExpirationForAlarm);
									if (ntf != null) {
										updatedMpExpireNotifInfos.add(ntf);
									}
								}
							}
						}

						// Only an instant within the next three days gets an alarm. A later one is
						// picked up by a future run of this method.
						if (((DateTime) nextExpirationForAlarm.value).isAfterNow() && ((DateTime) nextExpirationForAlarm.value).isBefore(DateTime.now().plusDays(3))) {
							// we have an expiration within 3 days from now. we need to set alarm to remind user of the expiration
							AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

							// A fixed request code with FLAG_UPDATE_CURRENT makes each call
							// replace the one earlier pending alarm rather than add another.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
								new Intent(context, LocalNotificationsAlarmReceiver.class),
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

							// RTC does not wake the device, so the alarm fires at the next wake
							// after the set time.
							alarmManager.set(AlarmManager.RTC, ((DateTime) nextExpirationForAlarm.value).getMillis(), pendingIntent);
							LogUtils.d(TAG, "processMpExpireNotifications: alarm set for: " + ((DateTime) nextExpirationForAlarm.value).toString());
						}

						// Records that produced no entry this run are dropped from storage,
						// because the stored list is replaced as a whole.
						commonDb.setMpExpireNotifInfos(updatedMpExpireNotifInfos);
					}
				}
			}
		}
		catch (Exception e) {
			LogUtils.e(TAG, "Exception throw while executing processMpExpireNotifications", e);
			globalContext.logExceptionToCrashlytics(e);
		}
	}

	/**
	 * Handles two stages per product: an "expiring" notice 7 days and 12 hours before the end, and
	 * an "expired" notice at the end. A stage that fires gets a new record with its timestamp. A
	 * stage not yet due may move nextExpirationForAlarm earlier. With nothing fired, the stored
	 * record or null is returned.
	 */
	private static CommonDb.MpExpireNotifInfo processMpExpireNotificationsFor(Context context, CommonDb commonDb, MpProductId productId,
		String accountUsername, DateTime validFrom, DateTime validToForComparisons, DateTime validToForPrint, String productDesc,
		int textRes1, int textRes2, CommonClasses$ObjMutableWrp nextExpirationForAlarm)
	{
		CommonDb.MpExpireNotifInfo mpExpireNotifInfo = commonDb.getMpExpireNotifInfo(productId);

		// The expiring stage is skipped if it was already notified, if the product has already
		// ended, or if it spans 7 days or fewer. The card (validFrom null) is exempt from the span
		// check.
		if ((mpExpireNotifInfo == null || mpExpireNotifInfo.timestampExpiringNotified <= 0) && validToForComparisons.isAfterNow() &&
			(validFrom == null || Days.daysBetween(validFrom.toLocalDate(), validToForComparisons.toLocalDate()).getDays() > 7))
		{
			// For an end at 00:00 on day D, the target is 12:00 on day D−8, then moved into the
			// 08:00–20:00 window.
			DateTime notificationInstant = fixMpExpireNotificationTime(validToForComparisons.minusDays(7).minusHours(12));
			if (notifyMpExpireIfCanNow(context, notificationInstant, accountUsername, textRes1, productDesc, validToForPrint, productId)) {
				mpExpireNotifInfo = new CommonDb.MpExpireNotifInfo(productId, System.currentTimeMillis(), 0);
			}
			else if (notificationInstant.isBefore((ReadableInstant) nextExpirationForAlarm.value) && notificationInstant.isAfterNow()) {
				nextExpirationForAlarm.value = notificationInstant;
			}
		}

		if (mpExpireNotifInfo == null || mpExpireNotifInfo.timestampExpiredNotified <= 0) {
			DateTime notificationInstant = fixMpExpireNotificationTime(validToForComparisons);
			if (notifyMpExpireIfCanNow(context, notificationInstant, accountUsername, textRes2, productDesc, validToForPrint, productId)) {
				// Keeps the expiring timestamp, which may have been set by the stage above in this
				// same call.
				mpExpireNotifInfo = new CommonDb.MpExpireNotifInfo(productId,
					mpExpireNotifInfo  != null ? mpExpireNotifInfo.timestampExpiringNotified : 0, System.currentTimeMillis());
			}
			else if (notificationInstant.isBefore((ReadableInstant) nextExpirationForAlarm.value) && notificationInstant.isAfterNow()) {
				nextExpirationForAlarm.value = notificationInstant;
			}
		}

		return mpExpireNotifInfo;
	}

	/**
	 * A time in the past becomes now. A time before 08:00 moves to 08:00 the same day, and 20:00
	 * or later moves to 08:00 the next day. For example, 21:30 becomes 08:00 the next day, which
	 * is in the future, so the caller waits and sets an alarm instead.
	 */
	private static DateTime fixMpExpireNotificationTime(DateTime original) {
		DateTime dtNew = original.isBeforeNow() ? new DateTime() : original;

		if (dtNew.getHourOfDay() < 8) {
			dtNew = dtNew.withTime(8, 0, 0, 0);
		}
		else if (dtNew.getHourOfDay() >= 20) {
			dtNew = dtNew.plusDays(1).withTime(8, 0, 0, 0);
		}

		return dtNew;
	}

	private static boolean notifyMpExpireIfCanNow(Context context, DateTime notificationInstant, String accountUserName, int textRes,
		String productDesc, DateTime validToForPrint, MpProductId productId)
	{
		// Not due yet, so nothing is posted and the caller may schedule an alarm.
		if (notificationInstant.isAfterNow()) {
			return false;
		}

		// "^d1^" becomes the product description in italics and "^d2^" becomes the printed end
		// date, then the text is parsed as HTML.
		String txt = context.getString(textRes).replace("^d1^",  "<i>" + productDesc + "</i>")
			.replace("^d2^", TimeAndDistanceUtils.getDateToStringNoDayOfWeek(context, validToForPrint.toDateMidnight(), true));

		Spanned htmlTxt = CustomHtml.fromHtml(txt);

		// Creates an Intent for the Activity
		TaskStackBuilder resultStackBuilder = TaskStackBuilder.create(context);
		// Adds the Intent that starts the Activity to the top of the stack
		resultStackBuilder.addNextIntent(MainActivity.createIntent(context, 1));
		resultStackBuilder.addNextIntent(AlertActivity.createIntentForMpExpireNotif(context, productId));

		// The channel is created or reused by id. The sound comes from the user's notification
		// sound preference.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
				NotificationUtils.createChannel(context, context.getString(R.string.notif_channel_inkarta_id), R.string.notif_channel_inkarta, true))
			.setSmallIcon(R.drawable.stat_sys_logo)
			.setLights(context.getResources().getColor(R.color.primary_normal), 1000, 10000)
			.setVibrate(new long[] { 0, 600 })
			.setSound(GlobalContext.get().getSharedPrefDb().getOptNotifSoundUri())
			.setContentTitle(context.getString(R.string.notif_ik_title).replace("^d^", accountUserName))
			.setContentText(htmlTxt)
			.setContentIntent(resultStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
			.setAutoCancel(true)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(htmlTxt));

		Notification notification = mBuilder.build();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Issues the notification.

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || mNotificationManager.areNotificationsEnabled()) {
			// The id cycles through 1021 to 1025, so at most five of these notifications are shown
			// and a sixth replaces the oldest slot. Before API 33 the notification is posted
			// without checking whether notifications are enabled.
			mNotificationManager.notify(1021 + (notifExpireCounter++ % 5), notification);
		}

		// the notification function returns true even when the notification was dropped on API 33+
		// because notifications are disabled.

		return true;
	}
}
