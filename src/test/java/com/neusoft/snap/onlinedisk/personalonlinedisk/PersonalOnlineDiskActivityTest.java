package com.neusoft.snap.onlinedisk.personalonlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.snap.R;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.ScreenText;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The newer personal disk screen: a folder's listing, and a folder row opening the next level. */
@RunWith(RobolectricTestRunner.class)
public class PersonalOnlineDiskActivityTest {

    @Test
    public void folderListsItsFoldersAndFilesAndOpensAFolder() {
        SignedIn.as("u1");
        LocalServer.route("/co/pan/mobile/filelist", "{\"errcode\":\"0\",\"errmsg\":\"\",\"sizeLimit\":5368709120,"
                + "\"totalUsed\":1536,\"dir\":[{\"fileAmount\":\"2\",\"id\":\"d1\",\"name\":\"Docs\",\"orderNumber\":\"1\","
                + "\"owner\":\"u1\",\"creator\":\"u1\",\"parent\":\"0\"}],\"file\":[{\"compressed\":\"0\",\"description\":\"\","
                + "\"id\":\"f1\",\"uid\":\"uid1\",\"name\":\"report.pdf\",\"owner\":\"u1\",\"path\":\"/\",\"preview\":\"\","
                + "\"publisherName\":\"u1\",\"sizeInBytes\":\"1536\",\"type\":\"pdf\",\"uploadTime\":\"2016-01-01 10:00\","
                + "\"isImage\":\"0\"}]}");
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalOnlineDiskActivity.actionStartActivity(starter, "0", "我的文件", "onlineDiskPersonal", false,
                null, null, null, "u1", null);
        Intent intent = shadowOf(starter).getNextStartedActivity();
        final Activity disk = Robolectric.buildActivity(PersonalOnlineDiskActivity.class, intent).setup().get();

        Wait.until(() -> ScreenText.of(disk).contains("report.pdf"));
        List<String> texts = ScreenText.of(disk);
        System.out.println("Screen: " + texts);
        assertTrue(texts.toString(), texts.contains("Docs"));
        assertTrue(texts.contains("1.5KB"));
        assertTrue(LocalServer.last("/co/pan/mobile/filelist").uri.contains("parentId=0"));

        ViewGroup list = (ViewGroup) disk.findViewById(R.id.online_disk_file_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ScreenText.of(row).contains("Docs")) {
                row.performClick();
            }
        }
        Intent next = shadowOf(disk).getNextStartedActivity();
        assertEquals(PersonalOnlineDiskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", next.getStringExtra("mCurrentPathId"));
    }
}
