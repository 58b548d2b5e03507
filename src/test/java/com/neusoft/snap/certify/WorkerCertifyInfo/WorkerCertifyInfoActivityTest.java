/*
 * Fills and submits WorkerCertifyInfoActivity for the signed-in user "zhangsan" by replaying each
 * user step. edit opens CertifyEditActivity from the form's recorded intent and hands the editor's
 * result back with receiveResult. pickSex retries until the popup list is showing, and
 * pickDepartment walks the rows of OrganizationListActivity. The first test fills every field,
 * confirms, accepts the alert, and then checks the result screen, the entry toast and the info
 * page. The second test checks the toasts for missing fields and the id editor refusing a short
 * number.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.certify.CertifyEditActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.activities.account.WenLianCertifyInfoActivity;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The worker certify form against the server stand-in: filled through its edit screens, sex list and org pick, then submitted. */
@RunWith(RobolectricTestRunner.class)
public class WorkerCertifyInfoActivityTest {

    /**
     * The controller is kept because pickDepartment may deliver the picker's intent to this same
     * instance through newIntent. form may be replaced there, so later steps always read the field
     * again rather than caching the activity.
     */
    private ActivityController<WorkerCertifyInfoActivity> controller;
    private WorkerCertifyInfoActivity form;

    @Before
    public void setUp() {
        Live.signIn("zhangsan");
        controller = Robolectric.buildActivity(WorkerCertifyInfoActivity.class).setup();
        form = controller.get();
    }

    /** Opens the field's edit screen, types the value and saves it, as the user does. */
    private void edit(int field, String value) {
        // Clicking the field only records a start intent, and that intent is kept as the request
        // key for receiveResult below.
        form.findViewById(field).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        CertifyEditActivity editor = Robolectric.buildActivity(CertifyEditActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.certify_edit_et)).setText(value);
        // The save action lives in the title bar's right layout, and it must be visible before it
        // is clicked.
        assertEquals(View.VISIBLE, ((SnapTitleBar) editor.findViewById(R.id.certify_edit_title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) editor.findViewById(R.id.certify_edit_title_bar)).getRightLayout().performClick();
        // Results are not routed automatically under Robolectric. receiveResult matches the
        // original request intent and calls the form's onActivityResult with the editor's result
        // code and intent.
        shadowOf(form).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Opens the sex list (once the server's list has come) and taps the entry at position. */
    private void pickSex(int position) {
        // Each poll clicks the sex row again, so clicks that open no popup are simply repeated.
        // getLatestPopupWindow is application-wide, so the check also requires the popup to be
        // showing.
        Wait.until(() -> {
            form.findViewById(R.id.worker_certify_info_sex_layout).performClick();
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.cerify_recycler);
        View content = popup.getContentView();
        // RecyclerView creates its child views only during layout. The popup content is therefore
        // measured and laid out by hand at 1080x1200; without this, getChildAt(position) would
        // return null.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1200);
        // position counts the laid-out children, so pickSex(1) taps the second entry, which the
        // test then expects to read "女".
        list.getChildAt(position).findViewById(R.id.item_login_tenant_name).performClick();
    }

    /**
     * Opens the institution picker, taps the department, and hands the picker's intent back as
     * Android does: to the open form if its launch mode is singleTask, else to a new form.
     */
    private void pickDepartment(String name) throws Exception {
        form.findViewById(R.id.worker_certify_info_institution_layout).performClick();
        OrganizationListActivity picker = Robolectric.buildActivity(OrganizationListActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.listView1);
        // The wait ends once the adapter holds more entries than its header and footer views
        // together, that is, at least one real row.
        Wait.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Only data positions are visited, from the first position after the headers up to the
        // last position before the footers.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // getView with a null convertView inflates a fresh row each time, so the click below
            // acts on a detached row view. The loop does not stop at the first match; every row
            // whose text contains name is clicked.
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.formrow1);
            if (ScreenText.of(row).contains(name)) {
                row.findViewById(com.neusoft.libuicustom.R.id.root).performClick(); // 行的点击落在内层 root 上
            }
        }
        // Clicking the department row is expected to start an intent back to the form.
        Intent back = shadowOf(picker).getNextStartedActivity();
        // The launch mode is read from the manifest entry of the target component.
        if (form.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            controller.newIntent(back);
        } else {
            // From here on, the test acts on the new form instance that was built from the
            // picker's intent.
            form = Robolectric.buildActivity(WorkerCertifyInfoActivity.class, back).setup().get();
        }
    }

    @Test
    public void aFilledFormIsSubmittedAndTheCertificationIsThenUnderReview() throws Exception {
        // The fields are filled in the order name, sex, department, id, and the test reads each
        // one back from whichever form instance is current.
        edit(R.id.worker_certify_info_name_layout, "Li Hua");
        pickSex(1);
        assertEquals("女", ((TextView) form.findViewById(R.id.worker_certify_info_sex)).getText().toString());
        pickDepartment("办公室");
        edit(R.id.worker_certify_info_id_layout, "11010519491231002X");

        form.findViewById(R.id.worker_certify_info_submit).performClick();
        ((SnapConfirmDialog) ShadowDialog.getLatestDialog()).getOkButtonClickListener().onClick(null);
        // Polling for a SnapAlertDialog as the latest dialog waits for the submit reply to replace
        // the confirm dialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof SnapAlertDialog);
        // the stand-in names the department it received
        assertTrue(ScreenText.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已提交办公室审核"));
        ((SnapAlertDialog) ShadowDialog.getLatestDialog()).getOkButtonClickListener().onClick(null);
        // Accepting the alert must both start CertifyResultActivity and finish the form.
        assertEquals(CertifyResultActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        // the certify entry and the info page now show the submitted certification under review
        WenLianCertifyActivity entry = Robolectric.buildActivity(WenLianCertifyActivity.class).setup().get();
        // Once the submission exists, the same click that opened the form in the other test now
        // shows the under-review toast.
        entry.findViewById(R.id.certify_down).performClick();
        Wait.until(() -> "您的申请正在审核，请耐心等待!".equals(ShadowToast.getTextOfLatestToast()));
        WenLianCertifyInfoActivity info = Robolectric.buildActivity(WenLianCertifyInfoActivity.class).setup().get();
        final TextView content = (TextView) info.findViewById(R.id.certify_info_content);
        Wait.until(() -> content.getText().toString().startsWith("您的文艺家协会会员认证已提交"));
    }

    @Test
    public void missingFieldsAndAWrongIdAreRefused() {
        // The empty form is refused first for the name. Once a name is set, the next refusal is
        // for the sex, so the checks run in that order.
        form.findViewById(R.id.worker_certify_info_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        edit(R.id.worker_certify_info_name_layout, "Li Hua");
        form.findViewById(R.id.worker_certify_info_submit).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.worker_certify_info_id_layout).performClick();
        // The id editor is built by hand without edit(), because a refused value never produces a
        // result to hand back.
        CertifyEditActivity editor = Robolectric.buildActivity(CertifyEditActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.certify_edit_et)).setText("12345");
        assertEquals(View.VISIBLE, ((SnapTitleBar) editor.findViewById(R.id.certify_edit_title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) editor.findViewById(R.id.certify_edit_title_bar)).getRightLayout().performClick();
        // The editor checks the id itself: "12345" triggers the wrong-id toast when saved.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // The editor must still be open after the refusal, so the form never receives the bad
        // value.
        assertTrue(!editor.isFinishing());
    }
}
