/*
 * Sets up app-wide state when the process starts and provides static helpers that send user
 * properties, screen views and events to Firebase Analytics. onCreate applies the stored theme and
 * initializes ThreeTenABP. Each helper fetches the FirebaseAnalytics instance itself, skips the
 * call when its checked inputs are null and swallows any exception, so analytics failures never
 * reach the caller.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.jakewharton.threetenabp.AndroidThreeTen;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FitBrowserApplication extends Application {

    @Override
    public void onCreate() {
      super.onCreate();
      AppSettings preferences = new AppSettings(this);
      // The theme is applied before any activity is created, so the first screen already uses the
      // saved choice.
      WearSyncHelper.applyTheme(preferences.getIntSettingFromPrefs("theme"));
      // ThreeTenABP loads its time-zone data here, so backport date-time code that needs zone
      // rules must run after this.
      AndroidThreeTen.init(this);
    }

    public static void setUserProperty(Context context, String itemId, String message) {
      try {
        if (context != null) {
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
          if (mFirebaseAnalytics != null && itemId != null && message != null) {
            mFirebaseAnalytics.setUserProperty(itemId, message);
          }
        }
      }
      catch(Exception e) {
      }
    }

    public static void logScreenView(Activity instance, String screenName) {
      try {
        if(instance != null) {
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(instance);
          if (mFirebaseAnalytics != null && screenName != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            mFirebaseAnalytics.logEvent("screen_view", bundle);
          }
        }
      }
      catch(Exception e) {
      }
    }

    public static void logDeviceInfo(Context context) {
      try {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String model = android.os.Build.MODEL;
        String brand = android.os.Build.MANUFACTURER;
        if(mFirebaseAnalytics != null) {
          // CompanionApp is always set, while model and brand are set only when Build reports
          // them.
          mFirebaseAnalytics.setUserProperty("CompanionApp", "Android phone");
          if (model != null) {
            mFirebaseAnalytics.setUserProperty("PhoneModel", model);
          }
          if (brand != null) {
            mFirebaseAnalytics.setUserProperty("PhoneBrand", brand);
          }
        }
      }
      catch(Exception e) {

      }
    }

    public static void logEvent(Context context, String itemId, Bundle message) {
      try {
        if (context != null) {
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
          if (mFirebaseAnalytics != null && itemId != null) {
            // message is not checked and is passed to Firebase unchanged, so it may be null.
            mFirebaseAnalytics.logEvent(itemId, message);
          }
        }
      }
      catch(Exception e) {
      }
    }
}
