/*
 * Exercises the ticket detail screen and the inspection fragments nested in it, each test working
 * on the tickets synced for a newly signed-in account. openDetail launches TicketsDetailActivity
 * for one stored ticket and waits for any code image to be drawn. inspection digs the wanted
 * fragment out of the detail's child fragment managers, and decodeQr or decodeQrBytes read the
 * shown bitmap back with ZXing. isSecure, texts and isShownImage inspect the resulting window, and
 * TicketCodeImagesTest reuses these static helpers. Native graphics mode gives drawn bitmaps real
 * pixels to decode.
 */
package com.bellenor.cd.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsUtils;
import com.bellenor.cd.app.activity.TicketsDetailActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cz.cd.mujvlak.an.R;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragment;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragmentIdsjmkTigr;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragmentIdsok;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragmentVdv;
import cz.miletec.dukapka.mobile.utils.ServerTime;
import stubserver.StubServers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bellenor.cd.app.StubApp.waitUntil;

/** The ticket detail and its inspection display (the four TicketInspectionFragment formats). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TicketInspectionTest {
	/**
	 * Static, so it counts across all tests in the JVM: each setUp signs in under an email not
	 * used before, such as inspect1@… and then inspect2@….
	 */
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = StubApp.useStubServers();
		GlobalContext.get().getCommonDb().setTutorialFinished(true);
		// each test is a fresh installation: the once-built device description must name this one
		Field f = IpwsUtils.class.getDeclaredField("userDesc");
		f.setAccessible(true);
		f.set(null, null);
		TicketsJobsTest.signIn(servers, "inspect" + ACCOUNTS.incrementAndGet() + "@tickets.example");
		TicketsJobsTest.runTicketSyncs();
		// Tests look tickets up by transaction code afterwards, so setup waits until at least one
		// ticket is stored.
		waitUntil(() -> GlobalContext.get().getTicketsDb().getTickets().size() > 0);
	}

	static FragmentActivity openDetail(String transCode) throws Exception {
		IpwsTickets$IpwsTicketRecord t = GlobalContext.get().getTicketsDb().tryFindTicket(transCode);
		// tryFindTicket gives null for a code that was not synced, and the assertion message names
		// that code.
		assertNotNull(transCode, t);
		ArrayList<IpwsTickets$IpwsTicketRecord> list = new ArrayList<>();
		list.add(t);
		FragmentActivity a = (FragmentActivity) StubApp.launch(TicketsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), list, 0, 4, null));
		// Screens without iv_qr_code pass at once. Otherwise the wait ends when the image has a
		// drawable, or it fails after 10 s.
		waitUntil(() -> a.findViewById(R.id.iv_qr_code) == null || ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable() != null); // a regional inspection view draws its code on a background task
		return a;
	}

	/**
	 * Searches one level below the activity's fragments, because the inspection fragment is a
	 * child of a detail fragment. The first instance of cls wins, and none fails the test.
	 */
	static <T extends Fragment> T inspection(FragmentActivity a, Class<T> cls) {
		for (Fragment detail : a.getSupportFragmentManager().getFragments())
			for (Fragment f : detail.getChildFragmentManager().getFragments())
				if (cls.isInstance(f)) return cls.cast(f);
		throw new AssertionError("no " + cls.getSimpleName());
	}

	static String decodeQr(ImageView iv) throws Exception {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// a quiet zone around it, as a scanner sees it on the screen
		int pad = b.getWidth() / 8, w = b.getWidth() + 2 * pad, h = b.getHeight() + 2 * pad;
		int[] all = new int[w * h];
		java.util.Arrays.fill(all, 0xffffffff);
		// Source row y goes to canvas row y + pad, starting pad pixels in: with pad 50 and w 500,
		// row 0 starts at index 25050.
		for (int y = 0; y < b.getHeight(); y++) System.arraycopy(px, y * b.getWidth(), all, (y + pad) * w + pad, b.getWidth());
		// QRCodeReader throws when it finds or reads no code, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, all)))).getText();
	}

	static boolean isSecure(Activity a) {
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
	}

	/**
	 * Pads the bitmap as decodeQr does, but returns the raw bytes of the byte-mode segments joined
	 * in order, so binary content is compared byte for byte rather than as text.
	 */
	static byte[] decodeQrBytes(ImageView iv) throws Exception {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int pad = b.getWidth() / 8, w = b.getWidth() + 2 * pad, h = b.getHeight() + 2 * pad;
		int[] all = new int[w * h];
		java.util.Arrays.fill(all, 0xffffffff);
		for (int y = 0; y < b.getHeight(); y++) System.arraycopy(px, y * b.getWidth(), all, (y + pad) * w + pad, b.getWidth());
		com.google.zxing.Result r = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, all))));
		@SuppressWarnings("unchecked")
		List<byte[]> segs = (List<byte[]>) r.getResultMetadata().get(com.google.zxing.ResultMetadataType.BYTE_SEGMENTS);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (byte[] seg : segs) out.write(seg);
		return out.toByteArray();
	}

	@Test
	public void dukTicketOpenedFromTheListShowsTimeCodedQrFromItsKeys() throws Exception {
		// the user taps the ticket in the current-ticket list
		Activity list = StubApp.launch(com.bellenor.cd.app.activity.TicketsCurrentActivity.createIntent(RuntimeEnvironment.getApplication(), 4));
		shadowOf(getMainLooper()).idle();
		android.widget.ListView lv = TicketsJobsTest.findList(list.getWindow().getDecorView());
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount() && pos < 0; i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof com.bellenor.cd.app.fragment.TicketsParamFragment.ItemTicket
					&& "1000002".equals(((com.bellenor.cd.app.fragment.TicketsParamFragment.ItemTicket) item).ticket.getSTransCode())) pos = i;
		}
		assertTrue(pos >= 0);
		StubApp.tapRow(lv, pos);
		// tapRow only records the started activity, so its intent is taken from the shadow and
		// launched by hand.
		android.content.Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TicketsDetailActivity.class.getName(), next.getComponent().getClassName());
		FragmentActivity a = (FragmentActivity) StubApp.launch(next);
		waitUntil(() -> ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable() != null); // drawn on a background task

		View v = inspection(a, TicketInspectionFragment.class).getView();
		assertEquals("1 000 002", ((TextView) v.findViewById(R.id.tv_tid)).getText().toString());
		String etd = GlobalContext.get().getTicketsDb().tryFindTicket("1000002").aoData.get(0).oDUKData.oTicketData.sEtd;
		String qr = decodeQr(v.findViewById(R.id.iv_qr_code));
		// The QR text must be the ticket's sEtd, a '|' and exactly eight more characters, for a
		// length of etd + 1 + 8.
		assertTrue(qr, qr.startsWith(etd + "|") && qr.length() == etd.length() + 9);
		assertNotNull(((ImageView) v.findViewById(R.id.iv_rvi)).getDrawable());
		assertTrue(isSecure(a));
	}

	@Test
	public void idsokTicketQrCarriesItsDataWithTheTimeBytes() throws Exception {
		FragmentActivity a = openDetail("1000003");
		View v = inspection(a, TicketInspectionFragmentIdsok.class).getView();
		assertEquals("Kolín – Pardubice hl.n.", ((TextView) v.findViewById(R.id.tv_header)).getText().toString());
		byte[] qr = decodeQrBytes(v.findViewById(R.id.iv_qr_code));
		// The stored data is Base64 with the DEFAULT flag (0). The QR must carry exactly as many
		// bytes and begin with the ticket's text.
		byte[] data = android.util.Base64.decode(GlobalContext.get().getTicketsDb().tryFindTicket("1000003").aoData.get(0).oIdsokData.sData, 0);
		assertEquals(data.length, qr.length);
		assertTrue(new String(qr, java.nio.charset.StandardCharsets.UTF_8).startsWith("CD|1000003|"));
		assertEquals(1, qr[qr.length - 7]); // marked as carrying the time bytes
		assertTrue(isSecure(a));
	}

	@Test
	public void screenshotsOfInspectionViewsOnlyWithTheDebugOverride() throws Exception {
		// Each openDetail builds a new screen, so the three checks see the debuggable flag and the
		// override as they stand at that launch.
		assertTrue(isSecure(openDetail("1000002"))); // a release build: always blocked
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE; // a debug build
		GlobalContext.get().getCommonDb().setOverrideTicketScreenshotsBan(true);
		assertTrue(!isSecure(openDetail("1000002")));
		GlobalContext.get().getCommonDb().setOverrideTicketScreenshotsBan(false);
		assertTrue(isSecure(openDetail("1000002")));
	}

	static String texts(Activity a) {
		// Collects the text of every visible TextView in the window, one per line, and skips
		// subtrees that are not VISIBLE.
		StringBuilder sb = new StringBuilder();
		TicketsJobsTest.texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** An Aztec code image was added among the ticket's lines (before the security mark). */
	static boolean isShownImage(android.view.ViewParent parent) {
		android.view.ViewGroup g = (android.view.ViewGroup) parent;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			// Only an ImageView with no id and a set drawable counts, and any child that has an id
			// is passed over.
			if (c instanceof ImageView && c.getId() == View.NO_ID && ((ImageView) c).getDrawable() != null) return true;
		}
		return false;
	}
}
