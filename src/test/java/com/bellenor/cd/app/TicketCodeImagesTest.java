/*
 * Opens the detail of tickets whose code picture comes as an image file and checks what the
 * inspection view shows. VDV and IDS JMK Tigr tickets show their image in a window with
 * FLAG_SECURE. A plain ticket shows its spaced transaction code and an Aztec code that decodes to
 * the ticket's data, without FLAG_SECURE. A returned ticket is marked invalid. The setup and
 * detail helpers come from TicketInspectionTest, so each test first signs in a new account and
 * syncs its tickets.
 */
package com.bellenor.cd.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellenor.cd.app.common.GlobalContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.cd.mujvlak.an.R;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragmentIdsjmkTigr;
import cz.miletec.dukapka.mobile.fragments.tickets.TicketInspectionFragmentVdv;

import static com.bellenor.cd.app.TicketInspectionTest.inspection;
import static com.bellenor.cd.app.TicketInspectionTest.isSecure;
import static com.bellenor.cd.app.TicketInspectionTest.isShownImage;
import static com.bellenor.cd.app.TicketInspectionTest.openDetail;
import static com.bellenor.cd.app.TicketInspectionTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The tickets whose code is an image the server issued (VDV, IDS JMK Tigr, the plain Aztec code). The images
 * are read from the app's files (BitmapFactory.decodeFile), so these run in Robolectric's default graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TicketCodeImagesTest {
	@Before
	public void setUp() throws Exception {
		// Runs TicketInspectionTest's setup on a fresh instance: the servers, a newly numbered
		// account and a finished ticket sync.
		new TicketInspectionTest().setUp();
	}

	@Test
	public void vdvAndTigrTicketsShowTheIssuedCodeImage() throws Exception {
		FragmentActivity a = openDetail("1000004");
		// inspection fails the test unless the detail's child fragments include a
		// TicketInspectionFragmentVdv.
		View v = inspection(a, TicketInspectionFragmentVdv.class).getView();
		assertEquals("Pardubice hl.n.", ((TextView) v.findViewById(R.id.tv_from_station)).getText().toString());
		assertEquals("Česká Třebová", ((TextView) v.findViewById(R.id.tv_to_station)).getText().toString());
		assertNotNull(((ImageView) v.findViewById(R.id.iv_qr_code)).getDrawable());
		assertTrue(isSecure(a));

		FragmentActivity t = openDetail("1000005");
		View tv = inspection(t, TicketInspectionFragmentIdsjmkTigr.class).getView();
		assertNotNull(((ImageView) tv.findViewById(R.id.iv_qr_code)).getDrawable());
		assertTrue(isSecure(t));
	}

	@Test
	public void plainTicketShowsTransCodeAndCode_returnedOneIsMarkedInvalid() throws Exception {
		FragmentActivity a = openDetail("1000001");
		// The transaction code is shown with a hair space (U+200A) between its digits, so the bare
		// number would not match.
		assertTrue(texts(a).contains("1\u200a0\u200a0\u200a0\u200a0\u200a0\u200a1"));
		assertTrue(isShownImage(a.findViewById(R.id.img_security_mark_img).getParent()));
		assertTrue(!isSecure(a)); // no regional inspection view: screenshots allowed
		// the picture shown is an Aztec code of the ticket's data (the file the app keeps it in)
		java.io.File img = new java.io.File(a.getDir("files", 0), GlobalContext.get().getTicketsDb().tryFindTicket("1000001").aoData.get(0).optAztecImgIdent.getFileName());
		java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(img);
		// getRGB returns packed ARGB ints row by row, which is the layout RGBLuminanceSource
		// expects.
		int[] px = b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
		String code = new com.google.zxing.aztec.AztecReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertTrue(code, code.startsWith("CD|1000001|Praha hl.n. – Kolín"));

		FragmentActivity r = openDetail("1000007");
		assertTrue(texts(r).contains(r.getString(R.string.tickets_invalid_ticket)));
	}

}
