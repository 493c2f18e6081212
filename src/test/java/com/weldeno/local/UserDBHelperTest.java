/*
 * Checks the local store of saved accounts in Robolectric. Accounts are listed newest first, and
 * an update moves an account to the front and saves its token, login count and type. A lookup by a
 * null name gives null, and a delete removes just that account.
 */
package com.weldeno.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.weldeno.moduel.login.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDBHelperTest {

    private static List<String> names(Context c) {
        List<String> names = new ArrayList<>();
        for (LoginUserInfo u : UserDBHelper.getUserList(c)) {
            names.add(u.userName);
        }
        return names;
    }

    /**
     * All test users share the same password and token values; only the name tells them apart.
     */
    private static LoginUserInfo user(String name) {
        LoginUserInfo u = new LoginUserInfo();
        u.userName = name;
        u.passwd = "md5";
        u.autoToken = "t1";
        return u;
    }

    @Test
    public void newestLoginFirstUpdateMovesToFrontDeleteRemoves() {
        Context c = RuntimeEnvironment.getApplication();
        LoginUserInfo a = user("a@sdk.example");
        UserDBHelper.addUser(c, a);
        UserDBHelper.addUser(c, user("b@sdk.example"));
        // b was added last, so it is listed first.
        assertEquals(List.of("b@sdk.example", "a@sdk.example"), names(c));

        a.autoToken = "t2";
        a.loginCount = 3;
        a.type = LoginUserInfo.TYPE_THIRD;
        UserDBHelper.updateUser(c, a);
        // Updating a, which was second, brings it back in front of b.
        assertEquals(List.of("a@sdk.example", "b@sdk.example"), names(c));
        LoginUserInfo saved = UserDBHelper.getUser(c, "a@sdk.example");
        assertEquals("t2", saved.autoToken);
        assertEquals(3, saved.loginCount);
        assertEquals(LoginUserInfo.TYPE_THIRD, saved.type);
        assertNull(UserDBHelper.getUser(c, null));

        UserDBHelper.deleteUser(c, "b@sdk.example");
        assertEquals(List.of("a@sdk.example"), names(c));
    }
}
