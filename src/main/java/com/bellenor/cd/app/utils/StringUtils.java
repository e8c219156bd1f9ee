/*
 * Builds user-facing text and checks user input for the app. It produces status lines with an
 * inline icon, station service hours, train restriction summaries, coach and seat lists, prices
 * kept in hundredths, refund and passenger summaries, and spaced IK numbers, and it validates
 * names, e-mails and phone numbers. Some results are HTML strings that use "<BR />" and CustomHtml
 * tags, while others use '\n'. The three status icons and the color-name table are cached in
 * static fields on first use, so resources from the first call's Context serve every later call.
 */
package com.bellenor.cd.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.cmn.CmnCommon$IResult;
import com.bellenor.cd.api.cmn.CmnCommon$ITrainIdDepArr;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerListData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPassengerWithCards;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsExceptionExclusionData;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsStationService;
import com.bellenor.cd.api.ipws.IpwsStations$IpwsStationServiceInfo;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsCoachPlaces;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.html.Html;
import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.utils.ViewUtils;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Duration;

public abstract class StringUtils {

	/**
	 * A null result gives an empty string. Otherwise the result's offline flag and
	 * elapsed-realtime timestamp go to the overload below.
	 */
	public static CharSequence getTextOnlineOffline(final Context context, CmnCommon$IResult result, boolean smallText, boolean showEllipsis) {
		if (result == null) return "";
		return getTextOnlineOffline(context, result.isOfflineResult(), result.getTimeStampElapsedRealtime(), smallText, showEllipsis);
	}

