package com.bellenor.cd.app.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

/**
 * HTML to styled text, parsed leniently with TagSoup. Unlike android.text.Html, the tag handler
 * is asked first for every tag (including span), gets the start tag's attributes, and says by its
 * return value whether it took the tag; only tags it does not take get the built-in handling
 * (b, strong, i, em, cite, dfn, u, ins, s, strike, del, big, small, tt, sub, sup, font, a, img,
 * br, p, div, h1-h6, blockquote, li).
 */
public abstract class Html
{
	/**
	 * Gives the drawable for an img tag's src, with its bounds set; null leaves the image out.
	 */
	public interface ImageGetter
	{
		Drawable getDrawable(String source);
	}

	/**
	 * Return true when the tag was handled, so the built-in handling is skipped.
	 */
	public interface TagHandler
	{
		boolean handleStartTag(String tag, Attributes attributes, Editable output, XMLReader xmlReader);
		boolean handleEndTag(String tag, Editable output, XMLReader xmlReader);
	}

	private static HTMLSchema schema;

	private static synchronized HTMLSchema getSchema()
	{
		// Building the schema is costly, and it is never changed after that.
		if (schema == null) schema = new HTMLSchema();
		return schema;
	}

	public static Spanned fromHtml(String source)
	{
		return fromHtml(source, null, null);
	}

