/*
 * Drives startup: loadRuntime checks the storage permission and reads an asset, which a native
 * method decodes into JSON config. In web-view mode the game URL opens directly in a web view.
 * Otherwise the runtime jar and native library are copied out, runtimeLoaded is set, and
 * startRuntime or startGame builds a RuntimeHost from the stored settings. Public fields and the
 * disable methods only take effect if they are set before the step that reads them, and initViews
 * must run first because every view is added to rootLayout.
 */
package org.egret.launcher.egret_android_launcher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class NativeLauncher {

    /**
     * Only the first entry is checked and requested in loadRuntime.
     */
    private static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	Context context = null;

 	public final static String LoadingRuntime = "loadingRuntime";
 	public final static String LoadingGame = "loadingGame";
 	public final static String GameStarted = "gameStarted";
 	public final static String LoadRuntimeFailed = "loadRuntimeFailed";
    private final String frameworkVersion = "0.1.15";
	/**
	 * A value of 1 makes RuntimeInitTask call cleanGameCache after init.
	 */
	public int clearGameCache = 0;
	public int closeLoadingViewAutomatically = 1;
	public int logLevel = 0;
	public long loadingTimeout = 0;
	public String preloadPath = "";
	public String launchPageUrl = "";
	public boolean renderLabelWithFreeType = false;
 	private RuntimePlayer runtimeLoader;
	private boolean webViewMode = false;
	/**
	 * Set only after the runtime files have been copied; startGame refuses to run until then,
	 * which means it never runs in web-view mode.
	 */
	private boolean runtimeLoaded = false;
	String gameUrl = "";
	String welcomeUrl = "";
	private String runtimeVersion = "";
	private String token = "";
	private String nativeRender = "NO";
	private String cachePath = "";
	private boolean nativeRenderEnabled = true;
	private boolean launchPageEnabled = true;

	EgretWebView webView = null;
	private RuntimeHost runtimeHost = null;
	FrameLayout rootLayout = null;

	/**
	 * Holds the delay that showLoadingBackground accepted; while it is non-zero, only a hide
	 * request for exactly this delay is scheduled.
	 */
	private int loadingViewDelay = 0;
	ImageView loadingView = null;

	private final String runtimeAssetName = "egret.mc";

	public NativeLauncher(Context context) {
		this.context = context;

	}

	/**
	 * An id of zero or less means no background is shown; rootLayout must already be set by
	 * initViews.
	 */
	private void showLoadingBackground(int id, int delay) {
		if (id <= 0) {
			return;
		}

		loadingView = new ImageView(context);
		loadingView.setBackgroundResource(id);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(loadingView, params);

		// A negative delay is treated as 0, so the view stays until scheduleLoadingViewHide is
		// called.
		loadingViewDelay = (delay > 0) ? delay : 0;
		if (loadingViewDelay > 0)
			scheduleLoadingViewHide(loadingViewDelay);
	}

	/**
	 * With a delay of 2000 set, the initial call posts the hide after 2000 ms, and a later call
	 * with 500 is ignored; with no delay set, any ms is posted.
	 */
	public void scheduleLoadingViewHide(long ms) {
		if (loadingView != null) {
			LoadingViewHideTask task = new LoadingViewHideTask(this);
			if (loadingViewDelay == 0){
				rootLayout.postDelayed(task, ms);
			} else if (ms == loadingViewDelay){
				rootLayout.postDelayed(task, ms);
			}
		}
	}

	/**
	 * On M and above a missing permission triggers a request and returns;
	 * NativeActivity.onRequestPermissionsResult then continues with loadRuntimeFromAssets. Before
	 * M, a missing permission shows a message and loading stops.
	 */
	public void loadRuntime(String token) {
		Log.d("Egret Launcher", "load runtime ");
		Log.d("Egret Launcher", "token: <hidden>");
		this.token = token;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (context.checkSelfPermission( permissions[0] )  != PackageManager.PERMISSION_GRANTED){
                ((NativeActivity)context).requestPermissions(permissions,1110);
                return;
            }
        }else {
            PackageManager pm = context.getPackageManager();
            int hasPerm=pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,context.getPackageName());
            if(hasPerm!=PackageManager.PERMISSION_GRANTED) {
                ToastHelper.showMessage( "No permission to write files");
                return;
            }
        }
        loadRuntimeFromAssets();

	}

	/**
	 * Reads the whole config asset, decodes it with the native NativeLoader.decodeInfoJson, and
	 * parses the result as JSON. A missing asset, an empty read or any exception reports
	 * LoadRuntimeFailed through the activity's progress callback.
	 */
	void loadRuntimeFromAssets() {
		NativeActivity activity = (NativeActivity)context;
		final NativeCallback callback = activity.getProgressCallback();
		try {
			InputStream is = context.getAssets().open(runtimeAssetName);
			if (is == null) {
				callback.onCallback(LoadRuntimeFailed, 0);
				return;
			}
			// The buffer is sized from available() and filled by a single read.
			byte encryptStr[] = new byte[is.available()];
			int nLen = is.read(encryptStr);
			is.close();
			if (nLen == -1) {
				callback.onCallback(LoadRuntimeFailed, 0);
				return;
			}
			String info = new String(NativeLoader.decodeInfoJson(encryptStr));
			loadRuntimeFromConfig(info, callback, this);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCallback(LoadRuntimeFailed, 0);
		}
	}

	/**
	 * Uses a default fpsLogTime of 30 and no extra query.
	 */
	public void startRuntime(boolean showFps) {
		startGame(showFps, "", 30L);
	}

	public void startRuntime(boolean showFps,long fpsLogTime) {
		startGame(showFps, "", fpsLogTime);
	}

	/**
	 * extra is appended to gameUrl as a query: "index.html" with "a=1" becomes "index.html?a=1",
	 * and "index.html?v=2" becomes "index.html?v=2&a=1". Each call appends again, because gameUrl
	 * itself is changed.
	 */
	public void startGame(boolean showFps, String extra, long fpsLogTime) {
		if (!runtimeLoaded) {
			Log.e("Egret Launcher", "runtime is not loaded");
			return;
		}

		// The listener has to be in the static registry before the host starts, because
		// RuntimeHost.registerInterfaces only pushes entries during runtime init.
		registerLoadFailedListener();
		if (extra.length() > 0) {
			if (gameUrl.contains("?")) {
				gameUrl = gameUrl + "&" + extra;
			}
			else {
				gameUrl = gameUrl + "?" + extra;
			}
		}

		createRuntimeHost(showFps,fpsLogTime);
	}

	private void loadRuntimeFromConfig(String config, final NativeCallback callback, final NativeLauncher launcher) {

		if (!parseRuntimeConfig(config)) {
			callback.onCallback(LoadRuntimeFailed, 0);
			return;
		}

		// A JSON fragment starting with a comma, e.g.
		// ,"runtimeVersion":"5.0","frameworkVersion":"0.1.15","token":"..." built from the parsed
		// values; the values are inserted as they are.
		String extra = ",\"runtimeVersion\":\"" + runtimeVersion + "\",\"frameworkVersion\":\"" + frameworkVersion + "\",\"token\":\"" + token + "\"";

		// In web-view mode no runtime files are copied and runtimeLoaded stays false.
		if (webViewMode) {
			((NativeActivity)context).runOnUiThread(new LaunchGameTask(this, launcher));

			runtimeLoader = new RuntimePlayer("Launcher", extra, context);
			return;
		}

		if (launchPageEnabled) {
			((NativeActivity) context).runOnUiThread(new LaunchWelcomeTask(this, launcher));
		}

		// Registered before the files are copied, so the listener is already in the registry when
		// the host is later created.
		registerGameStartedListener();

		runtimeLoader = new RuntimePlayer("Launcher", extra, context);
		boolean result = NativeLoader.copyRuntimeFiles(context, runtimeVersion);
		if (result) {
			runtimeLoaded = true;
			openWelcomePage();
		} else {
			callback.onCallback(LoadRuntimeFailed, 0);
		}

	}

	/**
	 * Returns false only if parsing throws, including for a missing key. If ret is not "1",
	 * nothing is read, yet true is still returned and the earlier field values remain.
	 */
	private boolean parseRuntimeConfig(String config) {
		try {
			JSONObject json = new JSONObject(config);
			if (json.getString("ret").equals("1")) {
				if (json.has("token")) {
					token = json.getString("token");
				}
				JSONObject msg = json.getJSONObject("msg");
				gameUrl = msg.getString("gameUrl");
				welcomeUrl = msg.getString("gameWelcomeUrl");
				// A non-empty launchPageUrl set before loading replaces the server's welcome URL.
				if (launchPageUrl != null && !launchPageUrl.isEmpty()) {
					welcomeUrl = launchPageUrl;
				}
				runtimeVersion = msg.getString("runtimeVer");


				// Mode 1 selects the native runtime; any other value selects web-view mode.
				webViewMode = !(msg.getInt("mode") == 1);

				// Native rendering needs both the config flag "1" and no earlier call to
				// disableNativeRender.
				if (msg.getString("nativeRender").equals("1") && nativeRenderEnabled) {
					nativeRender = "YES";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Must be called before loading, because the loading view, web views, the runtime layout and
	 * ToastHelper messages are all added to this layout.
	 */
	public void initViews(FrameLayout layout) {
		rootLayout = layout;
		ToastHelper.setViews(context, rootLayout);
	}

	public void initViews(FrameLayout layout, int loadingBgId, int loadingBgDelay) {
		initViews(layout);
		showLoadingBackground(loadingBgId, loadingBgDelay);
	}

	/**
	 * Copies the current settings into a RuntimeConfig. The RuntimeHost constructor only posts the
	 * init to the UI thread, so the runtime is not ready when this returns.
	 */
	public void createRuntimeHost(boolean showFPS, long fpsLogTime) {
		RuntimeConfig config = new RuntimeConfig();
		config.gameUrl = gameUrl;
		config.clearGameCache = clearGameCache;
		config.showFps = showFPS;
		config.nativeRender = nativeRender;
		config.fpsLogTime = fpsLogTime;
		config.frameworkVersion = frameworkVersion;
		config.logLevel = logLevel;
		config.cachePath = cachePath;
		config.loadingTimeout = loadingTimeout;
		config.preloadPath = preloadPath;
		// The boolean is passed on as 0 or 1.
		config.renderLabelWithFreeType = 0;
		if(renderLabelWithFreeType){
			config.renderLabelWithFreeType = 1;
		}
		runtimeHost = new RuntimeHost(context, rootLayout, config);

	}

	public void setRuntimeGameExiting(boolean isGameExiting) {
		if (runtimeHost != null) {
			runtimeHost.setGameExiting(isGameExiting);
		}
	}

	public void setWebViewBackgroundTransparent(boolean isTransparent) {
		if (webView != null) {
            int color = (isTransparent) ? Color.TRANSPARENT : Color.WHITE;
			webView.setBackgroundColor(color);
		}
	}

	private void registerGameStartedListener() {
		String name = (closeLoadingViewAutomatically == 1) ? "@egretGameStarted" : "@egretCustomGameStarted";
		RuntimeHost.registerInterface(
			name,
				new GameStartedListener(this)
		);
	}

	/**
	 * Inserting at index 0 places the web view beneath views already in the layout, such as the
	 * loading background.
	 */
	void openWebView(String url, NativeLauncher nativeLauncher){
		Log.d("Egret Launcher", "open webview " + url);
		webView = new EgretWebView(context);
		rootLayout.addView(webView,0);
		webView.openUrl(url, nativeLauncher);
	}

	/**
	 * Removes the view from the layout before destroying it and clears the reference, so a second
	 * call does nothing.
	 */
	final void closeWebView() {
		if (webView == null) {
			return;
		}

        rootLayout.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		webView = null;
	}

	private void openWelcomePage() {
		((NativeActivity)context).runOnUiThread(new OpenWelcomePageTask(this));
	}

	void pauseRuntime() {
		if (runtimeHost != null) {
			runtimeHost.pauseRuntime();
		}

		if (runtimeLoader != null) {
			runtimeLoader.onPause();
		}
	}

	void resumeRuntime() {
		if (runtimeHost != null) {
			runtimeHost.resumeRuntime();
		}

		if (runtimeLoader != null) {
			runtimeLoader.onResume();
		}
	}

	public void setExternalInterface(String function, INativePlayer.INativeInterface nativeInterface) {
		if (function.contains("|") || (function.contains("@") && !(function.equals("@onState") || function.equals("@onError") || function.equals("@onJSError")))) {
            Log.w("Egret Launcher", "function name (" + function + ") have illegal character");
            return;
        }

		if (runtimeHost != null) {
			return;
		}

		RuntimeHost.registerInterface(function, nativeInterface);
	}

	/**
	 * In web-view mode the call goes to the web view; otherwise it is dropped until a host exists.
	 */
	public void callExternalInterface(String function, String value) {
		if (webViewMode) {
			webView.callExternalInterface(function, value);
			return;
		}

		if (runtimeHost == null) {
			return;
		}

		runtimeHost.callRuntimeInterface(function, value);
	}

	private void registerLoadFailedListener() {
		RuntimeHost.registerInterface("@loadGameHtmlFailed", new LoadFailedListener(this));
	}

	static
	{
		// Loads the native library in which NativeLoader.decodeInfoJson is resolved, before any
		// instance can call it.
		System.loadLibrary("launcher");
	}

	/**
	 * Only has an effect if called before the config is parsed, because nativeRender is decided
	 * there.
	 */
	public void disableNativeRender() {
		nativeRenderEnabled = false;
	}

	/**
	 * Only has an effect if called before the config is parsed, because launchPageEnabled is read
	 * in loadRuntimeFromConfig.
	 */
	public void disableLaunchPage() {
		launchPageEnabled = false;
	}
}
