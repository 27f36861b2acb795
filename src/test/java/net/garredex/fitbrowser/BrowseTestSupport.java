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
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data for the browse tests, written into the Fit stand-in through its HistoryClient as a
 * tracker app would, and a wait for the app's background loads.
 */
final class BrowseTestSupport {

    private BrowseTestSupport() {
    }

    static GoogleSignInAccount account() {
        return GoogleSignIn.getLastSignedInAccount(ShellTestSupport.context());
    }

    static DataSource source(DataType type) {
        return new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW)
                .setAppPackageName("com.example.tracker").setStreamName("tracker").build();
    }

    /** One interval point of type with an int field, inserted through insertData. */
    static void insert(DataType type, Field field, int value, long start, long end) {
        DataSource source = source(type);
        DataPoint point = DataPoint.builder(source).setField(field, value)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build();
        write(DataSet.builder(source).add(point).build());
    }

    /** One interval point of type with a float field. */
    static void insert(DataType type, Field field, float value, long start, long end) {
        DataSource source = source(type);
        DataPoint point = DataPoint.builder(source).setField(field, value)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build();
        write(DataSet.builder(source).add(point).build());
    }

    /** One activity segment of the given activity name. */
    static void insertSegment(String activity, long start, long end) {
        DataSource source = source(DataType.TYPE_ACTIVITY_SEGMENT);
        DataPoint point = DataPoint.builder(source).setActivityField(Field.FIELD_ACTIVITY, activity)
                .setTimeInterval(start, end, TimeUnit.MILLISECONDS).build();
        write(DataSet.builder(source).add(point).build());
    }

    private static void write(DataSet set) {
        Context context = ShellTestSupport.context();
        Task<Void> task = Fitness.getHistoryClient(context, account()).insertData(set);
        waitFor(task::isComplete);
        assertTrue(task.isSuccessful());
    }

    /** 10:00 on the day that is dayOffset days after the given day's midnight. */
    static long at(Calendar day, int dayOffset, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Midnight of the first day of the week before the current one, by the app's week start. */
    static Calendar previousWeekStart(int firstDayOfWeek) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(firstDayOfWeek);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        c.add(Calendar.DATE, -7);
        return c;
    }

    /**
     * ViewModelProviders.of keeps the first Application it saw in a static factory, which outlives
     * a Robolectric test; clearing it lets this test's view models read this test's Fit store.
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

    /** Waits for the AsyncTasks queued so far, so that a test's loads do not reach the next test. */
    static void drainBackgroundTasks() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Runs the main looper until the condition holds; background loads post their results there. */
    static void waitFor(BooleanSupplier condition) {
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
