/*
 * Checks that remote config fetches against the bundled defaults resource and that the fetched key
 * reads back the same way as a string and as a long.
 */
package com.velbevex.arventosdk.remoteconfigcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbevex.arventosdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Remote config as LoginActivity uses it: the fetch completes and the minimum version code comes
 * from the defaults XML.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArvRemoteConfigTest {

    /**
     * The one-element array lets the lambda store its result. The assertion only passes if the
     * callback has run before fetchAndActivate returns; otherwise fetched[0] is still null and
     * unboxing it throws.
     */
    @Test
    public void fetchAnswersFromTheDefaultsXml() {
        ArvRemoteConfig.init(36000L, 10000L, RuntimeEnvironment.getApplication());
        final Boolean[] fetched = new Boolean[1];
        ArvRemoteConfig.fetchAndActivate(success -> fetched[0] = success, R.xml.remote_config_defaults);
        assertTrue(fetched[0]);
        // The same key is read twice, so the string "0" and the long 0 must both come from one
        // stored value.
        assertEquals("0", ArvRemoteConfig.getStringData("min_app_version_code"));
        assertEquals(0L, ArvRemoteConfig.getLongData("min_app_version_code"));
    }
}
