/*
 * Runs on the UI thread to bring the runtime up: it loads the class, creates an instance, and
 * passes initAndSetCurrent a string map built from the RuntimeConfig. It then optionally clears
 * the game cache, pushes the registered interfaces, and adds the runtime's FrameLayout to the
 * launcher layout. Any exception, including a null class from a failed load, is logged, and the
 * host's layout stays unset.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

class RuntimeInitTask
implements Runnable
{

	final RuntimeHost gameHost;
	final RuntimeConfig config;
	final FrameLayout layout;
	RuntimeInitTask(RuntimeHost gameHost, RuntimeConfig config, FrameLayout layout){
		this.gameHost = gameHost;
		this.config = config;
		this.layout = layout;
	}
    public void run()
    {
        gameHost.runtimeClass = gameHost.loadRuntimeClass("egret-dex.jar");
        try
        {
            // Needs a public no-argument constructor; a null runtimeClass throws here and ends the
            // task in the catch.
            gameHost.runtimeInstance = gameHost.runtimeClass.newInstance();
            Class[] paramType = new Class[2];
            paramType[0] = Context.class;
            paramType[1] = HashMap.class;
            // Width and height are in pixels and passed as decimal strings, e.g. 1080 becomes
            // "1080".
            int screenWidth = gameHost.context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = gameHost.context.getResources().getDisplayMetrics().heightPixels;
            HashMap<String, String> egretGlobalParams = new HashMap<String, String>();
            egretGlobalParams.put("egret.runtime.screenWidth", String.valueOf(screenWidth));
            egretGlobalParams.put("egret.runtime.screenHeight", String.valueOf(screenHeight));
            egretGlobalParams.put("Entry", config.gameUrl);
            egretGlobalParams.put("egret.frameworkVersion", config.frameworkVersion);
		    egretGlobalParams.put("nativeRender", config.nativeRender);
            egretGlobalParams.put("loadingTimeout", config.loadingTimeout + "");
            egretGlobalParams.put("preloadPath", config.preloadPath );
            egretGlobalParams.put("renderLabelWithFreeType", String.valueOf(config.renderLabelWithFreeType));
            // The FPS key is left out rather than set to "false" when showFps is off.
            if (config.showFps) {
                egretGlobalParams.put("egret.showFPS", "true");
            }
            // An empty cachePath is left out of the map entirely.
            if (config.cachePath.length() > 0) {
                egretGlobalParams.put("cachePath", config.cachePath);
            }
            egretGlobalParams.put("egret.fpsLogTime",new Long(config.fpsLogTime).toString());
            egretGlobalParams.put("egret.setLogLevel",config.logLevel+"");
            Method method = gameHost.runtimeClass.getMethod("initAndSetCurrent", paramType);
            Object[] params = new Object[2];
            params[0] = gameHost.context;
            params[1] = egretGlobalParams;
            // Initialization has to come first, because cleanGameCache, getFrameLayout and
            // setRuntimeInterface are called on the initialized instance.
            method.invoke(gameHost.runtimeInstance, params);

            if (config.clearGameCache == 1) {
                gameHost.runtimeClass.getMethod("cleanGameCache").invoke(gameHost.runtimeInstance);
            }
            Object runtimeFrameLayout =
                    gameHost.runtimeClass.getMethod("getFrameLayout").invoke(gameHost.runtimeInstance);
            // Interfaces are pushed before the layout is attached, so they are in place when the
            // runtime view appears.
            gameHost.registerInterfaces();
            gameHost.runtimeLayout = (FrameLayout) (runtimeFrameLayout);

            // Index 0 puts the runtime view beneath views already in the layout.
            layout.addView(gameHost.runtimeLayout, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
