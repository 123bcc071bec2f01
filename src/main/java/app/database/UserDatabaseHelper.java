/*
 * Keeps the signed-in user's session in a one-table SQLite database: saveUser inserts a row, the
 * getters read a column of the first row the query returns, the update methods rewrite one column
 * of rows whose token matches, and clearUsers empties the table. Flags are kept as the text true
 * or false and parsed back into Boolean. Read methods return null when the table is empty.
 * getUserToken and every write close the database afterwards, while the other getters leave it
 * open.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;

import kotlin.jvm.internal.Intrinsics;

public final class UserDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the platform call onUpgrade, which discards the stored table.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Every column except the key is text, including the three flags.
     */
    private final String createTableSql = "CREATE TABLE users(user_id INTEGER PRIMARY KEY AUTOINCREMENT,user_token VARCHAR,user_avatar VARCHAR,user_is_press_centre VARCHAR,user_is_vendor VARCHAR,user_is_social_login VARCHAR,user_ids VARCHAR)";
    private final String dropTableSql = "DROP TABLE IF EXISTS users";

    public UserDatabaseHelper(Context context) {
        super(context, "EventGuide.db", null, DATABASE_VERSION);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final String getUserToken() {
        // Stays null when the table is empty or the query throws.
        String token = null;
        try {
            try {
                Cursor cursor = getWritableDatabase().rawQuery("SELECT user_token FROM users LIMIT 1", null);
                // With LIMIT 1 the loop body runs at most once; the same read-one-row pattern
                // repeats in the getters below.
                if (cursor.moveToFirst()) {
                    while (true) {
                        token = cursor.getString(0);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Closes the helper's cached database even after an exception; the next
            // getWritableDatabase call opens it again.
            getWritableDatabase().close();
        }
        return token;
    }

    public final String getUserAvatar() {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT user_avatar FROM users LIMIT 1", null);
        String avatar = null;
        if (cursor.moveToFirst()) {
            while (true) {
                avatar = cursor.getString(0);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        return avatar;
    }

    public final String getUserIds() {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT user_ids FROM users LIMIT 1", null);
        String userIds = null;
        if (cursor.moveToFirst()) {
            while (true) {
                userIds = cursor.getString(0);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        return userIds;
    }

    /**
     * Nothing makes a token unique, so saving twice leaves two rows and the getters see only
     * whichever row the unordered LIMIT 1 query returns first. The avatar column is left null
     * until updateAvatar.
     */
    public final void saveUser(LoginResponseDataObject.UserInfo user, String token) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        Intrinsics.checkParameterIsNotNull(token, "token");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("user_token", token);
        // Unboxing throws NullPointerException if a flag getter returns null; otherwise the flag
        // is stored as true or false.
        data.put("user_is_press_centre", String.valueOf(user.getIsPressCentreUser().booleanValue()));
        data.put("user_is_vendor", String.valueOf(user.getIsVendor().booleanValue()));
        data.put("user_is_social_login", String.valueOf(user.getIsSocialLogin().booleanValue()));
        data.put("user_ids", user.getUId());
        db.insert("users", null, data);
        db.close();
    }

    public final Boolean isPressCentreUser() {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT user_is_press_centre FROM users LIMIT 1", null);
        Boolean pressCentre = null;
        if (cursor.moveToFirst()) {
            do {
                // parseBoolean yields true only for the text true in any letter case, so a stored
                // null or other text becomes FALSE; null is returned only when no row exists.
                pressCentre = Boolean.valueOf(Boolean.parseBoolean(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pressCentre;
    }

    public final Boolean isVendor() {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT user_is_vendor FROM users LIMIT 1", null);
        Boolean vendor = null;
        if (cursor.moveToFirst()) {
            while (true) {
                vendor = Boolean.valueOf(Boolean.parseBoolean(cursor.getString(0)));
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        return vendor;
    }

    public final void clearUsers() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row.
        db.delete("users", null, null);
        db.close();
    }

    public final void updatePressCentreUser(String token, boolean isPressCentreUser) {
        Intrinsics.checkParameterIsNotNull(token, "token");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("user_is_press_centre", String.valueOf(isPressCentreUser));
        // If no row holds this token the update changes nothing and no error is raised.
        db.update("users", data, "user_token = ?", new String[]{token});
        db.close();
    }

    public final void updateAvatar(String token, UserProfileResponseDataObject.Data user) {
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(user, "user");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues data = new ContentValues();
        UserProfileResponseDataObject.User profileUser = user.getUser();
        // Throws if the profile carries no nested user, before anything is written.
        Intrinsics.checkExpressionValueIsNotNull(profileUser, "user.user");
        data.put("user_avatar", profileUser.getAvatar());
        db.update("users", data, "user_token = ?", new String[]{token});
        db.close();
    }

    public final void updateVendor(String token, boolean isVendor) {
        Intrinsics.checkParameterIsNotNull(token, "token");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("user_is_vendor", String.valueOf(isVendor));
        db.update("users", data, "user_token = ?", new String[]{token});
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        db.execSQL(this.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        // Dropping before recreating discards every saved session, for example when moving from
        // version 1 to 2.
        db.execSQL(this.dropTableSql);
        onCreate(db);
    }
}
