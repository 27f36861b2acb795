package net.garredex.fitbrowser;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the device state a test starts from (a returning user signed in through
 * the sign-in stand-in), a clock fixed to a local hour, waits for the app's background work, and
 * Fit data written into the Fit stand-in through its clients, as a tracker app or a watch would.
 */
public final class TestSupport {

    public static final long MINUTE = 60_000L;
    public static final long HOUR = 60 * MINUTE;

    /** The app that writes the test data, unless a test names another. */
    public static final String TRACKER = "com.example.tracker";

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static GoogleSignInAccount account() {
        return GoogleSignIn.getLastSignedInAccount(context());
    }

    /**
     * A returning user: started before, activity permission granted, signed in with the scopes
     * FitBrowser asks for (the three fixed ones and those of its FitnessOptions).
     */
    public static AppSettings returningUser() {
        AppSettings settings = new AppSettings(context());
        settings.putLongSetting(AppSettings.STARTS, 1, true);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        FitnessOptions.Builder builder = FitnessOptions.builder();
        builder.accessSleepSessions(0);
        builder.accessActivitySessions(0);
        DataType[] read = {DataType.TYPE_SLEEP_SEGMENT, DataType.TYPE_HEART_RATE_BPM, DataType.TYPE_WEIGHT, DataType.TYPE_HEIGHT,
                DataType.TYPE_BODY_FAT_PERCENTAGE, DataType.TYPE_HEART_POINTS, DataType.TYPE_MOVE_MINUTES, DataType.TYPE_DISTANCE_DELTA,
                DataType.TYPE_LOCATION_SAMPLE, DataType.TYPE_CALORIES_EXPENDED, DataType.TYPE_SPEED, DataType.TYPE_ACTIVITY_SEGMENT};
        for (DataType type : read)
            builder.addDataType(type, 0);
        builder.addDataType(DataType.TYPE_WEIGHT, 1);
        builder.addDataType(DataType.TYPE_HEIGHT, 1);
        builder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 1);
        List<Scope> scopes = new ArrayList<>(builder.build().getImpliedScopes());
        scopes.add(new Scope("https://www.googleapis.com/auth/fitness.activity.read"));
        scopes.add(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        scopes.add(new Scope("https://www.googleapis.com/auth/fitness.location.read"));
        StandInSignInActivity.signIn(context(), "user@example.com", scopes.toArray(new Scope[0]));
        return settings;
    }

    // ---- the clock and the app's background work

    /**
     * A rule that runs each test in a whole-hour Etc/GMT zone (no daylight saving; ThreeTen knows
     * it too) in which it is now hour:xx, so that "today" and "this week" do not depend on when
     * the suite runs. Afterwards it waits for the AsyncTasks the test queued, so that they do not
     * reach the next test, and restores the zone.
     */
    public static TestRule localHour(int hour) {
        return new ExternalResource() {
            private TimeZone saved;

            @Override
            protected void before() {
                saved = TimeZone.getDefault();
                int utcHour = (int) ((System.currentTimeMillis() / HOUR) % 24);
                int offset = Math.floorMod(hour - utcHour, 24);
                if (offset > 14)
                    offset -= 24;
                TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : offset > 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + -offset));
            }

