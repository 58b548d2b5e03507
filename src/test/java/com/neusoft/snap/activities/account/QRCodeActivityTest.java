/*
 * Signs a user in and opens the profile screen, waiting until the name has loaded from the server.
 * It then clicks the QR row and builds the card from the intent that click started, so the card
 * gets the profile's extras. The card's bitmap is decoded with MyImageUtils.scanQRBitmap to check
 * what the code holds. A second QR screen is then built on its own and closed through its title
 * bar. tearDown signs out after each test.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.utils.MyImageUtils;
import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The signed-in user's QR card, opened from their profile: it names them, and its code reads back
 * to their user id; the WeChat QR page shows and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @After
    public void tearDown() {
        Live.signOut();
    }

    @Test
    public void theCardFromTheProfileReadsBackToTheUser() throws Exception {
        Live.signIn("zhangsan");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView name = (TextView) info.findViewById(R.id.detail_info_name);
        // The card is opened only once the profile shows the loaded name.
        Wait.until(() -> "张三".equals(name.getText().toString()));

        info.findViewById(R.id.detail_info_qrcode_layout).performClick();
        Intent toCard = shadowOf(info).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), toCard.getComponent().getClassName());
        // Building from the captured intent passes on whatever extras the profile screen put in
        // it.
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, toCard).setup().get();
        assertEquals("张三", ((TextView) card.findViewById(R.id.qrcode_name)).getText().toString());
        assertEquals("主任", ((TextView) card.findViewById(R.id.qrcode_second_line)).getText().toString());

        // The image view's drawable must be a BitmapDrawable, or the cast throws.
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_qrcode)).getDrawable()).getBitmap();
        String read = MyImageUtils.scanQRBitmap(code).getText();
        // Only the prefix is fixed: the card tag, the user id and a comma; anything after it is
        // not checked, and the read text serves as the failure message.
        assertTrue(read, read.startsWith("QRCard,zhangsan,"));

        WeChatQRActivity weChat = Robolectric.buildActivity(WeChatQRActivity.class).setup().get();
        SnapTitleBar title = (SnapTitleBar) weChat.findViewById(R.id.wechat_qr_title_bar);
        assertEquals("二维码", title.getTitleView().getText().toString());
        // The title bar's left layout is the back control; clicking it finishes the screen.
        title.getLeftLayout().performClick();
        assertTrue(weChat.isFinishing());
    }
}