	/**
	 * Each icon is loaded once, mutated and then shared by every later call. Its bounds run
	 * vertically from minus its height to 0, so the image's bottom edge sits at the origin.
	 */
	private static Drawable icOnline;
	private static Drawable icOnlineOld;
	private static Drawable icOffline;
	public static CharSequence getTextOnlineOffline(final Context context, boolean isOffineResult, long timeStamp, boolean smallText, boolean showEllipsis) {
		// The timestamp must come from SystemClock.elapsedRealtime, because the age is measured
		// against that clock. For example, a result taken 90000 ms ago counts as up to date when
		// it is online and smallText is false.
		long timeDiffMs = SystemClock.elapsedRealtime() - timeStamp;

		final Drawable d;
		CharSequence txt;
		// up to 100 s counts as up to date, up to 10 min as an older online result
		if (!isOffineResult && !smallText && timeDiffMs <= 100000L) {
			if (icOnline == null) {
				icOnline = context.getResources().getDrawable(R.drawable.ic_online).mutate();
				int h = icOnline.getIntrinsicHeight(), w = icOnline.getIntrinsicWidth();
				icOnline.setBounds(0, -h, w, 0);
			}
			d = icOnline;

			txt = CustomHtml.getImgTag("icon")+CustomHtml.getHardSpaces2(2) +
					CustomHtml.getFontColorTag(
							context.getString(R.string.up_to_date) + (showEllipsis ? context.getString(R.string.ellipsis) : ""),
							context.getResources().getColor(R.color.action_bar_tertiary));
		}
		else {
			// This branch runs for offline results, for small text, or for anything older than 100
			// s. An online result up to 600000 ms old gets the older-online icon, and everything
			// else gets the offline icon. For example, a small-text online result 30 s old shows
			// the older icon with the synced-before text.
			if (!isOffineResult && timeDiffMs <= 600000L) {
				if (icOnlineOld == null) {
					icOnlineOld = context.getResources().getDrawable(R.drawable.ic_online_old).mutate();
					int h = icOnlineOld.getIntrinsicHeight(), w = icOnlineOld.getIntrinsicWidth();
					icOnlineOld.setBounds(0, -h, w, 0);
				}
				d = icOnlineOld;
			}
			else {
				if (icOffline == null) {
					icOffline = context.getResources().getDrawable(R.drawable.ic_offline).mutate();
					int h = icOffline.getIntrinsicHeight(), w = icOffline.getIntrinsicWidth();
					icOffline.setBounds(0, -h, w, 0);
				}
				d = icOffline;
			}

			// Offline results show the offline-data string. Online results replace the "^d^"
			// placeholder with the hours-and-minutes duration from timeStamp to now.
			txt = CustomHtml.getImgTag("icon")+CustomHtml.getHardSpaces2(2) +
					CustomHtml.getFontColorTag(
							(isOffineResult ?
									context.getString(R.string.offline_data) :
									context.getString(R.string.synced_before_x).replace("^d^",
											TimeAndDistanceUtils.getDurationToStringHM(context, new Duration(timeStamp, SystemClock.elapsedRealtime()), false))) +
									(showEllipsis ? context.getString(R.string.ellipsis) : ""),
									context.getResources().getColor(R.color.action_bar_tertiary));
		}

		// The getter returns the chosen drawable whatever the source, so the single "icon" img tag
		// resolves to it.
		return CustomHtml.fromHtml(txt.toString(), new Html.ImageGetter() {
			public Drawable getDrawable(String source) { return d; }
		});
	}
	/**
	 * Appends the description when asked, then the first non-blank phone number, then the
	 * office-hours heading followed by each info's hours. Parts are separated by double breaks. An
	 * empty aoInfo yields only the description, or an empty string.
	 */
	public static String generateHtmlDesc(Context context, IpwsStations$IpwsStationService ss, boolean addSvcComment) {
		StringBuilder b = new StringBuilder();
		if (addSvcComment && !TextUtils.isEmpty(ss.sDescription)) {
			b.append(ss.sDescription);
		}

		if (ss.aoInfo.size() > 0) {
			loop: for (IpwsStations$IpwsStationServiceInfo ssi : ss.aoInfo) {
				if (!TextUtils.isEmpty(ssi.sPhone.trim())) {
					if (b.length() > 0) b.append("<BR /><BR />");
					b.append(context.getString(R.string.sd_services_phone_num_abbrev)+": "+ssi.sPhone.trim());
					// Only the first info that has a phone number contributes one.
					break loop;
				}
			}

			if (b.length() > 0) b.append("<BR /><BR />");
			b.append(context.getString(R.string.sd_services_office_hours));

			int cnt = 0;
			for (IpwsStations$IpwsStationServiceInfo ssi : ss.aoInfo) {
				b.append("<BR />");
				// Adds an extra 5dp-sized break before every entry except the first, which spaces
				// the entries apart.
				if (cnt != 0) b.append(CustomHtml.getTextSizeTag("<BR />", ViewUtils.getPixelsFromDp(context, 5)));
				b.append(generateHtmlDesc(context, ssi));
				cnt++;
			}
		}

		return b.toString();
	}
	/**
	 * Writes "weekdays: times", or the empty-hours string when both are empty. The time comment
	 * and then the service comment follow, each on its own line.
	 */
	public static String generateHtmlDesc(Context context, IpwsStations$IpwsStationServiceInfo ssi) {
		StringBuilder b = new StringBuilder();

		if (TextUtils.isEmpty(ssi.sWeekdays) && TextUtils.isEmpty(ssi.sTimes)) {
			b.append(context.getString(R.string.sd_services_office_hours_empty));
		}
		else {
			if (!TextUtils.isEmpty(ssi.sWeekdays)) b.append(ssi.sWeekdays+": ");
			// Inserts a space after a comma that sits between digits. For example,
			// "8:00-12:00,13:00-15:00" becomes "8:00-12:00, 13:00-15:00".
			b.append(ssi.sTimes.replaceAll("(\\d)(,)(\\d)", "$1, $3"));
		}

		if (!TextUtils.isEmpty(ssi.sTimeComment)) {
			if (b.length() > 0) b.append("<BR />");
			b.append(ssi.sTimeComment);
		}

		if (!TextUtils.isEmpty(ssi.sSvcComment)) {
			if (b.length() > 0) b.append("<BR />");
			b.append(ssi.sSvcComment);
		}

		return b.toString();
	}

	/**
	 * Combines the first item's start station, the last item's end station and the first departure
	 * time. The list must not be empty.
	 */
	public static String getJourneyDesc(Context context, ImmutableList<? extends CmnCommon$ITrainIdDepArr> items) {
		return items.get(0).getStationName1()+" - "+items.get(items.size()-1).getStationName2()+
				", "+TimeAndDistanceUtils.getTimeToString(context, items.get(0).getDateTimeDep1());
	}

	/**
	 * NFD splits accented letters into a base letter plus combining marks, and the regex then
	 * deletes the marks, so "é" becomes "e". A null input returns null.
	 */
	public static String removeAccents(String str) {
		if (str == null) return null;
		str = Normalizer.normalize(str, Normalizer.Form.NFD);
		str = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(str).replaceAll("");
		return str;
	}

