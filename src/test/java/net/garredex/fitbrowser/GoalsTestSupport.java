package net.garredex.fitbrowser;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.garredex.fitbrowser.goals.Goals;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fit data for the goal tests, written into the Fit stand-in through its clients as a tracker app
 * would, plus the waits for the app's background work.
 */
public final class GoalsTestSupport {

    private GoalsTestSupport() {
    }

    /**
     * ViewModelProvider keeps its AndroidViewModelFactory, with the Application it was made for,
     * in a static field. Robolectric makes a new Application for every test in the same class
     * loader, so the factory is dropped before each test; otherwise view models of a later test
     * would store their goals in the first test's preferences.
     */
    public static void resetViewModelFactory() {
        try {
            java.lang.reflect.Field field = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class
                    .getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Context context() {
        return ShellTestSupport.context();
    }

    public static GoogleSignInAccount account() {
        return GoogleSignIn.getLastSignedInAccount(context());
    }

    static DataSource source(DataType type) {
        return new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW)
                .setAppPackageName("com.example.tracker").setStreamName("tracker").build();
    }

    public static void steps(int steps, long start, long end) {
        DataSource source = source(DataType.TYPE_STEP_COUNT_DELTA);
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(Field.FIELD_STEPS, steps)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    public static void weight(float kg, long time) {
        DataSource source = source(DataType.TYPE_WEIGHT);
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(Field.FIELD_WEIGHT, kg)
                .setTimestamp(time, TimeUnit.MILLISECONDS).build()).build());
    }

    /** An activity segment and the session around it, as a tracker records a workout. */
    public static void workout(String activity, long start, long end) {
        segment(activity, start, end);
        session(activity, start, end);
    }

    public static void segment(String activity, long start, long end) {
        DataSource source = source(DataType.TYPE_ACTIVITY_SEGMENT);
        write(DataSet.builder(source).add(DataPoint.builder(source).setActivityField(Field.FIELD_ACTIVITY, activity)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    /** A sleep stage point (1 awake, 2 sleep, 4 light, 5 deep, 6 REM), as sleep trackers write them. */
    public static void sleepStage(int stage, long start, long end) {
        DataSource source = source(DataType.TYPE_SLEEP_SEGMENT);
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(Field.FIELD_SLEEP_SEGMENT_TYPE, stage)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    public static void session(String activity, long start, long end) {
        Session session = new Session.Builder().setIdentifier(activity + start).setName(activity).setActivity(activity)
                .setStartTime(start, TimeUnit.MILLISECONDS).setEndTime(end, TimeUnit.MILLISECONDS).build();
        Task<Void> task = Fitness.getSessionsClient(context(), account())
                .insertSession(new SessionInsertRequest.Builder().setSession(session).build());
        assertTrue(task.isSuccessful());
    }

    private static void write(DataSet set) {
        Task<Void> task = Fitness.getHistoryClient(context(), account()).insertData(set);
        assertTrue(task.isSuccessful());
    }

    /** hour:minute on the day dayOffset days from today. */
    public static long at(int dayOffset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Runs Goals.updateProgress as the app's goal update does (FitDataHelper.updateGoalProgress),
     * off the main thread, because the Fit reads wait on their tasks.
     */
    public static void updateProgress(Goals goal, Calendar now, int periods) {
        AppSettings settings = new AppSettings(context());
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                goal.setNeedProgressUpdate(true);
                java.util.ArrayList<Goals> list = new java.util.ArrayList<>();
                list.add(goal);
                FitDataHelper.updateGoalProgress(list, periods, settings, now, account(), context(),
                        new FitDataHelper.ErrorState());
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        try {
            thread.join(60000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Runs the main looper until the condition holds; background loads post their results there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
