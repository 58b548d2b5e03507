package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** The verify code step of register / forgot password when the server stand-in refuses the code. */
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

        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertEquals("13812345678", ((TextView) verify.findViewById(R.id.verify_code_tele_num)).getText().toString());
    }
}