	/**
	 * Sorts the entries by bException into exceptions and exclusions. Exceptions are written
	 * first, then exclusions on a new line. Each group uses a singular or plural label followed by
	 * its sections; for example, three exclusions give "<plural label> A, B, C". Empty input
	 * returns "".
	 */
	public static String getTrainRestrictionsDesc(Context context, ImmutableList<IpwsCommon$IpwsExceptionExclusionData> restrictions) {
		ArrayList<IpwsCommon$IpwsExceptionExclusionData> except = new ArrayList<>();
		ArrayList<IpwsCommon$IpwsExceptionExclusionData> restr = new ArrayList<>();

		for (IpwsCommon$IpwsExceptionExclusionData ee : restrictions) {
			if (ee.bException) except.add(ee);
			else restr.add(ee);
		}

		StringBuilder b = new StringBuilder();

		if (except.size() > 1) {
			b.append(context.getString(R.string.train_restrictions_exception_in_section_plural) + " ");
			for (int i = 0; i < except.size(); i++) {
				if (i > 0) b.append(", ");
				b.append(except.get(i).sSection);
			}
		}
		else if (except.size() == 1) {
			b.append(context.getString(R.string.train_restrictions_exception_in_section) + " " +
					except.get(0).sSection);
		}

		if (restr.size() > 0) {
			if (b.length() > 0) b.append('\n');

			if (restr.size() > 1) {
				b.append(context.getString(R.string.train_restrictions_exclusion_in_section_plural) + " ");
				for (int i = 0; i < restr.size(); i++) {
					if (i > 0) b.append(", ");
					b.append(restr.get(i).sSection);
				}
			}
			else if (restr.size() == 1) {
				b.append(context.getString(R.string.train_restrictions_exclusion_in_section) + " " +
						restr.get(0).sSection);
			}
		}

		return b.toString();
	}

	/**
	 * Joins each coach's text with ", " in the collection's iteration order.
	 */
	public static String getCoachPlacesText(Context context, Collection<? extends IpwsTickets$IpwsCoachPlaces> data, boolean isCompact) {
		StringBuilder b = new StringBuilder();

		for (IpwsTickets$IpwsCoachPlaces cp : data) {
			if (b.length() > 0) b.append(", ");
			b.append(getCoachPlacesText(context, cp, isCompact));
		}

		return b.toString();
	}

	/**
	 * Writes the coach label when there is an ID, then the place numbers. Compact mode always
	 * inserts " / ", while full mode inserts a singular or plural seat label. For example, coach
	 * "5" with places [12, 13] gives "<coach> 5, <seats> 12, 13" in full mode and "<coach> 5 / 12,
	 * 13" in compact mode.
	 */
	public static String getCoachPlacesText(Context context, IpwsTickets$IpwsCoachPlaces cp, boolean isCompact) {
		StringBuilder b = new StringBuilder();

		if (!TextUtils.isEmpty(cp.sCoachId)) {
			b.append(context.getString(R.string.bp_reservation_coach)+" "+cp.sCoachId);
		}

		if (cp.aiPlaceNum.size() > 0) {
			if (isCompact) {
				b.append(" / ");
			}
			else {
				if (b.length() > 0) b.append(", ");
				b.append(context.getString(cp.aiPlaceNum.size() == 1 ? R.string.bp_reservation_seat : R.string.bp_reservation_seats) + " ");
			}

			for (int i = 0; i < cp.aiPlaceNum.size(); i++) {
				if (i > 0) b.append(", ");
				b.append((Object) cp.aiPlaceNum.get(i));
			}
		}

		return b.toString();
	}

	/**
	 * Always prints two decimal places. The decimal separator follows the default locale.
	 */
	private static final DecimalFormat dfPrice = new DecimalFormat("0.00");
	public static String getPriceText(Context c, int priceHal) {
		return getPriceText(c, priceHal, false);
	}
	/**
	 * priceHal is in hundredths. Whole amounts drop the decimals, so 1500 gives "15" and 1550
	 * gives "15.50" with the locale separator. The currency string is appended unless shortVersion
	 * is set.
	 */
	public static String getPriceText(Context c, int priceHal, boolean shortVersion) {
		if (priceHal % 100 == 0) {
			return (priceHal/100)+(shortVersion ? "" : " " + c.getString(R.string.bp_czk));
		}

		return dfPrice.format(priceHal/100.0) + (shortVersion ? "" : " "+c.getString(R.string.bp_czk));
	}

	/**
	 * The count selects the plural form and is also passed as the format argument.
	 */
	public static String getBenefitsText(Context c, int count) {
		return c.getResources().getQuantityString(R.plurals.benefits, count, count);
	}
	/**
	 * The price is shown when it is positive, or when it is zero and there are no benefits.
	 * Benefits follow after " + ". For example, (300, 1) gives "3 <currency> + <benefits>", (0, 2)
	 * gives only the benefits text, and (0, 0) gives the zero price.
	 */
	public static String getRefundText(Context c, int priceHal, int discountsCnt) {
		String s = "";

		if (priceHal > 0 || (priceHal == 0 && discountsCnt <= 0))
			s += getPriceText(c, priceHal);
		if (discountsCnt > 0)
			s += (s.length() > 0 ? " + " : "") + getBenefitsText(c, discountsCnt);

		return s;
	}

