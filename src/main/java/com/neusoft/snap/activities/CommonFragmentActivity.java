/*
 * Hosts one fragment chosen at run time: onCreate reads a fully qualified class name from the
 * launching intent, creates it by reflection, passes it the intent's extras as arguments and adds
 * it over the content area. Back broadcasts a ReturnFromH5Center UI event before the activity
 * finishes.
 */
package com.neusoft.snap.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.utils.NMafStringUtils;

public class CommonFragmentActivity extends NmafFragmentActivity {


    public static final String KEY_FRAGMENT_CLASS_FULL_NAME = "fragmentClassFullName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fragmentClassFullName = getIntent().getStringExtra(KEY_FRAGMENT_CLASS_FULL_NAME);
        String TAG = fragmentClassFullName;
        if (NMafStringUtils.isNotEmpty(fragmentClassFullName)){
            try {
                Class clazz = Class.forName(fragmentClassFullName);
                Fragment fragment = (Fragment)(clazz.newInstance());

                // After recreation the fragment manager restores the earlier fragment under the
                // same tag, which is the class name, so this check stops a second copy from being
                // added.
                if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    fragment.setArguments(getIntent().getExtras());
                    ft.add(android.R.id.content, fragment, TAG);
                    ft.commit();
                }
            }catch (Exception ex){
                // A missing class, a class that is not a Fragment or one without a public
                // no-argument constructor ends up here, and the screen stays empty.
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UIEvent uiEvent = new UIEvent(UIEventType.ReturnFromH5Center);
        UIEventManager.getInstance().broadcast(uiEvent);
        finish();
    }
}
