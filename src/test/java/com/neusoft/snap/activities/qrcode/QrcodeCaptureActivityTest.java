/*
 * Builds a QR image from text with ZXing, writes it as a PNG temp file, and feeds its URI through
 * the real chain of screens. The Mine fragment's scan row starts the capture activity for a
 * result. The capture activity's title-bar action asks for content, and the picked image is
 * returned to it. The capture result is relayed back to the host, and the activity the host starts
 * next is what each test checks: a login-confirmation screen for a WEBIM code, or the plain result
 * screen for other text. Each test signs in first, and tearDown signs out.
 */
package com.neusoft.snap.activities.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.fragments.MineFragment;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Scanning from the Mine tab with a QR image picked from the album: a web sign-in code is
 * confirmed against the server stand-in (once only), other text is shown as it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeCaptureActivityTest {

    @After
    public void tearDown() {
        // Signs out after every test so that the user signed in by one test does not carry into
        // the next.
        Live.signOut();
    }

    /** A PNG file in the album holding this text as a QR code. */
    private static Uri qrImage(String text) throws Exception {
        // Encodes at 240 by 240 with a UTF-8 character-set hint so non-ASCII text, as in the
        // second test, survives encoding; the loops below read exactly that 240 square.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Set modules become black and unset ones white, giving a plain two-tone image for
                // the decoder.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The temp file's file URI becomes the data of the album result handed to the capture
        // screen.
        File file = File.createTempFile("album-qr", ".png");
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    /** Scans the picked image from the Mine tab's scan entry; returns what the tab starts next. */
    private static Intent scanFromTheAlbum(Uri picked) {
        // A bare FragmentActivity hosts the Mine fragment on its own, without the app's main
        // screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commit();
        // Applies the commit at once so that getView() on the next line returns the fragment's
        // inflated view instead of null.
        host.getSupportFragmentManager().executePendingTransactions();
        mine.getView().findViewById(R.id.more_scan_layout).performClick();
        // The scan row starts the capture screen for a result; this intent is kept so the capture
        // result can be delivered back against it further on.
        ShadowActivity.IntentForResult toScan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(QrcodeCaptureActivity.class.getName(), toScan.intent.getComponent().getClassName());

        QrcodeCaptureActivity capture = Robolectric.buildActivity(QrcodeCaptureActivity.class, toScan.intent).setup().get();
        // Checks that the album action is shown before it is tapped.
        assertEquals(View.VISIBLE, ((SnapTitleBar) capture.findViewById(R.id.title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) capture.findViewById(R.id.title_bar)).getRightLayout().performClick();
        ShadowActivity.IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // Simulates the album returning the generated image's URI as the result data; the capture
        // activity is expected to decode it and finish.
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(capture.isFinishing());

        // Relays the capture screen's result code and intent to the host; the host's reaction to
        // that result decides which screen it starts next.
        shadowOf(host).receiveResult(toScan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void aWebSignInCodeIsConfirmedOnceOnly() throws Exception {
        Live.signIn("zhangsan");
        // The WEBIM prefix followed by a comma leads to the login-confirmation screen rather than
        // the plain result screen.
        Intent next = scanFromTheAlbum(qrImage("WEBIM,web-login-7"));
        assertEquals(QrcodeLoginResultActivity.class.getName(), next.getComponent().getClassName());

        // The confirmation screen is built from the very intent the host started, so it carries
        // whatever the host took from the scanned code.
        final QrcodeLoginResultActivity confirm = Robolectric.buildActivity(QrcodeLoginResultActivity.class, next).setup().get();
        confirm.findViewById(R.id.btnOk).performClick();
        Wait.until(() -> confirm.getString(R.string.qrcode_login_success).equals(ShadowToast.getTextOfLatestToast()));

        // the web page's code is spent: confirming it again is refused with the server's reason
        QrcodeLoginResultActivity again = Robolectric.buildActivity(QrcodeLoginResultActivity.class, next).setup().get();
        // A second screen built from the same intent sends the same code again; the server's
        // refusal text arrives as the latest toast.
        again.findViewById(R.id.btnOk).performClick();
        Wait.until(() -> "二维码已失效，请刷新网页后重新扫描".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void otherTextIsShownAsItReads() throws Exception {
        Live.signIn("lisi");
        // Text without the web sign-in form is expected back unchanged, including its non-ASCII
        // characters and the space.
        Intent next = scanFromTheAlbum(qrImage("会议室 A-301"));
        assertEquals(QrcodeResultActivity.class.getName(), next.getComponent().getClassName());
        QrcodeResultActivity result = Robolectric.buildActivity(QrcodeResultActivity.class, next).setup().get();
        assertEquals("会议室 A-301", ((TextView) result.findViewById(R.id.qrcode_result_text)).getText().toString());
    }
}
