/*
 * Applies an app language chosen by a JSON setting. fromJson stores an on/off flag and a language
 * key in static fields; setLanguage maps the key to a Locale and writes it into the activity's
 * resources. fromJson must run first: until then open is 0, so setLanguage returns without
 * changing anything.
 */
package com.ug.sdk.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LanguageHelper {
    private static String name;
    private static int open;

    public static HashMap<String, Locale> languageList = new HashMap<String, Locale>() {{
        put("TW", Locale.TRADITIONAL_CHINESE);
        put("EN", Locale.ENGLISH);
        put("CN", Locale.SIMPLIFIED_CHINESE);
    }};

    public static void fromJson(JSONObject jsonObject) {
        // Missing keys default to closed (0) and "CN".
        open = jsonObject.optInt("open", 0);
        name = jsonObject.optString("name", "CN");
    }

    public static void setLanguage(Activity activity) {
        Locale locale = languageList.get(name);
        // Nothing changes for a key outside the three in languageList, or when open is anything
        // other than 1.
        if (locale == null || open != 1) {
            return;
        }
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (locale.getLanguage().equals("en")) {
            configuration.setLocale(Locale.getDefault());
            configuration.setLocale(Locale.ENGLISH);
        } else {
            configuration.setLocale(locale);
            configuration.setLocales(new LocaleList(locale));
        }

        // updateConfiguration changes the activity's existing Resources in place; the context
        // returned by createConfigurationContext is not kept.
        activity.createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, dm);
    }
}
