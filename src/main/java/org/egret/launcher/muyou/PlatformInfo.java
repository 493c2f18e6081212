/*
 * Gives the game static access to device features through the activity from
 * MainActivity.getActivity(): opening links, copying and reading clipboard text, holding a wake
 * lock to keep the screen on, and detecting a notched screen. PlatformInstance lazily builds the
 * single instance and, on that first call only, registers a clipboard listener that fills
 * clipText, which getPasteboard later returns. keepScreenOn and releaseWakeLock share mWakeLock
 * and preModel, which remember the current lock and its kind. Notch detection tries vendor probes
 * in turn, then the window insets.
 */
package org.egret.launcher.muyou;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlatformInfo {
	/**
	 * Created once by PlatformInstance; non-null also means the clipboard listener has been
	 * registered.
	 */
	private static PlatformInfo platform = null;
	/**
	 * Current wake lock, or null when none is held; releaseWakeLock resets it so keepScreenOn
	 * builds a new one.
	 */
	private static PowerManager.WakeLock mWakeLock;
	/**
	 * Kind of the current lock: true for a dim screen lock, false for a bright one. Starts as
	 * true.
	 */
	private static boolean preModel = true;
	/**
	 * Last text seen by the clipboard listener; stays empty until a text clip changes after
	 * registration.
	 */
	private static String clipText = "";

	public static final int VIVO_NOTCH = 0x00000020;// 是否有刘海
	public static final int VIVO_FILLET = 0x00000008;// 是否有圆角

	/**
	 * Synchronized so two first calls cannot both build an instance and register two listeners.
	 * The activity must already exist, because clipboardChange reads its clipboard service.
	 */
	public static synchronized PlatformInfo PlatformInstance() {
		if (platform != null)
			return platform;
		else if (platform == null)
			platform = new PlatformInfo() {
			};

		// Reached only on the call that creates the instance, so the listener is added once.
		clipboardChange();

		return platform;
	}

	/**
	 * Rewrites a page url into a deep link for the app package looked up below. When that package
	 * is not installed, NameNotFoundException returns the url unchanged.
	 */
	public static String getFacebookPageURL(String url) {
		PackageManager packageManager = MainActivity.getActivity().getPackageManager();
		try {
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			if (versionCode >= 3002850) { // newer versions of fb app
				return "fb://facewebmodal/f?href=" + url;
			} else { // older versions of fb app
				return "fb://page/" + url.substring(url.indexOf("facebook.com/"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			return url; //normal web url
		}
	}

	public static void openURL(String url) {
		try {
			// indexOf > 0 needs the host text after the first character, so a url that begins with
			// it takes the plain branch instead.
			if (url.indexOf("www.facebook.com") > 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse(getFacebookPageURL(url));
				intent.setData(data);
				MainActivity.getActivity().startActivity(intent);
			} else if (url.indexOf("mailto:") >= 0) {
				// SENDTO with a mailto uri goes to a mail app rather than a viewer.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				Uri data = Uri.parse(url);
				intent.setData(data);
				MainActivity.getActivity().startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse(url);
				intent.setData(data);
				MainActivity.getActivity().startActivity(intent);
			}
		} catch (Exception e) {
			// When no app takes the plain intent either, the failure is only logged.
			try {
				// Any failure above, including no handling app or a failed url rewrite, is retried
				// once as a plain view of the unchanged url.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				MainActivity.getActivity().startActivity(intent);
			} catch (Exception fallback) {
				Log.e("openURL", "Fallback", fallback);
			}
			// The first failure is logged whether or not the fallback succeeded.
			Log.e("openURL", "Exception", e);
		}
	}

	/**
	 * Adds one listener per call; PlatformInstance makes the only call, so the cache has one
	 * writer.
	 */
	private static void clipboardChange() {
		final ClipboardManager clipboard = (ClipboardManager) MainActivity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
			@Override
			public void onPrimaryClipChanged() {
				ClipData data = clipboard.getPrimaryClip();

				// An empty or missing clip, or a non-text first item, leaves the cached text as it
				// was instead of clearing it.
				if (data != null && data.getItemCount() > 0) {
					// 非文本内容（如图片、Intent）没有文字
					CharSequence text = data.getItemAt(0).getText();
					if (text != null) {
						clipText = text.toString();
					}
				}

			}
		});
	}

	/**
	 * Replaces the clip with plain text labelled "text". Once the listener is registered, this
	 * change also reaches it, so getPasteboard then returns content.
	 */
	public static void setPasteboard(String content) {
		ClipboardManager clipboard = (ClipboardManager) MainActivity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", content);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Returns the cached copy, not a fresh read of the clipboard, so it is "" before the first
	 * text change after PlatformInstance.
	 */
	public static String getPasteboard() {
		return clipText;
	}

	/**
	 * Nulling the field lets the next keepScreenOn create a lock of whichever kind is asked for.
	 */
	private static void releaseWakeLock() {
		if (null != mWakeLock) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * keepScreenOn : 屏幕常亮
	 *
	 * @param on 是否常亮
	 *           true为常亮, false可熄灭
	 */
	public static void keepScreenOn(boolean on, boolean preModelParent) {
		System.out.println("on =" + on);
		if (on) {
			// A change of kind drops the old lock so one of the new kind is built; e.g. (true,
			// true) then (true, false) releases the dim lock and acquires a bright one.
			if (preModel != preModelParent) {
				releaseWakeLock();
			}

			preModel = preModelParent;
			if (null == mWakeLock) {
				PowerManager pm = (PowerManager) MainActivity.getActivity().getSystemService(Context.POWER_SERVICE);
				if (preModelParent) {
					// ON_AFTER_RELEASE keeps the screen on for a short while after the lock is
					// released.
					mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "luan2");
				} else {
					mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "luan2");
				}
				mWakeLock.setReferenceCounted(false);
			}
			System.out.println("on");
			// The lock is not reference counted, so repeated calls with on=true are undone by one
			// release().
			mWakeLock.acquire();
		} else {
			// Releases whatever lock exists, of either kind; preModel keeps its last value.
			releaseWakeLock();
		}
	}


	/**
	 * 判断是否为刘海屏
	 */
	public static boolean hasNotchScreen() {
		// Checks run in order and the first positive one wins, so the vendor probes come before
		// the generic cutout check.
		Context appContext = MainActivity.getActivity().getBaseContext();
		//1 小米刘海屏
		if (getInt("ro.miui.notch", MainActivity.getActivity()) == 1) {
			return true;
		}
		//2 华为刘海屏
		if (hasNotchAtHuawei(appContext)) {
			return true;
		}
		//3 OPPO刘海屏
		if (hasNotchAtOPPO(appContext)) {
			return true;
		}
		//4 vivo刘海屏
		if (hasNotchAtVivo(appContext)) {
			return true;
		}
		//5 android Pie
		if (PlatformInfo.getDisplayCutout(MainActivity.getActivity()) != null){
			return true;
		}
		return false;
	}

	/**
	 * android Pie 及以上返回刘海区域信息，否则返回 null
	 */
	public static DisplayCutout getDisplayCutout(Activity activity){
		WindowInsets windowInsets = null;
		View decorV = activity.getWindow().getDecorView();
		if (decorV!= null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			windowInsets = decorV.getRootWindowInsets();
			// getRootWindowInsets is null until the decor view is attached to a window, so an
			// early call reports no cutout.
			if(windowInsets != null){
				return windowInsets.getDisplayCutout();
			}
		}
		return null;
	}


	/**
	 * 判断是否是小米手机
	 */
	public static boolean isXiaomi() {
		return "Xiaomi".equals(Build.MANUFACTURER);
	}
	/**
	 * 通过反射调用系统隐藏的方法来判断小米刘海屏
	 */
	public static int getInt(String key, Activity con) {
		int ret = 0;
		if (isXiaomi()) {
			try {
				ClassLoader cl = con.getClassLoader();
				@SuppressWarnings("rawtypes")
				Class SystemProperties = cl.loadClass("android.os.SystemProperties");
				//参数类型
				@SuppressWarnings("rawtypes")
				Class[] typeArgs = new Class[2];
				typeArgs[0] = String.class;
				typeArgs[1] = int.class;

				Method get = SystemProperties.getMethod("getInt", typeArgs);
				//参数
				Object[] valueArgs = new Object[2];
				valueArgs[0] = new String(key);
				valueArgs[1] = new Integer(0);
				// getInt is static, so the receiver given to invoke is ignored; the boxed result
				// is unboxed into ret.
				ret = (Integer) get.invoke(SystemProperties, valueArgs);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Calls the static hasNotchInScreen through reflection; the return inside finally discards any
	 * exception, so a failure of any kind yields false.
	 */
	public static Boolean hasNotchAtHuawei(Context context) {
		Boolean hasNotchScreen = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			hasNotchScreen = (Boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			System.out.println("hasNotchAtHuawei ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			System.out.println("hasNotchAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			System.out.println("hasNotchAtHuawei Exception");
		} finally {
			return hasNotchScreen;
		}
	}

	/**
	 * Asks isFeatureSupport about the VIVO_NOTCH flag; as above, the return inside finally turns
	 * any failure into false.
	 */
	public static Boolean hasNotchAtVivo(Context context) {
		Boolean hasNotchScreen = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class<?> FtFeature = cl.loadClass("android.util.FtFeature");
			Method get = FtFeature.getMethod("isFeatureSupport", int.class);
			hasNotchScreen = (Boolean) get.invoke(FtFeature, PlatformInfo.VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
			System.out.println("hasNotchAtVivo ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			System.out.println("hasNotchAtVivo NoSuchMethodException");
		} catch (Exception e) {
			System.out.println("hasNotchAtVivo Exception");
		} finally {
			return hasNotchScreen;
		}
	}

	/**
	 * Reads a declared system feature from PackageManager, with no reflection and so no caught
	 * failures.
	 */
	public static boolean hasNotchAtOPPO(Context context) {
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}
}
