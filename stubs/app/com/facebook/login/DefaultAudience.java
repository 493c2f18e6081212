/*
 * Stand-in for the Facebook Android SDK (a sign-in service that can't be had here): only the
 * members the app calls. Who may see what the app posts.
 */
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
