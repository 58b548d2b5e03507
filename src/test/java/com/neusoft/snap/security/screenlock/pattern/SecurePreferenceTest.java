package com.neusoft.snap.security.screenlock.pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurePreferenceTest {

    @Test
    public void screenLockStateIsKeptPerUser() {
        SecurePreference.load(RuntimeEnvironment.getApplication());
        SecurePreference.setScreenLockState("u1", true);
        assertTrue(SecurePreference.getHasSetScreenLock("u1"));
        assertFalse(SecurePreference.getHasSetScreenLock("u2"));
    }
}
