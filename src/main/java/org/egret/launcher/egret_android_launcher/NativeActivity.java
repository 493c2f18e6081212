/*
 * Hosts the launcher for a fullscreen activity, forwarding lifecycle events and the back key to a
 * NativeLauncher created in onCreate. It completes the storage-permission request that
 * NativeLauncher.loadRuntime starts, and resumes loading from assets once the permission is
 * granted. Subclasses supply the progress callback and call loadRuntime, startRuntime and the view
 * setup.
 */
package org.egret.launcher.egret_android_launcher;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class NativeActivity extends Activity {


    final String logTag = "Egret Launcher";

    /**
     * Stays null unless a subclass assigns it; NativeLauncher.loadRuntimeFromAssets calls
     * onCallback on it to report LoadRuntimeFailed.
     */
    protected NativeCallback progressCallback = null;
    protected NativeLauncher launcher = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "onCreate");
		super.onCreate(savedInstanceState);
        // Window features have to be requested before any content view is set, so a subclass
        // should call setContentView only after this onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去除标题栏和状态栏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The launcher keeps this activity as its Context and later casts it back to
		// NativeActivity for runOnUiThread, requestPermissions and getProgressCallback.
		launcher = new NativeLauncher(this);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1110 is the request code NativeLauncher.loadRuntime passes to requestPermissions, so
        // only that request is handled here.
        if(requestCode == 1110) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The permission prompt is only issued on M and above, so older versions fall
                    // through without acting.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            ToastHelper.showMessage("No permission to write files");
                        } else {
                            Log.d(logTag, "doLoadRuntime");
                            this.launcher.loadRuntimeFromAssets();
                        }
                    }
                    // Handling stops at the first write-storage entry, whether it was granted or
                    // denied.
                    return;
                }
            }
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		if (launcher != null) {
			launcher.pauseRuntime();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (launcher != null) {
			launcher.resumeRuntime();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(logTag, "onDestroy");
		super.onDestroy();

		// 直接杀死进程
		Process.killProcess(Process.myPid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(logTag, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (launcher != null) {
				// The runtime is told about the exit before the default back handling runs.
				launcher.setRuntimeGameExiting(true);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	NativeCallback getProgressCallback() {
		return progressCallback;
	}


}