	/**
	 * An ID that already contains a space is returned as it is. Lengths 7, 10 and 18 are split
	 * into groups of 1-3-3, 1-3-3-3 and 1-3-4-3-3-3-1 joined by spaces, so "1234567" becomes "1
	 * 234 567". Any other length is copied unchanged.
	 */
	public static String formatIkNumber(String id) {
		if (id.contains(" ")) return id;
		StringBuilder res = new StringBuilder();

		CommonClasses$IntMutableWrp pos = new CommonClasses$IntMutableWrp(0);

		if (id.length() == 7) {
			formatIkNumberStep(id, res, pos, 1);
			formatIkNumberStep(id, res, pos, 3);
			formatIkNumberStep(id, res, pos, 3);
		}
		else if (id.length() == 10) {
			formatIkNumberStep(id, res, pos, 1);
			formatIkNumberStep(id, res, pos, 3);
			formatIkNumberStep(id, res, pos, 3);
			formatIkNumberStep(id, res, pos, 3);
		}
		else if (id.length() == 18) {
			formatIkNumberStep(id, res, pos, 1);
			formatIkNumberStep(id, res, pos, 3);
			formatIkNumberStep(id, res, pos, 4);
			formatIkNumberStep(id, res, pos, 3);
			formatIkNumberStep(id, res, pos, 3);
			formatIkNumberStep(id, res, pos, 3);
			formatIkNumberStep(id, res, pos, 1);
		}
		else {
			res.append(id);
		}

		return res.toString();
	}
	/**
	 * pos is a cursor shared by the steps of one call. Each step adds a space unless it writes the
	 * first group, copies the next nextDigitsCount characters and advances the cursor.
	 */
	private static void formatIkNumberStep(String id, StringBuilder res, CommonClasses$IntMutableWrp pos, int nextDigitsCount) {
		if (res.length() > 0) res.append(' ');
		res.append(id.substring(pos.value, pos.value+nextDigitsCount));
		pos.value += nextDigitsCount;
	}

