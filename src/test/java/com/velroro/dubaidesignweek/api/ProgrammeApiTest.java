package com.velroro.dubaidesignweek.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.database.UserDatabaseHelper;

import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject.Datum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the Programme tab rests on, through API and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeApiTest {
    private final API api = ApiClient.instance.getApi();

    /** Starts the stand-in and signs in a newly registered user, as the app saves a session. */
    public static void signInNew() throws IOException {
        StandIn.start();
        UserDatabaseHelper db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        db.clearUsers();
        String email = "prog." + System.nanoTime() + "@example.com";
        API api = ApiClient.instance.getApi();
        api.getRegisterDetails("Pro", "Gramme", email, "pass1234", "android", "d").execute();
        LoginResponseDataObject login = api.loginUser(email, "pass1234", "android", "d").execute().body();
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
    }

    @After
    public void tearDown() {
        new UserDatabaseHelper(RuntimeEnvironment.getApplication()).clearUsers();
    }

    private static List<String> ids(List<Datum> page) {
        List<String> out = new ArrayList<>();
        page.forEach(p -> out.add(p.getId()));
        return out;
    }

    @Test
    public void filtersAndSearchNarrowTheListAndTheCountAlike() throws IOException {
        StandIn.start();
        String[][] cases = {{"", "", "", "", "", "21"}, {"Morning", "", "", "", "2020-11-10", "1,5,6,9"},
                {"", "Talk,Workshop", "", "", "2020-11-10", "3,5"}, {"", "", "The Courtyard", "SHADE", "", "9"}};
        for (String[] c : cases) {
            List<String> listed = new ArrayList<>();
            for (int page = 1; listed.size() == (page - 1) * 10; page++) {
                listed.addAll(ids(api.getAllProgrammes(c[0], c[1], c[2], "", c[3], c[4], page).execute().body().getData()));
            }
            if (!c[5].equals("21")) assertEquals(c[5], String.join(",", listed));
            assertEquals((Integer) listed.size(), api.getFilterCount(c[0], c[1], c[2], "", c[3], c[4]).execute().body().getData().getCount());
        }
        // Pages of ten: the eleven of 2020-11-12 come as 10, then 1.
        assertEquals(10, api.getAllProgrammes("", "", "", "", "", "2020-11-12", 1).execute().body().getData().size());
        assertEquals(List.of("111"), ids(api.getAllProgrammes("", "", "", "", "", "2020-11-12", 2).execute().body().getData()));
    }

    @Test
    public void schedulingIsPerUserAndPerDay() throws IOException {
        StandIn.start();
        assertEquals("Authentication Failed", api.addToSchedule("1", "2020-11-10", "", "").execute().body().getErrors().get(0));
        signInNew();
        assertTrue(api.addToSchedule("1", "2020-11-10", "10:00", "18:00").execute().body().getData().getIsScheduled());
        assertFalse(api.addToSchedule("3", "2020-11-09", "", "").execute().body().getSuccess());
        assertEquals(List.of("1"), ids(api.getAllScheduleProgrammes("2020-11-10", 1).execute().body().getData()));
        assertTrue(api.getAllScheduleProgrammes("2020-11-09", 1).execute().body().getData().isEmpty());
        assertTrue(api.getAllScheduleProgrammes("", "Talk", "", "", "2020-11-10", 1).execute().body().getData().isEmpty());
        Datum p1 = api.getProgrammeDetail("1").execute().body().getData().get(0);
        assertFalse(p1.getMultipleDates().get(0).getIsScheduled());
        assertTrue(p1.getMultipleDates().get(1).getIsScheduled());

        signInNew();
        assertTrue(api.getAllScheduleProgrammes("2020-11-10", 1).execute().body().getData().isEmpty());
        assertTrue(api.addToSchedule("1", "2020-11-10", "", "").execute().body().getData().getIsScheduled());
        assertFalse(api.addToSchedule("1", "2020-11-10", "", "").execute().body().getData().getIsScheduled());
    }
}