	public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler)
	{
		Parser parser = new Parser();
		try
		{
			parser.setProperty(Parser.schemaProperty, getSchema());
		}
		catch (SAXException e)
		{
			throw new RuntimeException(e);
		}
		Converter converter = new Converter(parser, imageGetter, tagHandler);
		parser.setContentHandler(converter);
		try
		{
			parser.parse(new InputSource(new StringReader(source)));
		}
		catch (IOException | SAXException e)
		{
			// The input is an in-memory string and TagSoup accepts any markup.
			throw new RuntimeException(e);
		}
		return converter.out;
	}

	/**
	 * Start tags put a zero-length marker at the current end; the end tag turns the last open marker
	 * of its kind into the real span over the text in between.
	 */
	private static class Converter implements ContentHandler
	{
		private final XMLReader reader;
		private final ImageGetter imageGetter;
		private final TagHandler tagHandler;
		private final SpannableStringBuilder out = new SpannableStringBuilder();

		Converter(XMLReader reader, ImageGetter imageGetter, TagHandler tagHandler)
		{
			this.reader = reader;
			this.imageGetter = imageGetter;
			this.tagHandler = tagHandler;
		}

		private static class Bold { }
		private static class Italic { }
		private static class Underline { }
		private static class Strike { }
		private static class Big { }
		private static class Small { }
		private static class Monospace { }
		private static class Sub { }
		private static class Super { }
		private static class Blockquote { }
		private static class Font
		{
			final String color, face;
			Font(String color, String face) { this.color = color; this.face = face; }
		}
		private static class Href
		{
			final String href;
			Href(String href) { this.href = href; }
		}
		private static class Header
		{
			final int level;
			Header(int level) { this.level = level; }
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
			String tag = localName.toLowerCase(Locale.ROOT);
			if (tagHandler != null && tagHandler.handleStartTag(tag, attributes, out, reader)) return;

			switch (tag)
			{
				case "br": out.append('\n'); break;
				case "p": ensureBreak(2); break;
				case "div": case "li": ensureBreak(1); break;
				case "b": case "strong": start(new Bold()); break;
				case "i": case "em": case "cite": case "dfn": start(new Italic()); break;
				case "u": case "ins": start(new Underline()); break;
				case "s": case "strike": case "del": start(new Strike()); break;
				case "big": start(new Big()); break;
				case "small": start(new Small()); break;
				case "tt": start(new Monospace()); break;
				case "sub": start(new Sub()); break;
				case "sup": start(new Super()); break;
				case "blockquote": ensureBreak(2); start(new Blockquote()); break;
				case "font": start(new Font(attributes.getValue("", "color"), attributes.getValue("", "face"))); break;
				case "a": start(new Href(attributes.getValue("", "href"))); break;
				case "img": image(attributes.getValue("", "src")); break;
				default:
					if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6')
					{
						ensureBreak(2);
						start(new Header(tag.charAt(1) - '1'));
					}
					break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
			String tag = localName.toLowerCase(Locale.ROOT);
			if (tagHandler != null && tagHandler.handleEndTag(tag, out, reader)) return;

			switch (tag)
			{
				case "p": ensureBreak(2); break;
				case "div": case "li": ensureBreak(1); break;
				case "b": case "strong": end(Bold.class, new StyleSpan(Typeface.BOLD)); break;
				case "i": case "em": case "cite": case "dfn": end(Italic.class, new StyleSpan(Typeface.ITALIC)); break;
				case "u": case "ins": end(Underline.class, new UnderlineSpan()); break;
				case "s": case "strike": case "del": end(Strike.class, new StrikethroughSpan()); break;
				case "big": end(Big.class, new RelativeSizeSpan(1.25f)); break;
				case "small": end(Small.class, new RelativeSizeSpan(0.8f)); break;
				case "tt": end(Monospace.class, new TypefaceSpan("monospace")); break;
				case "sub": end(Sub.class, new SubscriptSpan()); break;
				case "sup": end(Super.class, new SuperscriptSpan()); break;
				case "blockquote": ensureBreak(2); end(Blockquote.class, new QuoteSpan()); break;
				case "font": endFont(); break;
				case "a": endHref(); break;
				default:
					if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6')
					{
						ensureBreak(2);
						Header h = getLast(Header.class);
						if (h != null)
						{
							// h1 is 1.5x the text size, h6 1.0x.
							final float[] sizes = { 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f };
							end(Header.class, new RelativeSizeSpan(sizes[h.level]), new StyleSpan(Typeface.BOLD));
						}
					}
					break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			// Runs of white space (line breaks included) become one space, and none is put at the
			// start of a line.
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < start + length; i++)
			{
				char c = ch[i];
				if (c == ' ' || c == '\n' || c == '\t' || c == '\r' || c == '\f')
				{
					char prev;
					if (sb.length() > 0) prev = sb.charAt(sb.length() - 1);
					else if (out.length() > 0) prev = out.charAt(out.length() - 1);
					else prev = '\n';
					if (prev != ' ' && prev != '\n') sb.append(' ');
				}
				else
				{
					sb.append(c);
				}
			}
			out.append(sb);
		}

		@Override public void ignorableWhitespace(char[] ch, int start, int length) { }
		@Override public void setDocumentLocator(Locator locator) { }
		@Override public void startDocument() { }
		@Override public void endDocument() { }
		@Override public void startPrefixMapping(String prefix, String uri) { }
		@Override public void endPrefixMapping(String prefix) { }
		@Override public void processingInstruction(String target, String data) { }
		@Override public void skippedEntity(String name) { }

		private void ensureBreak(int count)
		{
			int len = out.length();
			if (len == 0) return;
			int have = 0;
			while (have < count && len - have - 1 >= 0 && out.charAt(len - have - 1) == '\n') have++;
			for (int i = have; i < count; i++) out.append('\n');
		}

		private void start(Object mark)
		{
			int len = out.length();
			out.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
		}

		private <T> T getLast(Class<T> kind)
		{
			T[] objs = out.getSpans(0, out.length(), kind);
			return objs.length == 0 ? null : objs[objs.length - 1];
		}

		private void end(Class<?> kind, Object... spans)
		{
			Object mark = getLast(kind);
			if (mark == null) return;
			int where = out.getSpanStart(mark);
			out.removeSpan(mark);
			int len = out.length();
			if (where != len)
			{
				for (Object span : spans) out.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		private void endFont()
		{
			Font f = getLast(Font.class);
			if (f == null) return;
			int where = out.getSpanStart(f);
			out.removeSpan(f);
			int len = out.length();
			if (where == len) return;
			if (!TextUtils.isEmpty(f.color))
			{
				try
				{
					out.setSpan(new ForegroundColorSpan(Color.parseColor(f.color)), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				catch (IllegalArgumentException ex)
				{
					// An unknown colour leaves the text in its normal colour.
				}
			}
			if (!TextUtils.isEmpty(f.face))
			{
				out.setSpan(new TypefaceSpan(f.face), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		private void endHref()
		{
			Href h = getLast(Href.class);
			if (h == null) return;
			int where = out.getSpanStart(h);
			out.removeSpan(h);
			int len = out.length();
			if (where != len && h.href != null)
			{
				out.setSpan(new URLSpan(h.href), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		private void image(String src)
		{
			Drawable d = imageGetter != null && src != null ? imageGetter.getDrawable(src) : null;
			if (d == null) return;
			int len = out.length();
			out.append('\uFFFC');
			out.setSpan(new ImageSpan(d, src), len, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
