package com.velroro.dubaidesignweek.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.database.UserDatabaseHelper;

import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.login.LogoutResponseDataObject;
import com.velroro.dubaidesignweek.pojo.login.LogoutResponseDataObject02;
import com.velroro.dubaidesignweek.pojo.register.RegisterResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user paths, through ApiClient (its token interceptor) and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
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

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private LoginResponseDataObject signIn(String email, String password) throws Exception {
        LoginResponseDataObject login = api.loginUser(email, password, "android", "device-1").execute().body();
        if (login.getSuccess()) {
            db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
        }
        return login;
    }

    @Test
    public void storedTokenGoesOutAsBearer() throws Exception {
        UserProfileResponseDataObject anonymous = api.getUserProfile().execute().body();
        assertFalse(anonymous.getSuccess());
        assertEquals("Authentication Failed", anonymous.getErrors().get(0));

        assertTrue(signIn(StandIn.EMAIL, StandIn.PASSWORD).getSuccess());
        UserProfileResponseDataObject me = api.getUserProfile().execute().body();
        assertTrue(me.getSuccess());
        assertEquals(StandIn.EMAIL, me.getData().getUser().getEmail());
    }

    @Test
    public void registerLoginEditAndLogout() throws Exception {
        String email = "new." + System.nanoTime() + "@example.com";
        RegisterResponseDataObject registered =
                api.getRegisterDetails("Ada", "Lovelace", email, "pass1234", "android", "device-1").execute().body();
        assertTrue(registered.getSuccess());

        LoginResponseDataObject wrong = signIn(email, "not-it");
        assertFalse(wrong.getSuccess());
        assertFalse(wrong.getErrors().isEmpty());

        LoginResponseDataObject login = signIn(email, "pass1234");
        assertTrue(login.getSuccess());

        MultipartBody.Part avatar = MultipartBody.Part.createFormData("avatar", "a.png",
                RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3}));
        UserProfileResponseDataObject edited = api.updateUserProfile(text("Augusta"), text("King"), text(email),
                text("+971501234567"), avatar, text("Design,Art")).execute().body();
        assertTrue(edited.getSuccess());
        assertEquals("Augusta", edited.getData().getUser().getFirstName());
        assertEquals("+971501234567", edited.getData().getUser().getPhone());
        assertEquals(2, edited.getData().getUser().getUserInterests().size());

        LogoutResponseDataObject logout = api.userLogout("device-1").execute().body();
        assertTrue(logout.getSuccess());
        assertFalse(api.getUserProfile().execute().body().getSuccess());
    }

    @Test
    public void forgotPasswordAndLogoutEverywhere() throws Exception {
        LoginResponseDataObject forgot = api.forgotPassword(StandIn.EMAIL).execute().body();
        assertTrue(forgot.getSuccess());
        assertFalse(forgot.getData().getMsg().isEmpty());
        assertFalse(api.forgotPassword("nobody@example.com").execute().body().getSuccess());

        signIn(StandIn.EMAIL, StandIn.PASSWORD);
        LogoutResponseDataObject02 all = api.userLogout("device-1", "1").execute().body();
        assertTrue(all.getSuccess());
    }
}
