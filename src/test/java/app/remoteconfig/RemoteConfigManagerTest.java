package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
    public void defaultsAndHiddenSlots() {
        RemoteConfigManager config = RemoteConfigManager.Companion.getInstance();
        assertFalse(config.isPlanYourVisitEnabled());
        assertEquals("Plan your visit.", config.getPlanYourVisitTitle());
        assertEquals(Arrays.asList(""), config.getPlanYourVisitHiddenSlotIds());

        Map<String, Object> values = new HashMap<>(RemoteConfigDefaults.getDefaults());
        values.put("planYourVisitHiddenSlotIds", "3,17");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        assertEquals(Arrays.asList("3", "17"), config.getPlanYourVisitHiddenSlotIds());
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults());
    }
}
