/*
 * Applies the app's saved interface language each time the process starts. onCreate reads the
 * language code from the "my.language" preferences, switches it to "en" when defineCode.MF equals
 * defineCode.MF_MR_EN, and passes it to setLanguage. setLanguage sets the default locale and the
 * resource configuration. Below Android P it may also relaunch MainActivity in a fresh task. It
 * saves the code back to the same preferences only when it actually applied it.
 */
package com.brivarel.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.brivarel.activity.MainActivity;
import com.brivarel.define.defineCode;

import java.util.Locale;

public class AdvancedMsg extends Application {
    private static final String TAG = "AdvancedMsg";


    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences sharedPreferences = getSharedPreferences("my.language", MODE_PRIVATE);
        // An empty default means no language has been saved yet, and setLanguage then does
        // nothing.
        String strlan = sharedPreferences.getString("locale", "");

        if (defineCode.MF.equalsIgnoreCase(defineCode.MF_MR_EN)) {
            strlan = "en";
        }
        setLanguage(strlan);
    }


    // Switch to Different Language.
    public  void setLanguage(String lan) {
        // An empty code returns before anything is applied or saved.
        if (lan.length() == 0) {
            return;
        }

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Log.e(TAG, "AndroidVersion=" + currentapiVersion);
        // Android P is API level 28, so older devices take the branch that restarts the activity
        // stack.
        if (currentapiVersion < Build.VERSION_CODES.P) {
            String sysLan = Locale.getDefault().getLanguage();

            // These early returns skip the save at the end, so the stored code stays unchanged.
            // For example, with system language "fr" and lan "en", the second test returns without
            // switching.
            if (sysLan.equals(lan)) {
                return;
            }
            else if (lan.equals("en") && sysLan.equals("zh") == false) {
                return;
            }

            Locale locale = new Locale(lan);
            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            // do a restart here
            defineCode.KILL_PROCESS_FLAG = false;

            // init_static runs before the relaunch, and CLEAR_TOP with CLEAR_TASK drops the
            // existing activities so screens are rebuilt under the new locale. NEW_TASK lets the
            // application context start it, and CLEAR_TASK needs it.
            defineCode.init_static();
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        else {
            // From Android P on, the locale and resources are updated in place and no activity is
            // relaunched.
            Locale locale = new Locale(lan);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        SharedPreferences sharedPreferences = getSharedPreferences("my.language", MODE_PRIVATE);
        // commit writes synchronously, so the code is stored before setLanguage returns.
        sharedPreferences.edit().putString("locale", lan).commit();
    }
}
