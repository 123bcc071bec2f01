package com.velroro.dubaidesignweek.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.database.UserDatabaseHelper;

import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the Programme tab rests on, through API and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeApiTest {
    private API api;
    private UserDatabaseHelper db;

    @Before
    public void setUp() {
        StandIn.start();
        api = ApiClient.instance.getApi();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.clearUsers();
    }

    private void signInNew() throws IOException {
        db.clearUsers();
        String email = "rules." + System.nanoTime() + "@example.com";
        api.getRegisterDetails("Ru", "Les", email, "pass1234", "android", "d").execute();
        LoginResponseDataObject login = api.loginUser(email, "pass1234", "android", "d").execute().body();
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
    }

    private static List<String> ids(List<ProgrammeDetailResponseDataObject.Datum> page) {
        List<String> out = new ArrayList<>();
        page.forEach(p -> out.add(p.getId()));
        return out;
    }

    /** Every page of all_programmes for these values. */
    private List<String> listed(String time, String format, String location, String search, String date) throws IOException {
        List<String> out = new ArrayList<>();
        for (int page = 1; ; page++) {
            List<String> ids = ids(api.getAllProgrammes(time, format, location, "", search, date, page).execute().body().getData());
            if (ids.isEmpty()) return out;
            out.addAll(ids);
        }
    }

    @Test
    public void filtersAndSearchNarrowTheListAndTheCountAlike() throws IOException {
        String[][] cases = {
                {"", "", "", "", "", "21"},
                {"Morning", "", "", "", "2020-11-10", "p1,p5,p6,p9"},
                {"", "Talk,Workshop", "", "", "2020-11-10", "p3,p5"},
                {"", "", "The Courtyard", "SHADE", "", "p9"},
                {"Evening", "Installation", "Waterfront Pavilion", "light", "2020-11-11", "p4"},
                {"", "Workshop", "Building 4", "", "", ""},
        };
        for (String[] c : cases) {
            List<String> list = listed(c[0], c[1], c[2], c[3], c[4]);
            if (!c[5].matches("\\d+")) assertEquals(String.join(",", c), c[5], String.join(",", list));
            assertEquals(String.join(",", c), (Integer) list.size(),
                    api.getFilterCount(c[0], c[1], c[2], "", c[3], c[4]).execute().body().getData().getCount());
        }
        // Pages of ten: the eleven of 2020-11-12 come as 10, then 1, then none.
        assertEquals(10, api.getAllProgrammes("", "", "", "", "", "2020-11-12", 1).execute().body().getData().size());
        assertEquals(List.of("c11"), ids(api.getAllProgrammes("", "", "", "", "", "2020-11-12", 2).execute().body().getData()));
        assertTrue(api.getAllProgrammes("", "", "", "", "", "2020-11-12", 3).execute().body().getData().isEmpty());
    }

    @Test
    public void schedulingIsPerUserAndPerDay() throws IOException {
        assertEquals("Authentication Failed", api.addToSchedule("p1", "2020-11-10", "", "").execute().body().getErrors().get(0));
        signInNew();
        assertTrue(api.addToSchedule("p1", "2020-11-10", "10:00", "18:00").execute().body().getData().getIsScheduled());
        assertFalse(api.addToSchedule("p3", "2020-11-09", "", "").execute().body().getSuccess());
        assertEquals(List.of("p1"), ids(api.getAllScheduleProgrammes("2020-11-10", 1).execute().body().getData()));
        assertTrue(api.getAllScheduleProgrammes("2020-11-09", 1).execute().body().getData().isEmpty());
        assertTrue(api.getAllScheduleProgrammes("", "Talk", "", "", "2020-11-10", 1).execute().body().getData().isEmpty());
        ProgrammeDetailResponseDataObject.Datum p1 = api.getProgrammeDetail("p1").execute().body().getData().get(0);
        assertFalse(p1.getMultipleDates().get(0).getIsScheduled());
        assertTrue(p1.getMultipleDates().get(1).getIsScheduled());

        signInNew();
        assertTrue(api.getAllScheduleProgrammes("2020-11-10", 1).execute().body().getData().isEmpty());
        assertFalse(api.getProgrammeDetail("p1").execute().body().getData().get(0).getMultipleDates().get(1).getIsScheduled());
        assertTrue(api.addToSchedule("p1", "2020-11-10", "", "").execute().body().getData().getIsScheduled());
        assertFalse(api.addToSchedule("p1", "2020-11-10", "", "").execute().body().getData().getIsScheduled());
        assertTrue(api.getAllScheduleProgrammes("2020-11-10", 1).execute().body().getData().isEmpty());
    }
}
