/*
 * Counts app launches and distinct calendar days of use in the settings store, logs each launch as
 * an analytics event, and decides when to show a rating prompt. recordLaunch must run first: it
 * loads the counters from AppSettings into the fields, updates them, and commits each one back.
 * onTabSelected reads only those fields, so it sees zeros until a launch has been recorded. The
 * prompt's three buttons are handled by separate listener classes that each receive this tracker
 * and the context.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

public class AppLaunchTracker
{
   AppSettings settings;

   long timesStarted=0;
   long lastStartTime=0;
   long daysUsed=0;
   int daysActive=0;
   int launchesSinceRate=0;


   public AppLaunchTracker( AppSettings settings )
   {
      this.settings = settings;
   }

    public void onTabSelected( Activity context )
    {
       // The dialog can only appear once at least 10 launches since rating and at least 4 active
       // days are recorded. For example, 12 launches with 3 active days shows nothing.
       if ( daysUsed > daysActive && timesStarted > launchesSinceRate )
       {
          if ( launchesSinceRate >= 10 && daysActive >= 4 )
          {
             showRateDialog( context );
          }
       }
       else if ( launchesSinceRate >= 10 && daysActive >= 4 )
       {
          showRateDialog( context );
       }
    }

   public void recordLaunch( Activity context )
   {
      timesStarted = this.settings.getLongSetting( AppSettings.STARTS );
      lastStartTime = this.settings.getLongSetting( AppSettings.LAST_START_DATE );
      daysUsed = this.settings.getLongSetting( AppSettings.DAYS_USED );
      daysActive = this.settings.getIntSettingFromPrefs( AppSettings.DAYS_ACTIVE );

      // A stored start count of exactly 1 seeds the counter at 1 instead of reading it from
      // preferences.
      if ( timesStarted == 1 )
      {
         launchesSinceRate = 1;
      }
      else
      {
         launchesSinceRate = this.settings.getIntSettingFromPrefs( AppSettings.LAUNCHES_SINCE_RATE );
      }

      long currentTime = System.currentTimeMillis();

      // A last start time of 0 means no earlier launch was stored, so both day counters start at
      // 1.
      if ( lastStartTime > 0 )
      {
         Calendar calendar = Calendar.getInstance();
         // Only the day of the year is compared, so a launch on the same day-of-year a year later
         // counts as the same day. For example, last start on day 45 and today on day 46 adds one
         // to each counter.
         int today = calendar.get( Calendar.DAY_OF_YEAR );

         calendar = Calendar.getInstance();
         calendar.setTimeInMillis( lastStartTime );
         int lastUseDate = calendar.get( Calendar.DAY_OF_YEAR );

         if ( today != lastUseDate )
         {
            daysUsed += 1;
            // A negative day count is left untouched, so a value set below zero stays fixed across
            // launches.
            if ( daysActive >= 0 )
            {
               daysActive += 1;
            }
         }
      }
      else
      {
         daysUsed = 1;
         if ( daysActive >= 0 )
         {
            daysActive = 1;
         }
      }

      // Seconds since the previous start. On a first launch lastStartTime is 0, so this is the
      // time since the epoch.
      long difference = (currentTime - lastStartTime)/1000;

      lastStartTime = currentTime;
      timesStarted += 1;
      // As with daysActive, a negative value stops this counter from advancing.
      if ( launchesSinceRate >= 0 )
      {
         launchesSinceRate += 1;
      }

      settings.putLongSetting( AppSettings.DAYS_USED, daysUsed, true );
      settings.putLongSetting( AppSettings.LAST_START_DATE, lastStartTime, true );
      settings.putLongSetting( AppSettings.STARTS, timesStarted, true );
      settings.putIntSetting( AppSettings.LAUNCHES_SINCE_RATE, launchesSinceRate, true );
      settings.putIntSetting( AppSettings.DAYS_ACTIVE, daysActive, true );

      Bundle bundle = new Bundle();
      bundle.putLong( "timesStarted", timesStarted );
      if ( difference > 0 )
      {
         // formatElapsedTime renders seconds as MM:SS or H:MM:SS. For example, 3665 seconds
         // becomes "1:01:05".
         String time_since_start = DateUtils.formatElapsedTime( difference );

         if (  time_since_start.length() < 35 )
         {
            bundle.putString( "timeSinceLastStarted", time_since_start );
         }
      }

      FitBrowserApplication.logEvent( context, "app_open", bundle );
   }

   public void openPlayStore( Context context )
   {
      // Opens the app's store listing with a generic view intent.
      context.startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.example.fitbrowser")));
   }

   public long getTimesStarted()
   {
      // Reads the committed setting rather than the field, so it works even before recordLaunch
      // has run.
      return settings.getLongSetting( AppSettings.STARTS );
   }

   private void showRateDialog( Context context )
   {
      AlertDialog.Builder builder = new AlertDialog.Builder( context, R.style.RateDialog);
      // Not cancelable, so the dialog closes only through one of its three buttons.
      builder.setTitle(R.string.rate_title).setMessage(R.string.rate_text).setCancelable(false).setIcon(R.drawable.fitbrowserlogo);

      builder.setNeutralButton(R.string.later_button, new RateLaterListener( this, context ));
      builder.setNegativeButton(R.string.no_thanks, new RateNoThanksListener( this, context ));
      builder.setPositiveButton(R.string.rate_now, new RateDialogClickListener( this, context ));
      builder.create().show();

   }

}