	/**
	 * Accents are removed first, so accented letters count as plain ASCII. The name needs at least
	 * two space-separated tokens of two or more characters, and every character must be an ASCII
	 * letter, a space or one of the listed punctuation marks. For example, "Ab Cd" passes, while
	 * "A Bcd" fails.
	 */
	public static boolean isValidFirstAndLastName(String str) {
		str = removeAccents(str);
		String[] toks = str.split(" ");
		int tokValidCnt = 0;
		for (int i = 0; i < toks.length; i++)
			if (toks[i].length() >= 2) tokValidCnt++;
		if (tokValidCnt < 2) return false;

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c < 'a' || c > 'z') &&
					(c < 'A' || c > 'Z') &&
					c != ' ' &&
					c != ',' &&
					c != '.' &&
					c != '-' &&
					c != '\u00a8' &&
					c != ';' &&
					c != '\u00b4' &&
					c != ':' &&
					c != '\'' &&
					c != '"' &&
					c != '`' &&
					c != '~') return false;
		}

		return true;
	}

	public static boolean isEmailValid(String email) {
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_!#$%&'*+/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (!matcher.matches()) {
			return false;
		}

		int monkeyIdx = email.indexOf('@');
		int lastDotIdx = email.lastIndexOf('.');
		if (monkeyIdx+1 >= lastDotIdx || lastDotIdx+2 >= email.length()) {
			return false;
		}
		return true;
	}

	/**
	 * A leading "+" is rewritten as "0", so "+420123456789" becomes "0420123456789". That is 13
	 * digits, inside the allowed range of 12 to 14 characters, so the number is valid.
	 */
	public static boolean isPhoneNumberValid(String phoneNum) {
		if (!phoneNum.startsWith("+") && !phoneNum.startsWith("00")) return false;
		if (phoneNum.startsWith("+")) phoneNum = "0"+phoneNum.substring(1);
		if (phoneNum.length() < 12 || phoneNum.length() > 14) return false;
		if (!phoneNum.matches("\\d+")) return false;
		return true;
	}


	/**
	 * Lazily built map from resolved ARGB color ints to display names, using the global
	 * application context.
	 */
	private static SparseArray<String> naklikColors;
	public static String getNaklikColorName(int color) {
		Context c = GlobalContext.get().getAndroidContext();
		if (naklikColors == null) {
			naklikColors = new SparseArray<>();
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_red), c.getString(R.string.bp_naklik_card_color_red));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_pink), c.getString(R.string.bp_naklik_card_color_pink));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_purple), c.getString(R.string.bp_naklik_card_color_purple));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_indigo), c.getString(R.string.bp_naklik_card_color_indigo));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_blue), c.getString(R.string.bp_naklik_card_color_blue));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_light_blue), c.getString(R.string.bp_naklik_card_color_light_blue));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_cyan), c.getString(R.string.bp_naklik_card_color_cyan));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_turquoise), c.getString(R.string.bp_naklik_card_color_turquoise));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_green), c.getString(R.string.bp_naklik_card_color_green));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_lime), c.getString(R.string.bp_naklik_card_color_lime));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_orange), c.getString(R.string.bp_naklik_card_color_orange));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_brown), c.getString(R.string.bp_naklik_card_color_brown));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_brown_light), c.getString(R.string.bp_naklik_card_color_brown_light));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_gray_light), c.getString(R.string.bp_naklik_card_color_gray_light));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_blue_gray), c.getString(R.string.bp_naklik_card_color_blue_gray));
			naklikColors.put(ContextCompat.getColor(c, R.color.naklik_gray), c.getString(R.string.bp_naklik_card_color_gray));
		}

		// Colors that are not in the table get the unknown-color name.
		String res = naklikColors.get(color);
		if (res == null) res = c.getString(R.string.bp_naklik_card_color_unknown);
		return res;
	}

	public static String getPassengersSelectionTextHtml(Context c, IpwsBuyProcess$IpwsPassengerListData data, IpwsBuyProcess$IpwsPriceRequest priceRequest) {
		return getPassengersSelectionTextHtml(c, data, priceRequest.aoPassengers, priceRequest.isAddedServicesOnly());
	}
	/**
	 * Any invalid ID yields the invalid-IDs message. Otherwise the text shows the first passenger
	 * as "Nx title / cards", with the count prefix only above 1. A smaller line follows with the
	 * total count of all other passengers, then a reservation-only note when that flag is set. The
	 * list must not be empty; counts [2, 1, 3] give "2x …" and an "another" count of 4.
	 */
	public static String getPassengersSelectionTextHtml(Context c, IpwsBuyProcess$IpwsPassengerListData data, ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> addedPassengers, boolean isAddedServicesOnly) {
		boolean validIds = data.passengersHasValidIds(addedPassengers);

		if (!validIds) {
			return c.getString(R.string.passengers_invalid_ids);
		}

		IpwsBuyProcess$IpwsPriceRequestPassenger first = addedPassengers.get(0);
		StringBuilder res = new StringBuilder();
		if (first.iCount > 1) res.append(first.iCount+"x ");
		res.append(data.getPassengerById(first.oPassenger.iPassengerId).sTitle);
		res.append(" / ");
		res.append(getPassengerCardsText(c, data, first.oPassenger));

		if (addedPassengers.size() > 1) {
			int anotherCnt = 0;
			for (int i = 1; i < addedPassengers.size(); i++)
				anotherCnt += addedPassengers.get(i).iCount;
			res.append("\n");
			res.append(
					CustomHtml.getTextSizeTag(
							c.getResources().getQuantityString(R.plurals.passengers_another_count, anotherCnt, anotherCnt),
							c.getResources().getDimensionPixelSize(R.dimen.text_micro)
							)
					);
		}

		if (isAddedServicesOnly) {
			res.append("\n");
			res.append(
					CustomHtml.getTextSizeTag(
							c.getString(R.string.passengers_reservation_only),
							c.getResources().getDimensionPixelSize(R.dimen.text_micro))
					);
		}

		return res.toString();
	}
	/**
	 * No cards gives the no-discount text. Otherwise the card titles are joined with ", ".
	 */
	public static String getPassengerCardsText(Context c, IpwsBuyProcess$IpwsPassengerListData data, IpwsBuyProcess$IpwsPassengerWithCards p) {
		if (p.aiCardIds.size() == 0) return c.getString(R.string.passengers_no_discount);

		StringBuilder res = new StringBuilder();
		for (int i = 0; i < p.aiCardIds.size(); i++) {
			if (i > 0) res.append(", ");
			res.append(data.getCardById(p.aiCardIds.get(i)).sTitle);
		}
		return res.toString();
	}
}
