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

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts body data (weight, body fat, heart rate, steps, sleep sessions with stages) into the Fit
 * stand-in the way a scale, a watch or another app would, and waits for the app's background
 * loads.
 */
final class BodyTestSupport {

    static final String OTHER_APP = "com.example.watch";

    private BodyTestSupport() {
    }

    /**
     * AndroidX keeps one AndroidViewModelFactory for the process, made with the first test's
     * Application; each Robolectric test has its own, so the factory is dropped before a test.
     */
    static void forgetViewModelFactory() {
        try {
            java.lang.reflect.Field instance = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Context context() {
        return ShellTestSupport.context();
    }

    static GoogleSignInAccount account() {
        return GoogleSignIn.getLastSignedInAccount(context());
    }

    /** Midnight, days before today. */
    static long dayStart(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static DataSource source(DataType type, String app) {
        return new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW)
                .setAppPackageName(app).setStreamName("test").build();
    }

    static void insertPoint(DataType type, Field field, float value, long time, String app) {
        DataSource source = source(type, app);
        DataPoint point = DataPoint.builder(source).setField(field, value).setTimestamp(time, TimeUnit.MILLISECONDS).build();
        Fitness.getHistoryClient(context(), account()).insertData(DataSet.builder(source).add(point).build());
    }

    /** Heart rate every five minutes from start to end, one bpm value. */
    static void insertHeartRate(long start, long end, float bpm) {
        DataSource source = source(DataType.TYPE_HEART_RATE_BPM, OTHER_APP);
        DataSet.Builder set = DataSet.builder(source);
        for (long t = start; t < end; t += 5 * 60_000L)
            set.add(DataPoint.builder(source).setField(Field.FIELD_BPM, bpm).setTimestamp(t + 60_000L, TimeUnit.MILLISECONDS).build());
        Fitness.getHistoryClient(context(), account()).insertData(set.build());
    }

    /** Steps in every five minutes from start to end. */
    static void insertSteps(long start, long end, int stepsPerFiveMinutes) {
        DataSource source = source(DataType.TYPE_STEP_COUNT_DELTA, OTHER_APP);
        DataSet.Builder set = DataSet.builder(source);
        for (long t = start; t < end; t += 5 * 60_000L)
            set.add(DataPoint.builder(source).setField(Field.FIELD_STEPS, stepsPerFiveMinutes)
                    .setTimeInterval(t, t + 5 * 60_000L, TimeUnit.MILLISECONDS).build());
        Fitness.getHistoryClient(context(), account()).insertData(set.build());
    }

    /**
     * A sleep session with its stage segments: each segment is {stage, start minute, end minute}
     * from the session start (stages: 1 awake, 2 sleep, 4 light, 5 deep, 6 REM).
     */
    static void insertSleep(String id, long start, long end, int[][] segments) {
        Fitness.getSessionsClient(context(), account()).insertSession(new SessionInsertRequest.Builder()
                .setSession(new Session.Builder().setIdentifier(id).setName("Night").setActivity("sleep")
                        .setStartTime(start, TimeUnit.MILLISECONDS).setEndTime(end, TimeUnit.MILLISECONDS).build())
                .build());
        DataSource source = source(DataType.TYPE_SLEEP_SEGMENT, OTHER_APP);
        DataSet.Builder set = DataSet.builder(source);
        for (int[] s : segments)
            set.add(DataPoint.builder(source).setField(Field.FIELD_SLEEP_SEGMENT_TYPE, s[0])
                    .setTimeInterval(start + s[1] * 60_000L, start + s[2] * 60_000L, TimeUnit.MILLISECONDS).build());
        Fitness.getHistoryClient(context(), account()).insertData(set.build());
    }

    /** Runs the main looper (the app's background loads finish on their own threads) until done. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs work on a background thread, as the app's own loads do (Tasks.await refuses the main thread). */
    static <T> T inBackground(java.util.concurrent.Callable<T> work) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
        Thread thread = new Thread(task);
        thread.start();
        thread.join(60_000L);
        return task.get();
    }
}
