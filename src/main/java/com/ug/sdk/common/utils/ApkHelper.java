/*
 * Answers questions about installed packages and reads files from the app's assets. Every method
 * except getVersionCode catches its own failures, and getVersionCode catches a missing package.
 * Instead of throwing, they return false, null or 0, so callers must check for those values. The
 * two asset readers open the asset inside the try, so a missing file or a null context ends in the
 * catch. The private close helper then releases the stream in a finally block.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ug.sdk.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Package queries and asset reading.
 */
public class ApkHelper {

    private static final String TAG = "UGSDK";

    private ApkHelper() {
    }

    /**
     * True if any of the given packages is installed.
     */
    public static boolean checkAppInstalled(Context context, String... packageNames) {
        // A null context or a null array means nothing can be found, so the answer is false.
        if (context == null || packageNames == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Packages are checked in the order given, and the loop stops at the first installed one.
        // A null entry is skipped.
        for (String packageName : packageNames) {
            if (packageName == null) {
                continue;
            }
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the return means it is installed.
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next one
            }
        }
        return false;
    }

    /**
     * Reads a java.util.Properties asset into a map; null when the asset is missing or unreadable.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetFile) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetFile);
            Properties props = new Properties();
            // The stream is read as UTF-8 through a Reader rather than with Properties' ISO-8859-1
            // stream loading, so non-Latin values survive.
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            Map<String, String> map = new HashMap<>();
            // The keys are copied into a plain HashMap, so callers get a mutable String map.
            for (String name : props.stringPropertyNames()) {
                map.put(name, props.getProperty(name));
            }
            return map;
        } catch (Exception e) {
            Log.e(TAG, "load asset properties failed:" + assetFile, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The asset's text as UTF-8; null when the asset is missing or unreadable.
     */
    public static String loadAssetFile(Context context, String assetFile) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetFile);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads to the end in 4 KB chunks, so an asset of any size is read whole.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "load asset file failed:" + assetFile + "; " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The installed version code of the package, or 0 when it is not installed.
     */
    public static long getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // From Android P on, getLongVersionCode also carries versionCodeMajor in its high 32
            // bits. Older versions only have the int versionCode, which is widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode failed. package not found:" + packageName);
            return 0;
        }
    }

    /**
     * Errors while closing are ignored, because the method's result is already fixed when the
     * finally block runs.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
