/*
 * Stand-in for the Facebook Android SDK (a sign-in service that can't be had here): only the
 * members the app calls. How the sign-in screen is reached.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
