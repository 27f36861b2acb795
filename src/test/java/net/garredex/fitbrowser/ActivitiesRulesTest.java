package net.garredex.fitbrowser;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static net.garredex.fitbrowser.TestSupport.idle;
import static net.garredex.fitbrowser.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The workout rules of WorkoutStats (heart rate zones, splits, pauses) and the paging rules of the
 * activities calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivitiesRulesTest {

    private static final long START = 1_700_000_000_000L;

    @Rule
    public final TestRule clock = TestSupport.localHour(22);

    @Before
    public void setUp() {
        // Metric units: splits per km.
        AppSettings.setIntSetting("1", 0, TestSupport.context());
    }

    /** A workout of the given length in seconds, starting at START. */
    private static WorkoutStats workout(long seconds) {
        WorkoutStats stats = new WorkoutStats(TestSupport.context());
        stats.setSession(new Session.Builder().setIdentifier("w").setName("w").setActivity("running")
                .setStartTime(START, TimeUnit.MILLISECONDS).setEndTime(START + seconds * 1000, TimeUnit.MILLISECONDS).build());
        return stats;
    }

    /** Heart rate samples at the given seconds after START. */
    private static DataSet heartRate(int[] seconds, float[] bpm) {
        DataSource source = TestSupport.source(DataType.TYPE_HEART_RATE_BPM, TestSupport.TRACKER);
        DataSet.Builder set = DataSet.builder(source);
        for (int i = 0; i < seconds.length; i++)
            set.add(DataPoint.builder(source).setField(Field.FIELD_BPM, bpm[i])
                    .setTimestamp(START + seconds[i] * 1000L, TimeUnit.MILLISECONDS).build());
        return set.build();
    }

    /** Distance increments in metres, each ending at the given seconds after START. */
    private static DataSet distance(int[] seconds, float[] metres) {
        DataSource source = TestSupport.source(DataType.TYPE_DISTANCE_DELTA, TestSupport.TRACKER);
        DataSet.Builder set = DataSet.builder(source);
        for (int i = 0; i < seconds.length; i++)
            set.add(DataPoint.builder(source).setField(Field.FIELD_DISTANCE, metres[i])
                    .setTimeInterval(START + seconds[i] * 1000L - 1, START + seconds[i] * 1000L, TimeUnit.MILLISECONDS).build());
        return set.build();
    }

    private static float zoneSeconds(WorkoutStats stats, int zone) {
        IBarDataSet set = stats.zoneDataSets.get(zone);
        return set.getEntryForIndex(0).getY();
    }

    // Zones: a sample at or above a zone start is in that zone; the time since the previous
    // sample goes to the previous sample's zone, and the time before the first sample to zone 0.
    @Test
    public void zoneRule_timeGoesToThePreviousSamplesZone() {
        int[] starts = {0, 100, 120, 140, 160, 180};
        for (int i = 0; i < 6; i++)
            AppSettings.setIntSetting(String.valueOf(37 + i), starts[i], TestSupport.context());
        WorkoutStats stats = workout(200);
        int[] seconds = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120};
        float[] bpm = {90, 110, 110, 130, 130, 130, 150, 170, 190, 190, 190, 100};
        stats.buildHeartRateSeries(heartRate(seconds, bpm), null, false);

        assertEquals(6, stats.zoneDataSets.size());
        float[] expected = {20, 20, 30, 10, 10, 30};
        String[] names = {"Rest", "Warm up", "Easy", "Aerobic", "Threshold", "Maximum"};
        for (int zone = 0; zone < 6; zone++) {
            assertEquals(names[zone], stats.zoneDataSets.get(zone).getLabel());
            assertEquals(names[zone], expected[zone], zoneSeconds(stats, zone), 0f);
        }
        assertEquals(12, stats.heartRateDataSet.getEntryCount());
        assertEquals(1690f / 12, stats.averageHeartRate, 0.001f);

        // Ten samples or fewer give a heart rate chart but no zones.
        WorkoutStats few = workout(200);
        few.buildHeartRateSeries(heartRate(Arrays.copyOf(seconds, 10), Arrays.copyOf(bpm, 10)), null, false);
        assertEquals(10, few.heartRateDataSet.getEntryCount());
        assertNull(few.zoneDataSets);
    }

    // Splits: each whole unit crossed between two samples gets an interpolated split time; a
    // last partial unit is scaled up to a whole unit.
    @Test
    public void splitRule_interpolatedSplitsAndScaledLastSplit() {
        WorkoutStats stats = workout(800);
        stats.buildDistanceSeries(distance(new int[]{100, 200, 300, 320, 400, 500, 600, 700},
                new float[]{300, 300, 350, 80, 370, 400, 400, 300}), null, false, false);
        // 950 m at 300 s to 1030 m at 320 s crosses 1 km at 312 s; 1800 m at 500 s to 2200 m at
        // 600 s crosses 2 km at 550 s; the last 500 m took 150 s, so 300 s per km.
        assertEquals(Arrays.asList(312L, 238L, 300L), stats.splitTimes);
        assertEquals(700, stats.elapsedTime);
        assertEquals(2.5f, stats.getDistance(), 0.0001f);
        assertEquals(2500f / 700f * 3.6f, stats.getAverageSpeed(), 0.001f);
        assertEquals(280, stats.getPace());
        assertEquals(8, stats.distanceDataSet.getEntryCount());

        // A sample that crosses two units at once records no split, so no splits are kept.
        WorkoutStats jump = workout(800);
        jump.buildDistanceSeries(distance(new int[]{100, 200, 300, 400}, new float[]{300, 1800, 200, 200}), null, false, false);
        assertNull(jump.splitTimes);
        assertEquals(2.5f, jump.getDistance(), 0.0001f);
    }

    // Pauses: a stop (under 0.056 m/s) lasting more than 120 s until the next moving sample is
    // left out of the average speed and of the split it falls in; a shorter stop is kept.
    @Test
    public void pauseRule_longStopsLeaveSpeedAndSplits() {
        WorkoutStats paused = workout(600);
        paused.buildDistanceSeries(distance(new int[]{60, 120, 180, 240, 300, 360, 420, 480, 540},
                new float[]{200, 200, 200, 1, 1, 1, 200, 200, 197}), null, false, false);
        // Stopped from 180 s to 360 s: 180 s of pause. 1 km is crossed at 479 s, so its split is
        // 479 - 180 = 299 s; the last 200 m took 61 s, so 305 s per km.
        assertEquals(Arrays.asList(299L, 305L), paused.splitTimes);
        assertEquals(1200f / (540 - 180) * 3.6f, paused.getAverageSpeed(), 0.001f);

        WorkoutStats shortStop = workout(600);
        shortStop.buildDistanceSeries(distance(new int[]{60, 120, 180, 240, 300, 360},
                new float[]{200, 200, 200, 1, 200, 200}), null, false, false);
        // Stopped from 180 s, moving again at 300 s: 120 s, not more, so nothing is left out.
        assertEquals(1001f / 360 * 3.6f, shortStop.getAverageSpeed(), 0.001f);
    }

    // Calendar paging: a swipe to the previous month loads that month's workouts; a swipe past
    // the free history limit (the previous month) asks for premium and loads nothing.
    @Test
    public void calendarRule_previousMonthLoadsOlderNeedsPremium() {
        AppSettings settings = TestSupport.returningUser();
        settings.putIntSetting(AppSettings.TAB_TO_START, 6, false);
        settings.putBooleanSetting("36", true, false);
        settings.commitEdits();
        FitBrowser browser = Robolectric.buildActivity(FitBrowser.class).setup().get();
        ActivitiesFragment fragment = (ActivitiesFragment) browser.getSupportFragmentManager()
                .findFragmentByTag(FitBrowser.fragmentTags[6]);
        waitFor(() -> fragment.activities != null && fragment.activityCharts != null);
        RecyclerView list = fragment.getView().findViewById(R.id.activitieslistview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        MyCalendarView calendar = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.calendarView);
        ViewPager pager = calendar.findViewById(com.applandeo.materialcalendarview.R.id.calendarViewPager);
        int page = pager.getCurrentItem();
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);

        pager.setCurrentItem(page - 1, false);
        idle();
        assertEquals(previous.get(Calendar.MONTH), fragment.secondaryDataset.thirdCalendar.get(Calendar.MONTH));
        waitFor(() -> fragment.activityCharts != null);

        pager.setCurrentItem(page - 2, false);
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Premium version required to view older than previous months history."));
        assertEquals(page - 1, pager.getCurrentItem());
        assertEquals(previous.get(Calendar.MONTH), fragment.secondaryDataset.thirdCalendar.get(Calendar.MONTH));
    }

    // The day list: workout rows sit below the calendar row, so a longer list inserts its new rows
    // after the old last row, and a shorter one removes the rows after its new last row.
    @Test
    public void listRule_rowChangesCountTheCalendarRow() {
        ActivityListAdapter adapter = new ActivityListAdapter(new ArrayList<>(Arrays.asList(workout(60), workout(60), workout(60))),
                new ArrayList<>(), null, null, null, TestSupport.context(), 0);
        ArrayList<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changes.add("+" + positionStart + "x" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                changes.add("-" + positionStart + "x" + itemCount);
            }
        });
        adapter.updateActivities(new ArrayList<>(Arrays.asList(workout(60), workout(60), workout(60), workout(60), workout(60))), null);
        adapter.updateActivities(new ArrayList<>(Arrays.asList(workout(60), workout(60))), null);
        assertEquals(Arrays.asList("+4x2", "-3x3"), changes);
    }

    // With scroll-complete set, a page change is reported once the pager stops scrolling, and
    // only for the last page reached.
    @Test
    public void calendarRule_pageChangeWaitsForScrollEnd() {
        MyCalendarView calendar = new MyCalendarView(TestSupport.context());
        int[] forward = {0};
        int[] previous = {0};
        calendar.setOnForwardPageChangeListener(() -> forward[0]++);
        calendar.setOnPreviousPageChangeListener(() -> previous[0]++);
        calendar.setScrollCompleteBeforeNotifyListeners(true);
        CalendarViewPagerListener listener = new CalendarViewPagerListener(calendar);
        int page = com.applandeo.materialcalendarview.utils.CalendarProperties.FIRST_VISIBLE_PAGE;

        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        listener.onPageSelected(page - 1);
        listener.onPageSelected(page - 2);
        assertEquals(0, previous[0]);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(1, previous[0]);
        assertEquals(0, forward[0]);

        calendar.setScrollCompleteBeforeNotifyListeners(false);
        listener.onPageSelected(page - 1);
        assertEquals(1, forward[0]);
    }
}
