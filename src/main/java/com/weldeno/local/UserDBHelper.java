/*
 * Keeps the device's saved logins in one SQLite table keyed by userName, through static methods
 * that each open a writable database and close it before returning. Recency is a counter in
 * lastUsed rather than a clock: each add or update writes the table's current maximum plus one,
 * and every read sorts by it, highest first. Reads build new LoginUserInfo objects and never
 * expose lastUsed.
 */
package com.weldeno.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldeno.moduel.login.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this device (SQLite). Each add or update makes the account the newest,
 * and the list is ordered newest first, so index 0 is the account used last.
 */
public class UserDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "rallero_user.db";
    private static final String TABLE = "login_user";

    private UserDBHelper(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would leave the existing table
        // as it is.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userName is the primary key, so adding a name that already exists makes insert fail (it
        // returns -1 rather than throwing) and the stored row stays unchanged; known accounts go
        // through updateUser.
        db.execSQL("CREATE TABLE " + TABLE + " (userName TEXT PRIMARY KEY, passwd TEXT, autoToken TEXT,"
                + " alias TEXT, loginCount INTEGER, type INTEGER, lastUsed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static SQLiteDatabase open(Context context) {
        // The application context keeps any Activity out of the helper; every caller closes the
        // database it gets here.
        return new UserDBHelper(context.getApplicationContext()).getWritableDatabase();
    }

    /** Null when there is no such user (or no name). */
    public static LoginUserInfo getUser(Context context, String userName) {
        if (userName == null) {
            return null;
        }
        List<LoginUserInfo> list = query(context, "userName = ?", new String[]{userName});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Newest login first; the list may be changed by the caller. */
    public static List<LoginUserInfo> getUserList(Context context) {
        return query(context, null, null);
    }

    public static void addUser(Context context, LoginUserInfo user) {
        SQLiteDatabase db = open(context);
        try {
            ContentValues values = toValues(user);
            values.put("userName", user.userName);
            // The order is read from the same database just before the insert, e.g. rows at 1 and
            // 4 give the new row 5.
            values.put("lastUsed", nextOrder(db));
            db.insert(TABLE, null, values);
        } finally {
            db.close();
        }
    }

    /** Saves the account's fields and makes it the newest. */
    public static void updateUser(Context context, LoginUserInfo user) {
        SQLiteDatabase db = open(context);
        try {
            ContentValues values = toValues(user);
            values.put("lastUsed", nextOrder(db));
            // Matches by userName; an unknown name changes no row and adds nothing.
            db.update(TABLE, values, "userName = ?", new String[]{user.userName});
        } finally {
            db.close();
        }
    }

    public static void deleteUser(Context context, String userName) {
        SQLiteDatabase db = open(context);
        try {
            db.delete(TABLE, "userName = ?", new String[]{userName});
        } finally {
            db.close();
        }
    }

    private static long nextOrder(SQLiteDatabase db) {
        // IFNULL makes an empty table start at 1, since MAX is then NULL and 0 + 1 is used.
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(lastUsed), 0) + 1 FROM " + TABLE, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * userName and lastUsed are left out so updateUser can reuse these values without touching the
     * key.
     */
    private static ContentValues toValues(LoginUserInfo user) {
        ContentValues values = new ContentValues();
        values.put("passwd", user.passwd);
        values.put("autoToken", user.autoToken);
        values.put("alias", user.alias);
        values.put("loginCount", user.loginCount);
        values.put("type", user.type);
        return values;
    }

    private static List<LoginUserInfo> query(Context context, String where, String[] args) {
        SQLiteDatabase db = open(context);
        List<LoginUserInfo> list = new ArrayList<LoginUserInfo>();
        // lastUsed DESC puts the account added or updated last at index 0.
        Cursor c = db.query(TABLE, new String[]{"userName", "passwd", "autoToken", "alias", "loginCount", "type"},
                where, args, null, null, "lastUsed DESC");
        try {
            while (c.moveToNext()) {
                LoginUserInfo user = new LoginUserInfo();
                user.userName = c.getString(0);
                user.passwd = c.getString(1);
                user.autoToken = c.getString(2);
                user.alias = c.getString(3);
                user.loginCount = c.getInt(4);
                user.type = c.getInt(5);
                list.add(user);
            }
        } finally {
            c.close();
            // The database is closed only after the cursor has been read fully into the list.
            db.close();
        }
        return list;
    }
}
