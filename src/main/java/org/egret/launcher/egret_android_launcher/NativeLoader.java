/*
 * Copies a version-prefixed dex jar and native library from the libegret asset folder into the
 * app's files directory, using fixed names there, which is where RuntimeHost.loadRuntimeClass
 * looks for them. Both assets are checked before anything is written. Any failed step returns
 * false, and the caller then reports LoadRuntimeFailed. decodeInfoJson is native and provided by
 * the library NativeLauncher loads.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLoader {

	static boolean copyRuntimeFiles(Context context, String runtimeVersion) {
		// For version "5.0", "5.0_egret-dex.jar" is copied to files/egret-dex.jar and
		// "5.0_armeabi-v7a.so" to files/lib/libegret.so.
		String dexJarName = runtimeVersion + "_" + "egret-dex.jar";
		String libName = runtimeVersion + "_" + "armeabi-v7a.so";
		AssetManager mgr = context.getAssets();

		if (!assetExists(mgr, dexJarName) || !assetExists(mgr, libName)) {
			return false;
		}

		String filesDirPath = context.getFilesDir().getAbsolutePath();
		String dexJarPath = filesDirPath + "/" + "egret-dex.jar";
		String libPath = filesDirPath + "/lib/libegret.so";
		File lib = new File(filesDirPath + "/lib/");
		// The lib folder must exist before FileOutputStream can create libegret.so inside it.
		if (!lib.exists()) {
			boolean isSuccess = lib.mkdirs();
			if (!isSuccess) {
				return false;
			}
		}
		boolean isSuccess = copyAsset(context, dexJarName, dexJarPath);
		if (!isSuccess) {
			return false;
		}

		isSuccess = copyAsset(context, libName, libPath);

		if (!isSuccess) {
			return false;
		}

        Log.d("NativeLoader", "load runtime success");
        return true;
	}

	/**
	 * Lists the libegret folder on each call and compares against the trimmed name; a listing
	 * error counts as absent.
	 */
	private static boolean assetExists(AssetManager mgr, String name) {
		Log.d("NativeLoader", name);
		try {
			String[] list = mgr.list("libegret");
			for (String temp : list) {
				if (temp.equals(name.trim())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private static boolean copyAsset(Context context, String name, String filePath) {
		String fulleName = "libegret" + "/" + name;
		AssetManager mgr = context.getAssets();
		try (OutputStream aos = new FileOutputStream(filePath);
				InputStream ais = mgr.open(fulleName)) {
			// Copies 1024 bytes at a time until read returns zero or -1.
			byte[] buf = new byte[1024];
			int count = ais.read(buf);
			// Both streams close on every path; a copy that fails midway leaves a partial file,
			// which the next load overwrites.
			while (count > 0) {
				aos.write(buf, 0, count);
				count = ais.read(buf);
			}

			aos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static native byte[] decodeInfoJson(byte[] bytes);
}
