/*
 * Tests AppSettings' sign-in storage. saveUserSigninInfo writes the token, uid and expiry, and
 * reading them back through the loadXPreferenceByKey methods and the shorter getX methods must
 * give the same values. clearUserSigninInfo must remove only the sign-in keys, so an unrelated int
 * survives. tearDown clears every preference so the next test starts empty.
 */
package com.melrerex.base.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in saved through AppSettings, read back under both sets of names, and cleared. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @After
    public void tearDown() {
        AppSettings.clearAllPreference();
    }

    @Test
    public void signInIsReadBackUnderBothNamesAndCleared() {
        // The login time is kept in seconds. before is taken ahead of the save and the upper bound
        // after it, so the stored value must fall in that window: with before 1700000000, a value
        // saved a second later passes.
        long before = System.currentTimeMillis() / 1000;
        AppSettings.saveUserSigninInfo("tok", 7, 3600);
        assertEquals("tok", AppSettings.loadStringPreferenceByKey(AppSettings.ACCESS_TOKEN, null));
        // the short names other screens use read the same file
        assertEquals(7, AppSettings.getLong(AppSettings.UID, 0));
        assertEquals(3600, AppSettings.getLong(AppSettings.EXPIRE_IN, 0));
        long loginTime = AppSettings.loadLongPreferenceByKey(AppSettings.LOGIN_TIME, 0);
        assertTrue(loginTime >= before && loginTime <= System.currentTimeMillis() / 1000);
        // An unrelated key is written before the clear, to show that the clear is selective.
        AppSettings.putInt(AppSettings.APP_VERSION_CODE, 12);
        assertEquals(12, AppSettings.loadIntegerPreferenceByKey(AppSettings.APP_VERSION_CODE, 0));

        AppSettings.clearUserSigninInfo();
        assertNull(AppSettings.getString(AppSettings.ACCESS_TOKEN, null));
        assertEquals(0, AppSettings.getLong(AppSettings.UID, 0));
        // only the sign-in keys go
        assertEquals(12, AppSettings.getInt(AppSettings.APP_VERSION_CODE, 0));
    }
}
