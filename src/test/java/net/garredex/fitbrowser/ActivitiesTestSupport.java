package net.garredex.fitbrowser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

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

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Workouts for the activities tests, written into the Fit stand-in as a tracker app would:
 * sessions through the SessionsClient, samples through the HistoryClient.
 */
final class ActivitiesTestSupport {

    static final long MINUTE = 60000L;

    private ActivitiesTestSupport() {
    }

    static Context context() {
        return ShellTestSupport.context();
    }

    static GoogleSignInAccount account() {
        return GoogleSignIn.getLastSignedInAccount(context());
    }

    static DataSource source(DataType type, String stream) {
        return new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW)
                .setAppPackageName("com.example.tracker").setStreamName(stream).build();
    }

    static void insertSession(String id, String name, String activity, long start, long end) {
        Session session = new Session.Builder().setIdentifier(id).setName(name).setActivity(activity)
                .setStartTime(start, TimeUnit.MILLISECONDS).setEndTime(end, TimeUnit.MILLISECONDS).build();
        Task<Void> task = Fitness.getSessionsClient(context(), account())
                .insertSession(new SessionInsertRequest.Builder().setSession(session).build());
        waitFor(task::isComplete);
        assertTrue(task.isSuccessful());
    }

    /** Instant samples (heart rate, speed) at the given times, one float field each. */
    static void insertSamples(DataType type, Field field, long[] times, float[] values) {
        DataSource source = source(type, "samples");
        DataSet.Builder set = DataSet.builder(source);
        for (int i = 0; i < times.length; i++)
            set.add(DataPoint.builder(source).setField(field, values[i]).setTimestamp(times[i], TimeUnit.MILLISECONDS).build());
        write(set.build());
    }

    /** Distance increments, each ending at the given time and starting one millisecond before. */
    static void insertDistances(long[] times, float[] metres) {
        DataSource source = source(DataType.TYPE_DISTANCE_DELTA, "distance");
        DataSet.Builder set = DataSet.builder(source);
        for (int i = 0; i < times.length; i++)
            set.add(DataPoint.builder(source).setField(Field.FIELD_DISTANCE, metres[i])
                    .setTimeInterval(times[i] - 1, times[i], TimeUnit.MILLISECONDS).build());
        write(set.build());
    }

    /** One interval point with an int field. */
    static void insertInterval(DataType type, Field field, int value, long start, long end) {
        DataSource source = source(type, "interval");
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(field, value)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    /** One interval point with a float field. */
    static void insertFloatInterval(DataType type, Field field, float value, long start, long end) {
        DataSource source = source(type, "interval");
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(field, value)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    /** One set of an exercise: name, repetitions and resistance, over start..end. */
    static void insertExercise(String exercise, int reps, float resistance, long start, long end) {
        DataSource source = source(DataType.TYPE_WORKOUT_EXERCISE, "exercise");
        write(DataSet.builder(source).add(DataPoint.builder(source).setField(Field.FIELD_EXERCISE, exercise)
                .setField(Field.FIELD_REPETITIONS, reps).setField(Field.FIELD_RESISTANCE, resistance)
                .setField(Field.FIELD_DURATION, (int) (end - start))
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build()).build());
    }

    private static void write(DataSet set) {
        Task<Void> task = Fitness.getHistoryClient(context(), account()).insertData(set);
        waitFor(task::isComplete);
        assertTrue(task.isSuccessful());
    }

    /**
     * Sets a default time zone (a whole-hour Etc/GMT zone, which ThreeTen knows too) in which it
     * is now hour:xx, and returns the previous one.
     */
    static TimeZone useZoneWithLocalHour(int hour) {
        TimeZone saved = TimeZone.getDefault();
        int utcHour = (int) ((System.currentTimeMillis() / (60 * MINUTE)) % 24);
        int offset = Math.floorMod(hour - utcHour, 24);
        if (offset > 14)
            offset -= 24;
        TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : offset > 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + -offset));
        return saved;
    }

    /**
     * ViewModelProviders.of keeps the first Application it saw in a static factory, which outlives
     * a Robolectric test; clearing it lets each test's view models read that test's Fit store.
     */
    static void forgetViewModelFactory() {
        try {
            java.lang.reflect.Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the AsyncTasks queued so far (all run on one serial executor) have finished, so
     * that a test's loads do not delay the next test's.
     */
    static void drainBackgroundTasks() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background loads post their results there. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
