/*
 * Covers two flows on the pingan sign-up screens against the server that Live starts. In the
 * first, a company user's registration is refused on the screen until the agreement popup's agree
 * button ticks the check box; the user then signs in with the new number. In the second, a seeded
 * user's profile is completed on PerfectInfActivity, which finishes, starts ChangePsdActivity, and
 * keeps the new name on the server. Codes.listen runs before any get-code click so that
 * Codes.sentTo can return the code sent to the number.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.R;
import com.neusoft.testing.Codes;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering a company user after agreeing to the agreement, and completing the profile on the
 * first sign-in, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfectInfActivityTest {

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void aCompanyUserRegistersAfterTheAgreementAndSignsIn() {
        // Signing out, starting the server and listening for codes come first, in this order, as
        // for the other code-based flows.
        Live.signOut();
        Live.server();
        Codes.listen();
        final Activity register = Robolectric.buildActivity(RegisterPinganActivity.class).setup().get();
        text(register, R.id.pingan_act_register_company_name, "Example Arts Ltd");
        text(register, R.id.pingan_act_register_company_num, "12345678-8");
        text(register, R.id.pingan_act_register_phone, "13900000009");
        // This click issues the code that sentTo reads on the next line.
        register.findViewById(R.id.pingan_act_register_get_phone_test).performClick();
        text(register, R.id.pingan_act_register_phone_test, Codes.sentTo("13900000009"));
        text(register, R.id.pingan_act_register_password, "start1234");
        text(register, R.id.pingan_act_register_re_password, "start1234");

        // not agreed yet: refused on the screen
        register.findViewById(R.id.pingan_act_register_commit).performClick();
        // Without the agreement the commit is refused at once, so the toast is read without
        // waiting.
        assertEquals("请阅读平安银行服务协议", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.pingan_act_register_agreement).performClick();
        // The agreement opens as a PopupWindow. The application's shadow returns the latest one,
        // and its agree button ticks the register screen's check box.
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        agreement.getContentView().findViewById(R.id.pingan_act_agree_agree).performClick();
        assertTrue(((CheckBox) register.findViewById(R.id.pingan_act_register_check_box)).isChecked());

        register.findViewById(R.id.pingan_act_register_commit).performClick();
        // The screen finishes only after the server registers the user; the success toast is
        // checked after that.
        Wait.until(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Live.signIn throws an AssertionError on a refused sign-in, so this line proves the new
        // account exists.
        Live.signIn("13900000009", "start1234");

        // the agreement page's refuse goes back like the Back key
        Activity page = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        page.findViewById(R.id.pingan_act_agree_refuse).performClick();
        // The refuse button finishes the page directly, so isFinishing is true right after the
        // click, without waiting.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theProfileCompletedOnFirstSignInIsKeptAndLeadsToThePassword() {
        Live.signIn("lisi");
        Codes.listen();
        // The screen is opened with the role extra set to 2, and the same value is expected below
        // as the next screen's "from" extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PerfectInfActivity.class).putExtra("role", 2);
        final Activity perfect = Robolectric.buildActivity(PerfectInfActivity.class, open).setup().get();
        text(perfect, R.id.pingan_act_perfect_inf_name, "李四新");
        text(perfect, R.id.pingan_act_perfect_inf_job, "经理");
        text(perfect, R.id.pingan_act_perfect_inf_phone, "13900000010");
        perfect.findViewById(R.id.pingan_act_perfect_inf_get_phone_test).performClick();
        text(perfect, R.id.pingan_act_perfect_inf_phone_test, Codes.sentTo("13900000010"));
        perfect.findViewById(R.id.pingan_act_perfect_inf_commit).performClick();
        // The profile screen finishes once the server accepts the profile, so the success toast is
        // read only after this wait.
        Wait.until(perfect::isFinishing);
        assertEquals("完善资料成功", ShadowToast.getTextOfLatestToast());
        // Completing the profile leads straight to the change-password screen.
        Intent next = shadowOf(perfect).getNextStartedActivity();
        assertEquals(ChangePsdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("from", 0));

        // Signing in again reloads the current user's profile, so the new name is read from the
        // server rather than from the form.
        Live.signIn("lisi");
        assertEquals("李四新", UserProfileManager.getInstance().getCurrentUserInfo().getUserName());
    }
}
