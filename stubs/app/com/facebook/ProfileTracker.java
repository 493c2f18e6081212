/*
 * Stand-in for the Facebook Android SDK (a sign-in service that can't be had here): only the
 * members the app calls. Hears profile changes from its creation until stopTracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    static final List<ProfileTracker> TRACKERS = new ArrayList<ProfileTracker>();

    public ProfileTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        TRACKERS.remove(this);
    }
}
