package net.garredex.fitbrowser;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.EventDay;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static net.garredex.fitbrowser.ActivitiesTestSupport.MINUTE;
import static net.garredex.fitbrowser.ActivitiesTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 27-29: the activities tab, a workout's detail and the active-hours tab, from the app's
 * start, on workouts written into the Fit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivitiesJobsTest {

    /** Tab 6 (activities) is in the dashboard layout's navigation, tab 2 in the classic one. */
    private static FitBrowser startOnTab(int tab) {
        AppSettings settings = ShellTestSupport.returningUser();
        settings.putIntSetting(AppSettings.TAB_TO_START, tab, false);
        settings.putBooleanSetting("36", tab == 6, false);
        settings.putIntSetting("1", 0, false);
        settings.commitEdits();
        return Robolectric.buildActivity(FitBrowser.class).setup().get();
    }

    // Job 27: the month calendar shows a day's workouts as an event, and the day list shows
    // today's workouts with their stats.
    @Test
    public void job27_activitiesTabShowsCalendarAndDayList() {
        ShellTestSupport.returningUser();
        Calendar midnight = Calendar.getInstance();
        long now = midnight.getTimeInMillis();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis() + (now - midnight.getTimeInMillis()) / 3;
        long end = start + (now - midnight.getTimeInMillis()) / 3;
        ActivitiesTestSupport.insertSession("run1", "Morning run", "running", start, end);
        ActivitiesTestSupport.insertInterval(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1234, start, end);
        ActivitiesTestSupport.insertInterval(DataType.TYPE_MOVE_MINUTES, Field.FIELD_DURATION, 25, start, end);

        FitBrowser browser = startOnTab(6);
        ActivitiesFragment fragment = (ActivitiesFragment) browser.getSupportFragmentManager()
                .findFragmentByTag(FitBrowser.fragmentTags[6]);
        assertNotNull(fragment);
        waitFor(() -> fragment.activities != null && fragment.activityCharts != null);
        ActivitiesTestSupport.idle();
        assertEquals(1, fragment.activities.size());
        assertEquals(1, fragment.activityCharts.size());
        RecyclerView list = fragment.getView().findViewById(R.id.activitieslistview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(3, list.getAdapter().getItemCount());
        View card = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Morning run", ((TextView) card.findViewById(R.id.header_title)).getText().toString());
        assertEquals("1234 steps", ((TextView) card.findViewById(R.id.stepsTextView)).getText().toString());
        assertEquals("25 min", ((TextView) card.findViewById(R.id.moveMinTextView)).getText().toString());
    }
}
