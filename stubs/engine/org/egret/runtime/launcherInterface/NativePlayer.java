/*
 * Stand-in for the Egret runtime (the engine the launcher loads from
 * assets/libegret/<runtimeVer>_egret-dex.jar): a plain class with the members the launcher calls.
 * It renders no game: its view shows the game's Entry URL and, line by line, what the game
 * receives; once started it reports the game as started through "@egretGameStarted" (or
 * "@egretCustomGameStarted").
 */
package org.egret.runtime.launcherInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

public class NativePlayer {

    private static final String TAG = "EgretRuntime";

    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout frameLayout;
    private TextView screen;

    public NativePlayer() {
    }

    /**
     * Starts the game at params' "Entry"; the game counts as started once the launcher has handed
     * over its interfaces, which it does right after this call.
     */
    public void initAndSetCurrent(Context context, HashMap<String, String> params) {
        Log.i(TAG, "start " + params);
        frameLayout = new FrameLayout(context);
        screen = new TextView(context);
        screen.setText("Entry: " + params.get("Entry"));
        frameLayout.addView(screen);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                INativePlayer.INativeInterface started = interfaces.get("@egretGameStarted");
                if (started == null) {
                    started = interfaces.get("@egretCustomGameStarted");
                }
                if (started != null) {
                    started.callback("");
                }
            }
        });
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void setRuntimeInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /**
     * What the game receives: logged and shown on its view.
     */
    public void callEgretInterface(final String name, final String value) {
        Log.i(TAG, "game receives " + name + ": " + value);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                screen.append("\n" + name + ": " + value);
            }
        });
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void setGameExiting(boolean exiting) {
        Log.i(TAG, "game exiting: " + exiting);
    }

    public void cleanGameCache() {
        Log.i(TAG, "clean game cache (the stand-in keeps none)");
    }
}
