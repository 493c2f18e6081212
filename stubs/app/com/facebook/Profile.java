/*
 * Stand-in for the Facebook Android SDK (a sign-in service that can't be had here): only the
 * members the app calls. The signed-in user's profile; a change is told to every ProfileTracker.
 */
package com.facebook;

import java.util.ArrayList;

public class Profile {

    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        // Identity test and direct calls here; the SDK compares with equals and tells trackers
        // through a local broadcast.
        if (old != profile) {
            for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.TRACKERS)) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }

    public String getName() {
        return name;
    }
}