            @Override
            protected void after() {
                CountDownLatch done = new CountDownLatch(1);
                AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
                waitFor(() -> done.getCount() == 0);
                TimeZone.setDefault(saved);
            }
        };
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background loads post their results there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000L;
        while (!condition.getAsBoolean()) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs work on its own thread, as the app's loads do (Fit tasks may not be awaited on the main thread). */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        return task.get(60, TimeUnit.SECONDS);
    }

    // ---- times

    /** Midnight of the day dayOffset days from today. */
    public static Calendar midnight(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** hour:minute on the day dayOffset days after the given day. */
    public static long at(Calendar day, int dayOffset, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** hour:minute on the day dayOffset days from today. */
    public static long at(int dayOffset, int hour, int minute) {
        return at(Calendar.getInstance(), dayOffset, hour, minute);
    }

    // ---- Fit data

    public static DataSource source(DataType type, String app) {
        return new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW)
                .setAppPackageName(app).setStreamName("test").build();
    }

    /** One interval point with an int field (steps, minutes, a sleep stage). */
    public static void insert(DataType type, Field field, int value, long start, long end) {
        DataSource source = source(type, TRACKER);
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(field, value)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    /** One interval point with a float field (metres, kcal, heart points). */
    public static void insert(DataType type, Field field, float value, long start, long end) {
        DataSource source = source(type, TRACKER);
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(field, value)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    /** One instant sample of a float field (a weight, a body fat reading), written by app. */
    public static void insertSample(String app, DataType type, Field field, float value, long time) {
        DataSource source = source(type, app);
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(field, value)
                .setTimestamp(time, TimeUnit.MILLISECONDS).build()).build());
    }

    /** Instant samples of a float field (heart rate, speed) at the given times. */
    public static void insertSamples(DataType type, Field field, long[] times, float[] values) {
        DataSource source = source(type, TRACKER);
        DataSet.Builder set = DataSet.builder(source);
        for (int i = 0; i < times.length; i++)
            set.add(DataPoint.builder(source).setField(field, values[i]).setTimestamp(times[i], TimeUnit.MILLISECONDS).build());
        write(set.build());
    }

    /** Heart rate of one bpm value a minute into every five minutes from start to end. */
    public static void insertHeartRate(long start, long end, float bpm) {
        int count = (int) ((end - start + 5 * MINUTE - 1) / (5 * MINUTE));
        long[] times = new long[count];
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            times[i] = start + i * 5 * MINUTE + MINUTE;
            values[i] = bpm;
        }
        insertSamples(DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM, times, values);
    }

    /** An activity segment, as trackers record the activity of each stretch of time. */
    public static void insertSegment(String activity, long start, long end) {
        DataSource source = source(DataType.TYPE_ACTIVITY_SEGMENT, TRACKER);
        write(DataSet.builder(source).add(DataPoint.builder(source).setActivityField(Field.FIELD_ACTIVITY, activity)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    public static void insertSession(String id, String name, String activity, long start, long end) {
        Session session = new Session.Builder().setIdentifier(id).setName(name).setActivity(activity)
                .setStartTime(start, TimeUnit.MILLISECONDS).setEndTime(end, TimeUnit.MILLISECONDS).build();
        complete(Fitness.getSessionsClient(context(), account())
                .insertSession(new SessionInsertRequest.Builder().setSession(session).build()));
    }

    /** A workout as a tracker records it: the activity segment and the session around it. */
    public static void insertWorkout(String activity, long start, long end) {
        insertSegment(activity, start, end);
        insertSession(activity + start, activity, activity, start, end);
    }

    /**
     * A sleep session with its stage segments: each segment is {stage, start minute, end minute}
     * from the session start (stages: 1 awake, 2 sleep, 4 light, 5 deep, 6 REM).
     */
    public static void insertSleep(String id, long start, long end, int[][] segments) {
        insertSession(id, "Night", "sleep", start, end);
        DataSource source = source(DataType.TYPE_SLEEP_SEGMENT, TRACKER);
        DataSet.Builder set = DataSet.builder(source);
        for (int[] s : segments)
            set.add(DataPoint.builder(source).setField(Field.FIELD_SLEEP_SEGMENT_TYPE, s[0])
                    .setTimeInterval(start + s[1] * MINUTE, start + s[2] * MINUTE, TimeUnit.MILLISECONDS).build());
        write(set.build());
    }

    private static void write(DataSet set) {
        complete(Fitness.getHistoryClient(context(), account()).insertData(set));
    }

    private static void complete(Task<Void> task) {
        waitFor(task::isComplete);
        assertTrue(task.isSuccessful());
    }
}
