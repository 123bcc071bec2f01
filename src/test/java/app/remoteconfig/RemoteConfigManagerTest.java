/*
 * Checks that RemoteConfigManager splits the planYourVisitHiddenSlotIds value at commas into a
 * list of strings, by installing the value as a Firebase Remote Config default and then putting
 * the original defaults back.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @Test
    public void hiddenSlotIdsAreSplitAtCommas() {
        RemoteConfigManager config = RemoteConfigManager.Companion.getInstance();
        // Copying the defaults keeps every other key at its normal value while only the slot IDs
        // change.
        Map<String, Object> values = new HashMap<>(RemoteConfigDefaults.getDefaults());
        values.put("planYourVisitHiddenSlotIds", "3,17");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        assertEquals(Arrays.asList("3", "17"), config.getPlanYourVisitHiddenSlotIds());
        // Restores the defaults so the overridden value does not carry into later tests.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults());
    }
}
