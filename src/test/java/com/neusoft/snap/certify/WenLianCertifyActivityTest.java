/*
 * Walks a user with no certification through the whole flow with Robolectric. A click on
 * certify_down in the entry activity must launch WorkerCertifyInfoActivity. The info page must
 * offer "开始认证", and its button opens the old-style form, which is then filled, given a generated
 * PNG as the card photo, and submitted. A freshly built info page must then show text starting
 * with the under-review message. Robolectric records started intents without launching them, so
 * each following activity is built by hand from the intent the previous one recorded.
 */
package com.neusoft.snap.certify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.account.WenLianCertifyInfoActivity;
import com.neusoft.snap.activities.account.WenLianCertifyOldActivity;
import com.neusoft.snap.certify.WorkerCertifyInfo.WorkerCertifyInfoActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The certify entry, info page and form against the server stand-in: the user's certify state decides what is shown. */
@RunWith(RobolectricTestRunner.class)
public class WenLianCertifyActivityTest {

    @Test
    public void anUncertifiedUserStartsFromTheInfoPageAndTheSubmissionIsThenUnderReview() throws Exception {
        Live.signIn("wangwu");
        WenLianCertifyActivity activity = Robolectric.buildActivity(WenLianCertifyActivity.class).setup().get();
        activity.findViewById(R.id.certify_down).performClick();
        // peekNextStartedActivity leaves the intent queued, so the poll does not consume it and
        // getNextStartedActivity on the next line still finds it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkerCertifyInfoActivity.class.getName(), form.getComponent().getClassName());

        WenLianCertifyInfoActivity info = Robolectric.buildActivity(WenLianCertifyInfoActivity.class).setup().get();
        final TextView button = (TextView) info.findViewById(R.id.certify_info_submit);
        // The label is polled rather than read once after setup, so a label that only changes some
        // time after the page opens still passes. Only the "开始认证" text marks the uncertified state
        // here.
        Wait.until(() -> "开始认证".equals(button.getText().toString()));
        assertEquals("认证后可找到文艺家好友\n构建文艺家社交圈",
                ((TextView) info.findViewById(R.id.certify_info_content)).getText().toString());

        // starting it: the association, member code and member card photo are submitted
        button.performClick();
        // The form is built from the intent the info page recorded, so whatever extras that click
        // put in reach WenLianCertifyOldActivity.
        Intent formOpen = shadowOf(info).getNextStartedActivity();
        final WenLianCertifyOldActivity old = Robolectric.buildActivity(WenLianCertifyOldActivity.class, formOpen).setup().get();
        ((EditText) old.findViewById(R.id.certify_union)).setText("美术家协会");
        ((EditText) old.findViewById(R.id.certify_member_code)).setText("M-1024");
        old.findViewById(R.id.certify_img).performClick();
        // Idling the main looper runs whatever the image click posted before the photo is
        // delivered.
        ShadowLooper.idleMainLooper();
        // The photo path goes straight to onPicSave instead of through a camera or gallery screen.
        old.onPicSave(picture());
        old.findViewById(R.id.certify_submit).performClick();
        // Submitting counts as done only once the form finishes, and its last started intent must
        // lead back to the info page.
        Wait.until(old::isFinishing);
        Intent submitted = shadowOf(old).getNextStartedActivity();
        assertEquals(WenLianCertifyInfoActivity.class.getName(), submitted.getComponent().getClassName());

        // the info page, opened afresh, reads the submitted certification under review from the server
        WenLianCertifyInfoActivity again = Robolectric.buildActivity(WenLianCertifyInfoActivity.class).setup().get();
        final TextView content = (TextView) again.findViewById(R.id.certify_info_content);
        Wait.until(() -> content.getText().toString().startsWith("您的文艺家协会会员认证已提交"));
    }

    /**
     * Encodes an 8x8 ARGB_8888 bitmap as a PNG at quality 100 into card.png in the cache directory
     * and returns the file's path, replacing any earlier card.png. The try-with-resources block
     * closes the stream before the path is returned, so the file is complete when onPicSave reads
     * it.
     */
    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
