package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseHelperTest {

    @Test
    public void savesReadsAndClearsASession() {
        UserDatabaseHelper db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        assertNull(db.getUserToken());

        LoginResponseDataObject.UserInfo user = new LoginResponseDataObject().new UserInfo();
        user.setUId("42");
        user.setIsPressCentreUser(true);
        user.setIsVendor(false);
        user.setIsSocialLogin(false);
        db.saveUser(user, "token-1");

        assertEquals("token-1", db.getUserToken());
        assertEquals("42", db.getUserIds());
        assertTrue(db.isPressCentreUser());
        assertFalse(db.isVendor());

        db.clearUsers();
        assertNull(db.getUserToken());
        assertNull(db.isPressCentreUser());
    }
}
