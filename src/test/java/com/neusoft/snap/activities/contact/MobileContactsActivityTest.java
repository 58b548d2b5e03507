/*
 * Registers PhoneBook as the provider for the contacts authority and grants the read-contacts
 * permission before opening MobileContactsActivity. The screen reads the two phone-book rows, and
 * the server matches their numbers to users. The test waits until the first row shows the matched
 * user's organisation and name. It then checks that this row has an add button and that the
 * unmatched row hides its content line. Finally it clicks the button and checks that it opens
 * friend verification for the matched user id. row finds a row by either of its name views.
 */
package com.neusoft.snap.activities.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.snap.R;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone contacts against the server stand-in: the phone book's numbers are matched to seeded
 * users, who show with their name and an add button; other numbers show as plain contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileContactsActivityTest {

    /** The phone's contacts provider, as this run fills it: name, number, photo id, contact id. */
    public static class PhoneBook extends ContentProvider {
        /**
         * The four cells are placed by position into whatever columns the query asks for, and
         * addRow throws unless the projection has exactly four; the first number contains spaces,
         * so it only matches a user once they are removed.
         */
        static final Object[][] ROWS = {{"小李", "138 0000 0002", null, "7"}, {"送水", "13900000009", null, "8"}};

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as successfully created.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets all rows, whatever its URI, selection or sort order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aNumberOfAUserShowsHimWithAnAddButton() {
        Live.signIn("zhangsan");
        // setupContentProvider creates PhoneBook and registers it under the contacts authority, so
        // the screen's contacts queries reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // The permission is granted before the activity is built, so the screen may read contacts
        // from its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        MobileContactsActivity activity = Robolectric.buildActivity(MobileContactsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.mobile_contacts_list);
        // The wait covers the server match: the row must exist and its content line must already
        // hold the matched user's organisation and name.
        Wait.until(() -> row(list, "小李") != null
                && "中国美协:李四".contentEquals(((TextView) row(list, "小李").findViewById(R.id.item_content)).getText()));
        View user = row(list, "小李");
        assertEquals(View.VISIBLE, user.findViewById(R.id.item_right_button).getVisibility());
        // The number that matches no user shows its row with the content line gone.
        assertEquals(View.GONE, row(list, "送水").findViewById(R.id.item_content).getVisibility());

        // 李四加好友需验证：去验证页
        user.findViewById(R.id.item_right_button).performClick();
        // The started intent carries the matched user's id for the verify request.
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendVerifyRequestActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("lisi", verify.getStringExtra("userId"));
    }

    /** The contact row whose name reads this, or null. */
    private static View row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView single = (TextView) row.findViewById(R.id.item_name_single);
            TextView full = (TextView) row.findViewById(R.id.item_name);
            // && binds tighter than ||, so a row matches on either name view; each view may be
            // missing from a row, hence the null checks.
            if (single != null && name.contentEquals(single.getText()) || full != null && name.contentEquals(full.getText())) {
                return row;
            }
        }
        return null;
    }
}
