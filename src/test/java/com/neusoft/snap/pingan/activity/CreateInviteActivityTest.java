/*
 * Checks the server's time-clash rules through PinganSteps.createInvite. A 9-to-11 meeting is made
 * first. An overlapping 10-to-12 one by the same inviter is then refused. Last, another user's
 * 10-to-12 invitation is refused because both of its invitees already hold the first meeting.
 */
package com.neusoft.snap.pingan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Creating invitations: made, then refused when the inviter, or every invitee, is busy at that time. */
@RunWith(RobolectricTestRunner.class)
public class CreateInviteActivityTest {

    @Test
    public void busyPeopleAreLeftOutOrRefuseTheInvitation() {
        // Next year keeps the chosen day in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Live.signIn("zhangsan");
        CreateInviteActivity first = PinganSteps.createInvite("周例会", year, 3, 3, 9, 11, "lisi;", "李四;", "");
        Wait.until(first::isFinishing);
        // On success the message comes back in the result intent's "toast" extra, not as a shown
        // toast.
        assertEquals("新建邀约成功", shadowOf(first).getResultIntent().getStringExtra("toast"));

        PinganSteps.createInvite("加开一场", year, 3, 3, 10, 12, "wangwu;", "王五;", "");
        // The refusal is seen only as the latest toast, so the wait polls for that text.
        Wait.until(() -> "该时间段内你已有邀约，创建邀约失败".equals(ShadowToast.getTextOfLatestToast()));

        Live.signIn("wangwu");
        // Both invitees are in the 9-to-11 meeting, which overlaps 10 to 12, so every invitee
        // clashes.
        PinganSteps.createInvite("展览筹备", year, 3, 3, 10, 12, "lisi;zhangsan;", "李四;张三;", "");
        Wait.until(() -> "参与人全部冲突，创建邀约失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
