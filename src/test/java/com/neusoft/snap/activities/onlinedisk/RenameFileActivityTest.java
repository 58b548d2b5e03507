package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.neusoft.nmaf.utils.PanUtils;
import com.neusoft.snap.R;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.testing.LocalServer;
import com.neusoft.testing.SignedIn;
import com.neusoft.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Renaming a file from the disk's row menu: the suffix stays hidden while editing and goes back on. */
@RunWith(RobolectricTestRunner.class)
public class RenameFileActivityTest {

    @Test
    public void fileIsRenamedKeepingItsSuffix() {
        SignedIn.as("u1");
        LocalServer.route("/co/pan/mobile/rename", "{\"errcode\":\"0\",\"errmsg\":\"\"}");
        FileVO file = new FileVO();
        file.setFileType("file");
        file.setId("f1");
        file.setUid("uid1");
        file.setName("report.pdf");
        file.setType("pdf");
        // as CategoryAdapter's "rename" entry starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenameFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileVO", file);
        intent.putExtras(bundle);
        intent.putExtra(PanUtils.PAN_TYPE, PanUtils.PERSONAL_PAN);
        final Activity rename = Robolectric.buildActivity(RenameFileActivity.class, intent).setup().get();

        EditText name = (EditText) rename.findViewById(R.id.foldername);
        assertEquals("report", name.getText().toString());
        name.setText("summary");
        rename.findViewById(R.id.finishbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.btnOk).performClick();

        Wait.until(rename::isFinishing);
        String uri = LocalServer.last("/co/pan/mobile/rename").uri;
        assertTrue(uri, uri.contains("id=uid1") && uri.contains("filename=summary.pdf"));
    }
}
