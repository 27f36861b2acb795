/*
 * Runs widget refreshes as queued background work. Each job reloads all saved goals, flags them
 * for a progress update, fetches progress with a silent sign-in, saves them and redraws every
 * single-goal and multi-goal widget. It records which widget kinds exist, bumps an update counter
 * and re-arms an alarm aimed at the widget receiver about ten minutes ahead. cancelAlarm builds
 * the same PendingIntent as scheduleAlarm, so it can stop that alarm.
 */
package net.garredex.fitbrowser.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Calendar;

import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.FitBrowser;
import net.garredex.fitbrowser.FitDataHelper;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.goals.Goals;

public class FitBrowserWidgetService extends JobIntentService {

    public static void enqueueUpdate(Context context, Intent i){
        // Every request uses job id 8321, so all updates share one work queue for this service.
        JobIntentService.enqueueWork(context, FitBrowserWidgetService.class, 8321, i);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ArrayList<Goals> goals = GoalsViewModel.readGoals(this);
        // With no goals the job ends before scheduleAlarm, so this run does not re-arm the alarm.
        if (goals.size()==0)
            return;

        AppSettings settings = new AppSettings(this);
        for (Goals g : goals){
            g.setNeedProgressUpdate(true);
        }
        GoogleSignInAccount account = FitBrowser.signInSilently(this);
        FitDataHelper.updateGoalProgress(goals,7, settings, Calendar.getInstance(), account, this, new FitDataHelper.ErrorState());
        GoalsViewModel.saveGoals( goals, this, false);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int [] widgetIds = appWidgetManager.getAppWidgetIds( new ComponentName(this, FitBrowserWidget.class));
        if (widgetIds !=null && widgetIds.length>0){
            FitBrowserWidget.updateWidgets(appWidgetManager, widgetIds,this,goals,settings);
            // The flags are written on every run, so each turns false again once its widget kind
            // is gone.
            FitBrowserWidgetConfigureActivity.setSingleWidgetUser(this, true);
        } else {
            FitBrowserWidgetConfigureActivity.setSingleWidgetUser(this, false);
        }
        widgetIds = appWidgetManager.getAppWidgetIds( new ComponentName(this, FitBrowserWidgetMultiple.class));
        if (widgetIds !=null && widgetIds.length >0){
            FitBrowserWidgetMultiple.updateWidgets(appWidgetManager, widgetIds,this, goals, settings);
            FitBrowserWidgetMultConfigActivity.saveMultiWidgetUserFlag(this,true);
        } else {
            FitBrowserWidgetMultConfigActivity.saveMultiWidgetUserFlag(this, false);
        }
        FitBrowserWidgetConfigureActivity.incrementUpdateCount(this);
        // Scheduling at the end of each job chains the next alarm, so alarms keep coming while
        // jobs finish.
        scheduleAlarm(this);
    }

    public static void startUpdate(Context context){
        Intent update = new Intent(context, FitBrowserWidgetService.class);
        enqueueUpdate(context, update);
    }

    public static void scheduleAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, FitBrowserWidgetReceiver.class);
        // Request code 1234 with the same intent and flags as in cancelAlarm yields the same
        // PendingIntent, so rescheduling replaces the pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1234, alarmIntent, 0 );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 1000 * 60 * 10 is 600,000 ms, ten minutes on the elapsed-time clock, which wakes the
            // device if it sleeps.
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 10, pi);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 10, pi);
        }
    }

    // Cancels the refresh alarm once no widget of either kind is left
    public static void cancelAlarm(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean noWidgets = true;
        try {
            // Each lookup has its own try, so a failure for one widget kind still lets the other
            // be checked; a failed lookup counts as no widgets.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FitBrowserWidget.class));
            if ( appWidgetIds != null && appWidgetIds.length >0)
                noWidgets = false;
        } catch (Exception e){
        }
        try {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FitBrowserWidgetMultiple.class));
            if ( appWidgetIds != null && appWidgetIds.length >0)
                noWidgets = false;
        } catch (Exception e){
        }
        if (noWidgets) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(context, 1234,
                    new Intent(context, FitBrowserWidgetReceiver.class), 0 );
            am.cancel(pi);
        }
    }

}
