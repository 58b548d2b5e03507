/*
 * Builds VerifyCodeActivity directly with the extras the registration screen passes: mobile
 * number, name and the registration flag. One test submits a code the server never issued and
 * waits for the error toast. It then checks that the screen stays open and still shows the number
 * from the intent. The other test moves Robolectric's main looper clock forward until the resend
 * countdown ends, asks for a new code and checks that the countdown restarts.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The verify code step of register / forgot password: the server stand-in refusing the code, and the countdown before a new one. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeActivityTest {

    @Test
    public void wrongCodeShowsTheServerMessageAndStays() {
        Live.server(); // no code was sent to this number
        Intent fromRegister = new Intent().putExtra("REGISTE_MOBILE_NUM", "13812345678")
                .putExtra("REGISTE_NAME", "李四").putExtra("IS_REGISTE", true);
        final Activity verify = Robolectric.buildActivity(VerifyCodeActivity.class, fromRegister).setup().get();

        ((EditText) verify.findViewById(R.id.verify_code_et)).setText("0000");
        verify.findViewById(R.id.verify_code_btn).performClick();

        // The toast follows the server's reply, so the test waits for that exact text rather than
        // for any toast.
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());
        // The number shown comes from the REGISTE_MOBILE_NUM extra.
        assertEquals("13812345678", ((TextView) verify.findViewById(R.id.verify_code_tele_num)).getText().toString());
    }

    @Test
    public void aNewCodeAskedForWhenTheCountdownEndsCountsDownBySeconds() {
        Live.server();
        Intent fromRegister = new Intent().putExtra("REGISTE_MOBILE_NUM", "13812345678")
                .putExtra("REGISTE_NAME", "李四").putExtra("IS_REGISTE", true);
        final Activity verify = Robolectric.buildActivity(VerifyCodeActivity.class, fromRegister).setup().get();
        TextView reget = (TextView) verify.findViewById(R.id.verify_code_reget_code);

        // 每秒一跳，跳到(0)时即可重新获取
        for (int ms = 0; ms < 70000 && !reget.getText().toString().endsWith("(0)"); ms += 100) {
            // Each 100 ms step lets the one-second ticks run; the loop stops at the (0) label or
            // after 70 s of clock time, which is more than the roughly one-minute countdown the
            // restart below implies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // If the loop ran out of time, the label still shows a higher count and this fails.
        assertEquals("重新获取验证码(0)", reget.getText().toString());
        reget.performClick();
        // 1100 ms covers one one-second tick plus margin, so the restarted count has dropped by
        // exactly one, to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("重新获取验证码(59)", reget.getText().toString());
    }
}
