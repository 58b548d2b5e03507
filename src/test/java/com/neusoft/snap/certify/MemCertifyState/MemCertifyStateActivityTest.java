/*
 * Walks member certification through its screens. The association grid in MemCertifyStateActivity,
 * or the country and province screens reached from WenLianCertifyActivity, opens
 * MemCertifyInfoActivity. fill() completes that form by driving each editor, popup picker, chained
 * region picker, date screen and photo screen, relaying their results back. Submitting and
 * confirming sends the form; reopening the starting screen then reads the review state from the
 * server, which shows under review and holds other entries. The helpers measure and lay out
 * recycler views by hand before reading their children by index.
 */
package com.neusoft.snap.certify.MemCertifyState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapAlertDialog;
import com.neusoft.libuicustom.SnapConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.R;
import com.neusoft.snap.certify.CertifyEditActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.neusoft.snap.certify.country.CountryCertifyActivity;
import com.neusoft.snap.certify.province.ProvinceCertifyActivity;
import com.neusoft.snap.certify.MemCertifyInfo.AddPhotoActivity;
import com.neusoft.snap.certify.MemCertifyInfo.BirthdayTimeActivity;
import com.neusoft.snap.certify.MemCertifyInfo.MemCertifyInfoActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The member certification against the server stand-in: from the association grid through the
 * form, its photo, edit screens, pickers and qualification photos, to the state the grid then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MemCertifyStateActivityTest {

    /**
     * Measures at exactly 1080 by 4000 and lays out at that size, so a RecyclerView creates views
     * for its rows; without it getChildAt returns null. The tall height leaves room for the low
     * indexes, such as 1 and 2, used below.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Child index matches adapter position here only because nothing is scrolled after layout, so
     * index 0 is the first row.
     */
    private static View cell(RecyclerView grid, int position) {
        layout(grid);
        return grid.getChildAt(position);
    }

    private static String state(RecyclerView grid, int position) {
        // Reads the state label of one grid cell after a fresh layout.
        return ((TextView) cell(grid, position).findViewById(R.id.item_mem_certify_state)).getText().toString();
    }

    /** Taps the entry with this name once the list has come from the server. */
    private static void pick(final RecyclerView list, String name) {
        // The list arrives from the server, so the wait ends once the adapter exists and has at
        // least one item.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The root view is laid out before the list so that the views around the list, such as a
        // popup's content, also get their size.
        layout(list.getRootView());
        layout(list);
        // Only rows that got a view during layout are searched; the matching name's text view is
        // clicked, and a name not found fails with it in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView entry = (TextView) list.getChildAt(i).findViewById(R.id.item_login_tenant_name);
            if (name.equals(entry.getText().toString())) {
                entry.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** A picker screen started by the previous one, opened, with the entry tapped. */
    private static Activity pickOn(Activity from, String name) throws Exception {
        // Follows the class named in the started intent, so one helper serves whichever picker the
        // previous screen started; returning the screen lets calls chain one level into the next.
        Intent open = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(type, open).setup().get();
        pick((RecyclerView) list.findViewById(R.id.cerify_recycler), name);
        return list;
    }

    /**
     * These rows open a PopupWindow rather than a screen; the latest popup known to the
     * application carries the same recycler id as the picker screens.
     */
    private static void popupPick(MemCertifyInfoActivity form, int row, String name) {
        form.findViewById(row).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pick((RecyclerView) popup.getContentView().findViewById(R.id.cerify_recycler), name);
    }

    /**
     * Each text row starts CertifyEditActivity; the typed value reaches the form only when the
     * editor's result code and intent are relayed against the intent that opened it.
     */
    private static void edit(MemCertifyInfoActivity form, int row, String value) {
        form.findViewById(row).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        CertifyEditActivity editor = Robolectric.buildActivity(CertifyEditActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.certify_edit_et)).setText(value);
        assertEquals(View.VISIBLE, ((SnapTitleBar) editor.findViewById(R.id.certify_edit_title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) editor.findViewById(R.id.certify_edit_title_bar)).getRightLayout().performClick();
        shadowOf(form).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Writes an 8 by 8 PNG into the app's cache directory and returns its path, which is what the
     * onPicSave callbacks take.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Fills the whole form as the user does, through its screens, pickers and photo dialogs. */
    private static void fill(final MemCertifyInfoActivity form) throws Exception {
        // the portrait: the image dialog opens and hands the picture back
        form.findViewById(R.id.mem_certify_info_photo_layout).performClick();
        // Lets the work queued by the tap run before the picture is handed to onPicSave directly.
        ShadowLooper.idleMainLooper();
        form.onPicSave(picture("portrait.png"));
        // The photo row's hint text is hidden once the portrait is taken in, which is what the
        // wait watches for.
        Wait.until(() -> form.findViewById(R.id.mem_certify_info_photo_tv).getVisibility() == View.GONE);
        edit(form, R.id.mem_certify_info_name_layout, "李四");
        edit(form, R.id.mem_certify_info_id_layout, "11010519491231002X");
        popupPick(form, R.id.mem_certify_info_sex_layout, "男");
        popupPick(form, R.id.mem_certify_info_nation_layout, "汉族");
        popupPick(form, R.id.mem_certify_info_polity_layout, "群众");
        popupPick(form, R.id.mem_certify_info_institution_layout, "文联系统");
        popupPick(form, R.id.mem_certify_info_education_layout, "大学本科");

        form.findViewById(R.id.mem_certify_info_birth_day_layout).performClick();
        Intent birthdayOpen = shadowOf(form).getNextStartedActivity();
        BirthdayTimeActivity birthday = Robolectric.buildActivity(BirthdayTimeActivity.class, birthdayOpen).setup().get();
        ((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(1990, 4, 1);
        assertEquals(View.VISIBLE, ((SnapTitleBar) birthday.findViewById(R.id.title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) birthday.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // Only the relayed result carries the chosen date back to the form.
        shadowOf(form).receiveResult(birthdayOpen, shadowOf(birthday).getResultCode(), shadowOf(birthday).getResultIntent());
        assertEquals("1990-05-01", ((TextView) form.findViewById(R.id.mem_certify_info_birth_day)).getText().toString());

        // hometown and address: province, city, then the city itself as the last level
        form.findViewById(R.id.mem_certify_info_birth_place_layout).performClick();
        // Each pickOn opens the screen that the previous one started and taps an entry there; the
        // form starts the first screen, and the innermost call runs first.
        pickOn(pickOn(pickOn(form, "江苏省"), "南京市"), "南京市");
        form.findViewById(R.id.mem_certify_info_address_layout).performClick();
        pickOn(pickOn(pickOn(form, "北京市"), "北京市辖区"), "北京市辖区");
        form.findViewById(R.id.mem_certify_info_job_title_layout).performClick();
        // The job title takes two levels, a group and then a title within it.
        pickOn(pickOn(form, "主席团"), "主席");
        assertTrue(((TextView) form.findViewById(R.id.mem_certify_info_birth_place)).getText().toString().contains("南京市"));
        assertTrue(((TextView) form.findViewById(R.id.mem_certify_info_job_title)).getText().toString().contains("主席"));

        // one qualification photo
        form.findViewById(R.id.mem_certify_info_data_layout).performClick();
        Intent photosOpen = shadowOf(form).getNextStartedActivity();
        final AddPhotoActivity photos = Robolectric.buildActivity(AddPhotoActivity.class, photosOpen).setup().get();
        photos.findViewById(R.id.add_photo_btn).performClick();
        // As with the portrait, the queued work runs before the picture is handed over through
        // onPicSave.
        ShadowLooper.idleMainLooper();
        photos.onPicSave(picture("diploma.png"));
        final RecyclerView added = (RecyclerView) photos.findViewById(R.id.add_photo_recycler);
        // One picture handed over gives one item in the photo list.
        Wait.until(() -> added.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, ((SnapTitleBar) photos.findViewById(R.id.add_photo_title_bar)).getRightLayout().getVisibility());
        ((SnapTitleBar) photos.findViewById(R.id.add_photo_title_bar)).getRightLayout().performClick();
        shadowOf(form).receiveResult(photosOpen, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // The form shows the number of photos the photo screen returned, here one.
        assertEquals("1张", ((TextView) form.findViewById(R.id.mem_certify_info_data)).getText().toString());

    }

    @Test
    public void aCertificationFilledThroughItsScreensIsThenUnderReview() throws Exception {
        Live.signIn("lisi");
        MemCertifyStateActivity states = Robolectric.buildActivity(MemCertifyStateActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) states.findViewById(R.id.mem_certify_recycler);
        // The grid's cells come from the server; 14 are expected for this account, and cell 0
        // starts uncertified.
        Wait.until(() -> grid.getAdapter().getItemCount() == 14);
        assertEquals("未认证", state(grid, 0));
        cell(grid, 0).performClick();
        // A cell in the uncertified state starts the form.
        Intent open = shadowOf(states).getNextStartedActivity();
        final MemCertifyInfoActivity form = Robolectric.buildActivity(MemCertifyInfoActivity.class, open).setup().get();

        fill(form);
        form.findViewById(R.id.mem_certify_info_submit).performClick();
        ((SnapConfirmDialog) ShadowDialog.getLatestDialog()).getOkButtonClickListener().onClick(null);
        // Submit shows a confirm dialog whose OK listener is called directly; the alert dialog
        // that follows marks the submission done.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof SnapAlertDialog);

        // the grid now shows it under review, and no other can be started meanwhile
        MemCertifyStateActivity again = Robolectric.buildActivity(MemCertifyStateActivity.class).setup().get();
        final RecyclerView after = (RecyclerView) again.findViewById(R.id.mem_certify_recycler);
        // The states are read from the server again, so the wait covers both the cell count and
        // the under-review text of cell 0.
        Wait.until(() -> after.getAdapter().getItemCount() == 14 && "审核中".equals(state(after, 0)));
        cell(after, 1).performClick();
        // While a review is pending, another cell shows an alert and starts no screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SnapAlertDialog);
        assertNull(shadowOf(again).getNextStartedActivity());
        // The cell under review itself opens the result screen.
        cell(after, 0).performClick();
        assertEquals(CertifyResultActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheSubmitKeepsTheFilledForm() throws Exception {
        Live.signIn("lisi");
        MemCertifyStateActivity states = Robolectric.buildActivity(MemCertifyStateActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) states.findViewById(R.id.mem_certify_recycler);
        Wait.until(() -> grid.getAdapter().getItemCount() == 14);
        cell(grid, 0).performClick();
        MemCertifyInfoActivity form = Robolectric.buildActivity(MemCertifyInfoActivity.class,
                shadowOf(states).getNextStartedActivity()).setup().get();
        fill(form);
        form.findViewById(R.id.mem_certify_info_submit).performClick();
        SnapConfirmDialog confirm = (SnapConfirmDialog) ShadowDialog.getLatestDialog();

        confirm.findViewById(R.id.btnCancel).performClick();
        // Cancel only closes the dialog: the form is not finished, so nothing already filled is
        // lost.
        assertFalse(confirm.isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aCountryPositionCertifiedFromTheCertifyEntryShowsUnderReviewAndBlocksTheOthers() throws Exception {
        Live.signIn("wangwu");
        Activity entry = Robolectric.buildActivity(WenLianCertifyActivity.class).setup().get();
        entry.findViewById(R.id.certify_country).performClick();
        Intent countryOpen = shadowOf(entry).getNextStartedActivity();
        Activity country = Robolectric.buildActivity(CountryCertifyActivity.class, countryOpen).setup().get();
        final RecyclerView rows = (RecyclerView) country.findViewById(R.id.country_certify_recycler);
        layout(rows);
        // Row 1 is the chairman position; the position chosen here is carried into the form and
        // shown there.
        TextView chairman = (TextView) rows.getChildAt(1).findViewById(R.id.item_country_certify_name);
        assertEquals("主席", chairman.getText().toString());
        rows.getChildAt(1).performClick();
        Intent open = shadowOf(country).getNextStartedActivity();
        MemCertifyInfoActivity form = Robolectric.buildActivity(MemCertifyInfoActivity.class, open).setup().get();
        assertEquals("主席", ((TextView) form.findViewById(R.id.mem_certify_info_position)).getText().toString());
        fill(form);
        form.findViewById(R.id.mem_certify_info_submit).performClick();
        ((SnapConfirmDialog) ShadowDialog.getLatestDialog()).getOkButtonClickListener().onClick(null);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof SnapAlertDialog);

        // opened again, the country screen reads the review from the server, shows it on its row and holds every row
        Activity again = Robolectric.buildActivity(CountryCertifyActivity.class, countryOpen).setup().get();
        final RecyclerView after = (RecyclerView) again.findViewById(R.id.country_certify_recycler);
        // a tap before the state has come still opens the form; once it has come, taps are held
        Wait.until(() -> {
            layout(after);
            after.getChildAt(0).performClick();
            // Consumes any form started by an early tap, so the assertNull below sees only what
            // row 2 starts.
            shadowOf(again).getNextStartedActivity();
            return "该用户正在审核中".equals(ShadowToast.getTextOfLatestToast());
        });
        layout(after);
        // Row 1, the position just submitted, shows the under-review state.
        assertEquals("审核中", ((TextView) after.getChildAt(1).findViewById(R.id.item_country_certify_state)).getText().toString());
        after.getChildAt(2).performClick();
        // Row 2 also starts nothing, so the hold covers rows other than the submitted one.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aProvinceCertifiedFromTheCertifyEntryShowsItsResultOnceUnderReview() throws Exception {
        Live.signIn("zhangsan");
        Activity entry = Robolectric.buildActivity(WenLianCertifyActivity.class).setup().get();
        entry.findViewById(R.id.certify_province).performClick();
        Intent provinceOpen = shadowOf(entry).getNextStartedActivity();
        Activity province = Robolectric.buildActivity(ProvinceCertifyActivity.class, provinceOpen).setup().get();
        RecyclerView rows = (RecyclerView) province.findViewById(R.id.province_recycler);
        layout(rows);
        // Row 1 is the province chosen for this account's submission.
        assertEquals("安徽", ((TextView) rows.getChildAt(1).findViewById(R.id.item_country_certify_name)).getText().toString());
        rows.getChildAt(1).performClick();
        MemCertifyInfoActivity form = Robolectric.buildActivity(MemCertifyInfoActivity.class,
                shadowOf(province).getNextStartedActivity()).setup().get();
        fill(form);
        form.findViewById(R.id.mem_certify_info_submit).performClick();
        ((SnapConfirmDialog) ShadowDialog.getLatestDialog()).getOkButtonClickListener().onClick(null);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof SnapAlertDialog);

        // opened again, the province's row reads its review from the server and opens the result
        final Activity again = Robolectric.buildActivity(ProvinceCertifyActivity.class, provinceOpen).setup().get();
        final RecyclerView after = (RecyclerView) again.findViewById(R.id.province_recycler);
        // Keeps tapping row 1 until it starts CertifyResultActivity; each poll consumes whatever
        // an earlier tap started before the state arrived.
        Wait.until(() -> {
            layout(after);
            after.getChildAt(1).performClick();
            Intent next = shadowOf(again).getNextStartedActivity();
            return next != null && CertifyResultActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
