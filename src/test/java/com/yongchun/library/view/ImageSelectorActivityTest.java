package com.yongchun.library.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** The single-image picker with cropping: a photo taken and then cropped comes back as the cropped file. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    @Test
    public void aCropConfirmedAfterThePickerWasRecreatedReturnsTheCroppedFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);
        ComponentName cropper = new ComponentName("camera.app", "camera.app.Crop");
        packages.addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(cropper, crop);

        // As on a device, the app's external files lie under the external storage that the file
        // provider shares (see SettingFragmentTest).
        File storage = Environment.getExternalStorageDirectory();
        File appFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageDirectory(appFiles.getParentFile().getParentFile().getParentFile().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        try {
            ActivityController<ImageSelectorActivity> picker = Robolectric.buildActivity(ImageSelectorActivity.class,
                    new Intent().putExtra(ImageSelectorActivity.EXTRA_SELECT_MODE, ImageSelectorActivity.MODE_SINGLE)
                            .putExtra(ImageSelectorActivity.EXTRA_ENABLE_CROP, true)).setup();
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
            GridView grid = (GridView) root.getChildAt(1);
            grid.getAdapter().getView(0, null, grid).performClick();
            ShadowActivity shown = shadowOf(picker.get());
            shown.receiveResult(shown.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            Intent cropping = shown.getNextStartedActivityForResult().intent;

            picker.recreate();
            shadowOf(picker.get()).receiveResult(cropping, Activity.RESULT_OK, null);
            List<?> chosen = (List<?>) shadowOf(picker.get()).getResultIntent()
                    .getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
            Uri cropped = cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File pictures = picker.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            assertEquals(new File(pictures, cropped.getLastPathSegment()).getAbsolutePath(), chosen.get(0));
        } finally {
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        }
    }
}
