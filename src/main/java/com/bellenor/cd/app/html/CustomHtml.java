/*
 * Builds small HTML fragments for timetable text and turns them back into styled Android text. The
 * static builders emit ordinary tags plus span elements whose class and extra attributes (colors,
 * flags, drawable ids, paddings, pixel sizes) carry everything needed to rebuild a span later.
 * fromHtml feeds such markup to Html.fromHtml together with CustomTagHandler, which reads those
 * attributes back and attaches typeface, rounded-rectangle, image, size and strikethrough spans.
 * Both typefaces are cached in static fields on first use, and the handler keeps a per-parse stack
 * so each closing span tag can be matched to its opening one.
 */
package com.bellenor.cd.app.html;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;

import androidx.core.content.ContextCompat;

import com.bellenor.cd.api.base.BaseClasses$FixedCodeString;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.utils.IconUtils;
import com.bellenor.liban.utils.ColorUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public abstract class CustomHtml
{	
	/**
	 * Lazily filled caches shared by every caller and parse; nothing resets them, so the first
	 * created instance is reused for the life of the process.
	 */
	private static Typeface ttFontTypeface;
	private static Typeface mediumTypeface;
	
	/**
	 * Only the context of the first call is used; later calls return the cached asset typeface
	 * without touching the context.
	 */
	public static Typeface getTtFontTypeface(Context context)
	{
		if (ttFontTypeface != null)
			return ttFontTypeface;
		else
		{
			ttFontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Timetable.ttf");
			return ttFontTypeface;
		}
	}
	public static Typeface getMediumTypeface()
	{
		if (mediumTypeface != null)
			return mediumTypeface;
		else
		{
			mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
			return mediumTypeface;
		}
	}
	
	/**
	 * Produces count-1 no-break spaces followed by one normal space, so a line can wrap only after
	 * the gap; count 3 gives two U+00A0 and a space, and count 0 or less gives an empty string.
	 */
	public static String getHardSpaces2(int count)
	{
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < count; i++)
			res.append(i == count - 1 ? ' ' : '\u00A0');
		return res.toString();
	}
	
	/**
	 * The flag is shifted by getTtFontChar into the timetable glyph range and wrapped in a ttfont
	 * span, which CustomTagHandler later renders with the asset typeface.
	 */
	public static String getTtFontHtmlTag(int asciiFlag)
	{
		return CustomHtml.getTtFontHtmlTag(Character.toString(CustomHtml.getTtFontChar(asciiFlag)));
	}
	
	public static String getTtFontHtmlTag(String val)
	{
		return "<span class=\"ttfont\">" + val + "</span>";
	}
	
	public static String getMediumTypefaceTag(String val)
	{
		return "<span class=\"mediumtpf\">" + val + "</span>";
	}
	
	public static String getTextSizeTag(String val, int sizeSp)
	{
		return "<span class=\"size\" size=\"" + sizeSp + "\">" + val + "</span>";
	}
	
	public static String getFontColorTag(String val, int color)
	{
		return "<font color=\"" + ColorUtils.getHtmlColor(color) + "\">" + val + "</font>";
	}
	
	public static String getBoldTag(String val)
	{
		return "<b>" + val + "</b>";
	}
	
	public static String getItalicTag(String val)
	{
		return "<i>" + val + "</i>";
	}
	
	public static String getUnderlineTag(String val)
	{
		return "<u>" + val + "</u>";
	}
	
	public static String getStrikeTag(String val)
	{
		return "<strike>" + val + "</strike>";
	}
	
	public static String getImgTag(String src)
	{
		return "<img src=\"" + src + "\" />";
	}
	
	public static String getLinkTag(String href, String val)
	{
		return "<a href=\"" + href + "\" >" + val + "</a>";
	}
	
	public static String getJourneySimpleDelayTag(Context ctx, String delay, boolean isJdfs)
	{
		// The delay text becomes a filled rounded box with white text, and isJdfs only chooses
		// which of the two delay colors fills it.
		return CustomHtml.getBgRoundedRectTag(delay, ctx.getResources().getDimensionPixelSize(R.dimen.text_micro), Color.WHITE, ctx.getResources().getColor(isJdfs ? R.color.delay_true : R.color.delay_false), false, 0, "", false);
	}
	
	public static String getPlatformTag(Context ctx, String plat)
	{
		int col = ctx.getResources().getColor(R.color.text_secondary);
		// The same color is passed as text and background with strokeOnly set, giving an outlined
		// box.
		return CustomHtml.getBgRoundedRectTag(plat, ctx.getResources().getDimensionPixelSize(R.dimen.text_micro), col, col, true, 0, "", false);
	}
	
	/**
	 * Walks every code character of fc and appends an icon box for each one that maps to a
	 * drawable. In short mode only five codes map, the box is outlined with the secondary color
	 * and carries a fallback sign; otherwise IconUtils chooses the drawable and the background is
	 * 0. Each known code's short description is also appended to sbTo, comma separated, when sbTo
	 * is not null. Codes without a drawable add no markup but can still add text.
	 */
	public static String getFixedCodesHtml(Context ctx, BaseClasses$FixedCodeString fc, boolean isShort, int spacesCount, boolean addSpaceOnBegin, StringBuilder sbTo)
	{
		StringBuilder sb = new StringBuilder();
		int size = ctx.getResources().getDimensionPixelSize(R.dimen.text_micro);
		int bgColor = isShort ? ctx.getResources().getColor(R.color.text_secondary) : 0;
		int textColor = ContextCompat.getColor(ctx, R.color.text_primary);
		for (int i = 0; i < fc.length(); i++)
		{
			// The char is widened to int here, so the switch cases and getFixedCodeTextIfKnown
			// compare code points.
			int c = fc.charAt(i);
			String trainFixedCodeSign = "";
			int trainFixedCodeDrawaleRes = 0;
			if (isShort)
			{
				switch (c)
				{
					case 'v': trainFixedCodeDrawaleRes = R.drawable.tsnb118; trainFixedCodeSign = "\u2A00"; break;
					case 'D': trainFixedCodeDrawaleRes = R.drawable.tsnb068; trainFixedCodeSign = "\u2573"; break;
					case 't': trainFixedCodeDrawaleRes = R.drawable.tsnb116; trainFixedCodeSign = "\u22A5"; break;
					case 'm': trainFixedCodeDrawaleRes = R.drawable.tsnb109; trainFixedCodeSign = "\u25D7"; break;
					case 'l': trainFixedCodeDrawaleRes = R.drawable.tsnb108; trainFixedCodeSign = "\u25D6"; break;
				}				
			}
			else
			{
				trainFixedCodeDrawaleRes = IconUtils.tryGetTrainServiceRid(c);
			}	
			
			if (trainFixedCodeDrawaleRes != 0)
			{
				// A spacer goes before every icon except the very first character's, unless
				// addSpaceOnBegin asks for a leading one; it is keyed on the index, not on whether
				// an icon was already written.
				if (i > 0 || addSpaceOnBegin)
					sb.append(getHardSpaces2(spacesCount));
				
				// Per-position flag from fc that turns on the grey dot drawn with the icon.
				boolean wtdot = fc.getShowWtDotAt(i);
				sb.append(getBgRoundedRectTag(String.valueOf('\u00A0'), size, textColor, bgColor, true, trainFixedCodeDrawaleRes, trainFixedCodeSign, wtdot));
			}
			
			// Always asks for the short wording, whatever isShort is; 'W' and 'V' have one text
			// only, and unknown codes give "" and are skipped.
			String text = getFixedCodeTextIfKnown(ctx, c, true);
			if (sbTo != null && !TextUtils.isEmpty(text))
			{
				if (sbTo.length() > 0)
					sbTo.append(", ");
				sbTo.append(text);
			}
		}
		return sb.toString();
	}
	
	public static String getFixedCodeTextIfKnown(Context ctx, int c, boolean isShort)
	{
		switch (c)
		{
			case 'v': return isShort ? ctx.getString(R.string.fc_118s_train_doesnt_wait) : ctx.getString(R.string.fc_118_train_doesnt_wait);
			case 'D': return isShort ? ctx.getString(R.string.fc_68s_must_ask_to_get_on_or_off) : ctx.getString(R.string.fc_68_must_ask_to_get_on_or_off);
			case 't': return isShort ? ctx.getString(R.string.fc_116s_train_departs_after_get_on_off) : ctx.getString(R.string.fc_116_train_departs_after_get_on_off);
			case 'm': return isShort ? ctx.getString(R.string.fc_109s_get_on_only) : ctx.getString(R.string.fc_109_get_on_only);
			case 'l': return isShort ? ctx.getString(R.string.fc_108s_get_off_only) : ctx.getString(R.string.fc_108_get_off_only);
			case 'W': return ctx.getString(R.string.fc_87_couchettes);
			case 'V': return ctx.getString(R.string.fc_86_berths);
			default: return "";
		}
	}
	
	/**
	 * Tests the restriction bit mask in a fixed order and appends one icon per set bit, plus its
	 * description to sbTo. Bit 1 is shown only when bit 2 is absent and bit 4 only when bit 8 is
	 * absent, so for each pair the whole-route variant wins; a mask of 2|1 yields a single icon
	 * and text.
	 */
	public static String getOperationalIconsHtml(Context ctx, int operationalRestrictions, int spacesCount, boolean addSpaceOnBegin, StringBuilder sbTo)
	{
		StringBuilder sb = new StringBuilder();
		int size = ctx.getResources().getDimensionPixelSize(R.dimen.text_micro);
		
		appendOperationalIconIfNeeded(ctx, sb, sbTo, size, spacesCount, addSpaceOnBegin, operationalRestrictions, 32, R.drawable.ic_exc_delay_or, ctx.getString(R.string.fj_appwidget_delay_abbrev), R.string.td_restr_delay_anticipated);
		
		if (!appendOperationalIconIfNeeded(ctx, sb, sbTo, size, spacesCount, addSpaceOnBegin, operationalRestrictions, 2, R.drawable.ic_exc_cancel_or, "\uFFFD", R.string.td_restr_not_running_whole_route))
		{
			appendOperationalIconIfNeeded(ctx, sb, sbTo, size, spacesCount, addSpaceOnBegin, operationalRestrictions, 1, R.drawable.ic_exc_excl_tt_or, "\uFFFD", R.string.td_restr_not_running_part_route);
		}
		if (!appendOperationalIconIfNeeded(ctx, sb, sbTo, size, spacesCount, addSpaceOnBegin, operationalRestrictions, 8, R.drawable.ic_exc_subst_traffic_or, "bus", R.string.td_restr_subst_traffic_whole_route))
		{
			appendOperationalIconIfNeeded(ctx, sb, sbTo, size, spacesCount, addSpaceOnBegin, operationalRestrictions, 4, R.drawable.ic_exc_subst_traffic_or, "bus", R.string.td_restr_subst_traffic_part_route);
		}
		appendOperationalIconIfNeeded(ctx, sb, sbTo, size, spacesCount, addSpaceOnBegin, operationalRestrictions, 16, R.drawable.ic_exc_diversion_or, "\uFFFD", R.string.td_restr_detour);
		appendOperationalIconIfNeeded(ctx, sb, sbTo, size, spacesCount, addSpaceOnBegin, operationalRestrictions, 512, R.drawable.ic_exc_default_or, "\uFFFD", R.string.td_restr_other_measure);
		
		return sb.toString();
	}
	
	/**
	 * Returns whether the bit was set, which is how the caller skips the partial variant. sbTo is
	 * appended to without a null check, so this path requires a non-null builder.
	 */
	private static boolean appendOperationalIconIfNeeded(Context ctx, StringBuilder sb, StringBuilder sbTo, int size, int spacesCount, boolean addSpaceOnBegin,
		int operationalRestrictionsLeft, int restrictionBit, int iconRes, String replText, int stringRes)
	{
		if ((operationalRestrictionsLeft & restrictionBit) != 0)
		{
			// Unlike getFixedCodesHtml this checks sb itself, so a spacer separates icons only
			// after something was already written in this call.
			if (sb.length() > 0 || addSpaceOnBegin)
				sb.append(getHardSpaces2(spacesCount));
			
			sb.append(getBgRoundedRectTag(
				String.valueOf('\u00A0'),
				size, ContextCompat.getColor(ctx, R.color.train_restriction), 0,
				false, iconRes, replText, false));
			
			if (sbTo.length() > 0)
				sbTo.append(", ");
			sbTo.append(ctx.getString(stringRes));
			
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Levels 1 to 4 pick a meter icon, with 3 and 4 sharing one; level 4 also appends the colored
	 * short almost-full label, and any other level returns "".
	 */
	public static String getOccupancyLevelHtml(Context ctx, int occupancyLevel, boolean addSpaceOnBegin)
	{
		int occResId;
		switch (occupancyLevel)
		{
			case 1: occResId = R.drawable.ic_meter_empty; break;
			case 2: occResId = R.drawable.ic_meter_half_full; break;
			case 3:
			case 4: occResId = R.drawable.ic_meter_almost_full; break;
			default: return "";
		}
		// Top padding 2dp and bottom padding -2dp leave the measured height at the icon's own
		// height while CustomImageSpan draws it 2dp lower, reaching under the baseline.
		return
			(addSpaceOnBegin ? getHardSpaces2(2) : "") + 
			getCustomImageSpanTag(occResId, 0, ViewUtils.getPixelsFromDp(ctx, 2), 0, -ViewUtils.getPixelsFromDp(ctx, 2)) +
			(occupancyLevel == 4 ? getFontColorTag(ctx.getString(R.string.occupancy_almost_full_short), ContextCompat.getColor(ctx, R.color.occupancy_almost_full)) : "");
	}
	
	/**
	 * The four logo tags differ only in drawable; the large negative bottom padding drops each
	 * logo about 2.8dp below the baseline.
	 */
	public static String getComfortJetTag(Context ctx, boolean addSpaceOnBegin)
	{
		return (addSpaceOnBegin ? getHardSpaces2(2) : "")
			+ getCustomImageSpanTag(R.drawable.logo_comfortjet, ViewUtils.getPixelsFromDp(ctx, 1), ViewUtils.getPixelsFromDp(ctx, 5), ViewUtils.getPixelsFromDp(ctx, 1), -ViewUtils.getPixelsFromDp(ctx, 2.8f));
	}
	public static String getCDRailJetTag(Context ctx, boolean addSpaceOnBegin)
	{
		return (addSpaceOnBegin ? getHardSpaces2(2) : "")
			+ getCustomImageSpanTag(R.drawable.logo_cd_railjet, ViewUtils.getPixelsFromDp(ctx, 1), ViewUtils.getPixelsFromDp(ctx, 5), ViewUtils.getPixelsFromDp(ctx, 1), -ViewUtils.getPixelsFromDp(ctx, 2.8f));
	}
	public static String getOBBRailJetTag(Context ctx, boolean addSpaceOnBegin)
	{
		return (addSpaceOnBegin ? getHardSpaces2(2) : "")
			+ getCustomImageSpanTag(R.drawable.logo_obb_railjet, ViewUtils.getPixelsFromDp(ctx, 1), ViewUtils.getPixelsFromDp(ctx, 5), ViewUtils.getPixelsFromDp(ctx, 1), -ViewUtils.getPixelsFromDp(ctx, 2.8f));
	}
	public static String getInterJetTag(Context ctx, boolean addSpaceOnBegin)
	{
		return (addSpaceOnBegin ? getHardSpaces2(2) : "")
			+ getCustomImageSpanTag(R.drawable.logo_interjet, ViewUtils.getPixelsFromDp(ctx, 1), ViewUtils.getPixelsFromDp(ctx, 5), ViewUtils.getPixelsFromDp(ctx, 1), -ViewUtils.getPixelsFromDp(ctx, 2.8f));
	}
	
	/**
	 * Every value is stringified into attributes that processBgRoundedRectStart parses back with
	 * Integer.parseInt and Boolean.parseBoolean, so colors and the icon id travel as decimal ints.
	 * Spaces in val become no-break spaces so the box text never wraps, and the whole box is
	 * wrapped in a size span.
	 */
	public static String getBgRoundedRectTag(String val, int sizeSp, int textColor, int bgColor, boolean strokeOnly, int optionalRightIcon, String optionalRightIconRepl, boolean optionalRightIconGreyDot)
	{
		return CustomHtml.getTextSizeTag(
			"<span class=\"bgr\" " +
			"textcolor=\"" + textColor + "\" " +
			"bgcolor=\"" + bgColor + "\" " +
			"strokeonly=\"" + strokeOnly + "\" " +
			"opticon=\"" + optionalRightIcon + "\" " +
			"opticrepl=\"" + optionalRightIconRepl + "\" " +
			"grey_dot=\"" + optionalRightIconGreyDot + "\" " +
			"\">" + val.replace(' ', (char)160) + "</span>", sizeSp);
	}
	
	/**
	 * Paddings are raw pixel ints read back by processCustomImgSpanStart; the single no-break
	 * space is the character the image span replaces.
	 */
	public static String getCustomImageSpanTag(int imgRId, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
	{
		return "<span class=\"imgrid\" " +
			"imgrid=\"" + imgRId + "\" " +
			"pl=\"" + paddingLeft + "\" " +
			"pt=\"" + paddingTop + "\" " +
			"pr=\"" + paddingRight + "\" " +
			"pb=\"" + paddingBottom + "\" " +
			">\u00A0</span>";
	}
	
	/**
	 * Each placeholder's char is widened to int for getTtFontHtmlTag; for example {1} uses 49 and
	 * becomes the glyph at 49 + 61440.
	 */
	public static String replaceEmbeddedTtFontEntities(String str)
	{
		return str
			.replace("{1}", CustomHtml.getTtFontHtmlTag('1'))
			.replace("{2}", CustomHtml.getTtFontHtmlTag('2'))
			.replace("{3}", CustomHtml.getTtFontHtmlTag('3'))
			.replace("{4}", CustomHtml.getTtFontHtmlTag('4'))
			.replace("{5}", CustomHtml.getTtFontHtmlTag('5'))
			.replace("{6}", CustomHtml.getTtFontHtmlTag('6'))
			.replace("{7}", CustomHtml.getTtFontHtmlTag('7'))
			.replace("{+}", CustomHtml.getTtFontHtmlTag('+'))
			.replace("{X}", CustomHtml.getTtFontHtmlTag('X'))
			;
	}
	
	
	
	public static Spanned fromHtml(String source)
	{
		return fromHtml(source, null);
	}
	
	public static Spanned fromHtml(String source, Html.ImageGetter imageGetter)
	{
		return fromHtml(source, imageGetter, null);
	}
	
	public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, Html.TagHandler handler)
	{
		// Literal newlines are turned into break tags before parsing, otherwise HTML parsing would
		// lose them as line breaks.
		if (source.indexOf('\n') >= 0)
		{
			source = source.replace("\n", "<BR />");
		}
		
		// A new CustomTagHandler per call gives each parse its own span stack; the caller's
		// handler is only consulted for tags this one does not consume, and the result is returned
		// as a SpannedString.
		return SpannedString.valueOf(Html.fromHtml(source, imageGetter, new CustomTagHandler(handler)));
	}
	
	/**
	 * Uses the mark-then-close scheme: a start tag places a zero-length SPAN_MARK_MARK span at the
	 * current end of output, and the matching end tag finds it, removes it and reattaches it over
	 * the text written in between.
	 */
	private static class CustomTagHandler implements Html.TagHandler
	{
		private final Context ctx;
		/**
		 * One entry per open span tag, null for classes handled elsewhere, so every closing span
		 * tag pops the entry of its own opening tag even when classes are mixed and nested.
		 */
		private final Stack spansStack = new Stack();
		private final Html.TagHandler handler;
		
		public CustomTagHandler(Html.TagHandler handler)
		{
			// Drawables and resources are resolved through the app-wide context, not one supplied
			// by the caller.
			this.ctx = GlobalContext.get().getAndroidContext();
			this.handler = handler;
		}
		
		public boolean handleStartTag(String tag, Attributes attributes, Editable output, XMLReader xmlReader)
		{
			if (tag.equalsIgnoreCase("span"))
			{
				String c = attributes.getValue("", "class");
				if ("ttfont".equalsIgnoreCase(c))
				{
					spansStack.push(processTtFontStart(output));
					return true;
				}
				else if ("mediumtpf".equalsIgnoreCase(c))
				{
					spansStack.push(processMediumTypefaceStart(output));
					return true;
				}
				else if ("bgr".equalsIgnoreCase(c))
				{
					spansStack.push(processBgRoundedRectStart(output, attributes));
					return true;
				}
				else if ("imgrid".equalsIgnoreCase(c))
				{
					spansStack.push(processCustomImgSpanStart(output, attributes));
					return true;
				}
				else if ("size".equalsIgnoreCase(c))
				{
					spansStack.push(processSizeStart(output, attributes));
					return true;
				}
				else
				{
					// The null keeps the stack balanced with the later pop for this tag.
					spansStack.push(null);
					return (handler != null && handler.handleStartTag(tag, attributes, output, xmlReader));
				}
			}
			else if (tag.equalsIgnoreCase("strike"))
			{
				// Strike is not pushed on the stack because its end is recognized by the tag name
				// alone.
				processStrikeStart(output);
				return true;
			}
			else
			{
				return (handler != null && handler.handleStartTag(tag, attributes, output, xmlReader));
			}
		}

		public boolean handleEndTag(String tag, Editable output, XMLReader xmlReader)
		{
			if (tag.equalsIgnoreCase("span"))
			{
				// Only the five span types pushed in handleStartTag or null can be on the stack,
				// so the pop decides which close routine runs.
				Object classOfSpan = spansStack.pop();
				
				if (classOfSpan instanceof TtFontTypefaceSpan)
				{
					processTtFontEnd(output);
					return true;
				}
				else if (classOfSpan instanceof MediumTypefaceSpan)
				{
					processMediumTypefaceEnd(output);
					return true;
				}
				else if (classOfSpan instanceof BgRoundedRectSpan)
				{
					processBgRoundedRectEnd(output);
					return true;
				}
				else if (classOfSpan instanceof CustomImageSpan)
				{
					processCustomImgSpanEnd(output);
					return true;
				}
				else if (classOfSpan instanceof AbsoluteSizeSpan)
				{
					processSizeEnd(output);
					return true;
				}
				else if (classOfSpan != null)
				{
					// Reached only if something other than those types was pushed.
					throw new RuntimeException();
				}
				else
				{
					return (handler != null && handler.handleEndTag(tag, output, xmlReader));
				}
			}
			else if (tag.equalsIgnoreCase("strike"))
			{
				processStrikeEnd(output);
				return true;
			}
			else
			{
				return (handler != null && handler.handleEndTag(tag, output, xmlReader));
			}
		}
		
		
		
		private TtFontTypefaceSpan processTtFontStart(Editable output)
		{
			int len = output.length();
			TtFontTypefaceSpan span = new TtFontTypefaceSpan("sans-serif", getTtFontTypeface(GlobalContext.get().getAndroidContext()));
			// SPAN_MARK_MARK keeps the zero-length marker fixed at this offset while text is
			// appended after it.
			output.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
			return span;
		}

		private void processTtFontEnd(Editable output)
		{
			int len = output.length();
			Object obj = getLast(output, TtFontTypefaceSpan.class);
			int where = output.getSpanStart(obj);

			output.removeSpan(obj);

			// Empty ranges are dropped, so a tag with no content leaves no span; the reattached
			// span is exclusive on both ends so later text does not extend it.
			if (where != len)
				output.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		
		
		private MediumTypefaceSpan processMediumTypefaceStart(Editable output)
		{
			int len = output.length();
			MediumTypefaceSpan span = new MediumTypefaceSpan("sans-serif-medium", getMediumTypeface());
			output.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
			return span;
		}

		private void processMediumTypefaceEnd(Editable output)
		{
			int len = output.length();
			Object obj = getLast(output, MediumTypefaceSpan.class);
			int where = output.getSpanStart(obj);

			output.removeSpan(obj);

			if (where != len)
				output.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		private BgRoundedRectSpan processBgRoundedRectStart(Editable output, Attributes attributes)
		{
			int len = output.length();
			// Every attribute written by getBgRoundedRectTag must be present and parseable here,
			// or parsing throws.
			BgRoundedRectSpan span = new BgRoundedRectSpan(
				ctx,
				Integer.parseInt(attributes.getValue("", "textcolor")),
				Integer.parseInt(attributes.getValue("", "bgcolor")),
				Boolean.parseBoolean(attributes.getValue("", "strokeonly")),
				Integer.parseInt(attributes.getValue("", "opticon")),
				attributes.getValue("", "opticrepl"),
				Boolean.parseBoolean(attributes.getValue("", "grey_dot"))
			);
			output.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
			return span;
		}

		private void processBgRoundedRectEnd(Editable output)
		{
			int len = output.length();
			Object obj = getLast(output, BgRoundedRectSpan.class);
			int where = output.getSpanStart(obj);

			output.removeSpan(obj);

			if (where != len)
				output.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		private CustomImageSpan processCustomImgSpanStart(Editable output, Attributes attributes)
		{
			int len = output.length();
			// The id is a drawable resource id written as decimal by getCustomImageSpanTag.
			Drawable d = ContextCompat.getDrawable(ctx, Integer.parseInt(attributes.getValue("", "imgrid")));
			CustomImageSpan span = new CustomImageSpan(d,
				Integer.parseInt(attributes.getValue("", "pl")),
				Integer.parseInt(attributes.getValue("", "pt")),
				Integer.parseInt(attributes.getValue("", "pr")),
				Integer.parseInt(attributes.getValue("", "pb")));
			output.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
			return span;
		}

		private void processCustomImgSpanEnd(Editable output)
		{
			int len = output.length();
			Object obj = getLast(output, CustomImageSpan.class);
			int where = output.getSpanStart(obj);

			output.removeSpan(obj);

			if (where != len)
				output.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		private AbsoluteSizeSpan processSizeStart(Editable output, Attributes attributes)
		{
			int len = output.length();
			// The one-argument AbsoluteSizeSpan treats the value as pixels, matching the
			// getDimensionPixelSize values the builders pass in.
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(Integer.parseInt(attributes.getValue("", "size")));
			output.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
			return span;
		}

		private void processSizeEnd(Editable output)
		{
			int len = output.length();
			Object obj = getLast(output, AbsoluteSizeSpan.class);
			int where = output.getSpanStart(obj);

			output.removeSpan(obj);

			if (where != len)
				output.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		private StrikethroughSpan processStrikeStart(Editable output)
		{
			int len = output.length();
			StrikethroughSpan span = new StrikethroughSpan();
			output.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
			return span;
		}

		private void processStrikeEnd(Editable output)
		{
			int len = output.length();
			Object obj = getLast(output, StrikethroughSpan.class);
			int where = output.getSpanStart(obj);

			output.removeSpan(obj);

			if (where != len)
				output.setSpan(obj, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		/**
		 * Finds the still-open marker of the given kind: closed spans carry
		 * SPAN_EXCLUSIVE_EXCLUSIVE and are skipped, so only SPAN_MARK_MARK markers qualify.
		 * Returns null when none exists.
		 */
		private Object getLast(Editable text, Class kind)
		{
			Object[] objs = text.getSpans(0, text.length(), kind);
			
			if (objs.length == 0)
			{
				return null;
			}
			else
			{
				// Scans from the end of the array so that, for nested tags of one kind, the most
				// recent marker is closed first.
				for (int i = objs.length; i > 0; i--)
				{
					if (text.getSpanFlags(objs[i-1]) == Spannable.SPAN_MARK_MARK)
					{
						return objs[i-1];
					}
				}
				return null;
			}
		}
	}
	public static char getTtFontChar(int asciiFlag)
	{
		// timetable font glyphs live in the private use area starting at U+F000
		return (char)(asciiFlag + 61440);
	}
}
