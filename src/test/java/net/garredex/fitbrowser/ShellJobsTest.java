/*
 * Robolectric tests that walk FitBrowser's launch and shell through nine user-visible jobs: intro
 * and sign-in routing, tab navigation, the FAB goal menu, the options menu, settings sync to a
 * watch, the rate prompt, premium without billing, wear data import and the detail popup. Each
 * test builds fresh activities through start, which runs the full setup and drains the main looper
 * so that fragments and posted work exist before any assertion. State passes between steps through
 * AppSettings preferences, saved goals and the Wearable data items, so a test stores what an
 * activity should read before it starts that activity.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStandIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.garredex.fitbrowser.dashboard.GoalEntry;
import net.garredex.fitbrowser.dashboard.MultiGoalEntry;
import net.garredex.fitbrowser.goals.Goals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static net.garredex.fitbrowser.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-9: the app's start and shell, driven from FitBrowser's launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShellJobsTest {

    /**
     * Each test runs in an Etc/GMT zone where the local time is 12:xx, so yesterday in job 6 and
     * today's step total in job 9 do not depend on when the suite runs; afterwards the rule waits
     * for queued AsyncTasks so they cannot leak into the next test.
     */
    @Rule
    public final TestRule clock = TestSupport.localHour(12);

    /**
     * Builds FitBrowser with or without a launch intent, takes it through setup, and then idles
     * the main looper once so fragment transactions and work posted during creation have run
     * before the caller inspects it.
     */
    private static FitBrowser start(Intent intent) {
        // A null intent makes Robolectric build its default intent for the activity.
        ActivityController<FitBrowser> controller = intent == null
                ? Robolectric.buildActivity(FitBrowser.class) : Robolectric.buildActivity(FitBrowser.class, intent);
        controller.setup();
        idle();
        return controller.get();
    }

    /**
     * Looks a tab's fragment up by the tag FitBrowser.fragmentTags gives its index; job 9 uses the
     * same tag array inside the popup activity.
     */
    private static Fragment tab(FitBrowser browser, int tab) {
        return browser.getSupportFragmentManager().findFragmentByTag(FitBrowser.fragmentTags[tab]);
    }

    // Job 1: the first start shows the intro; a missing sign-in opens the permission intro, and
    // declining it ends the app; a returning user gets the main screen on the stored tab.
    @Test
    public void job1_startOpensIntroThenMainScreen() {
        // No returningUser call has been made yet, so this start counts as the first one and
        // FitBrowser hands over to the first-time intro.
        FitBrowser first = start(null);
        assertEquals(FirstTimeIntroActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // This second start is no longer the first, but no account is signed in, so the permission
        // intro is requested with REQUEST_FIT_PERMISSION set.
        FitBrowser notSignedIn = start(null);
        Intent permission = shadowOf(notSignedIn).getNextStartedActivity();
        assertEquals(PermissionIntroActivity.class.getName(), permission.getComponent().getClassName());
        assertTrue(permission.getBooleanExtra("REQUEST_FIT_PERMISSION", false));
        // receiveResult delivers RESULT_CANCELED to onActivityResult, as a declined permission
        // screen would, and FitBrowser has to finish in response.
        shadowOf(notSignedIn).receiveResult(permission, Activity.RESULT_CANCELED, null);
        assertTrue(notSignedIn.isFinishing());

        // returningUser grants the activity permission and signs in, so this start opens no other
        // screen and shows the main layout.
        TestSupport.returningUser();
        FitBrowser browser = start(null);
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertEquals("Fit Companion", browser.getSupportActionBar().getTitle());
        assertNotNull(browser.findViewById(R.id.navigation));
        assertTrue(tab(browser, 5) instanceof DashboardFragment);

        // A tab intent from createTabIntent picks the starting tab itself; here it is index 1,
        // which also hosts a DashboardFragment.
        FitBrowser fromWidget = start(FitBrowser.createTabIntent(TestSupport.context(), 1));
        assertTrue(tab(fromWidget, 1) instanceof DashboardFragment);
    }

    // Job 2: the bottom navigation switches between the tabs' fragments.
    @Test
    public void job2_bottomNavigationSwitchesTabs() {
        AppSettings settings = TestSupport.returningUser();
        // The classic layout has tabs 0 to 4 only.
        settings.putBooleanSetting("36", false, false);
        // Starting on tab 0 means every selection in the loop has to overwrite TAB_TO_START for
        // the assertion at the end of each step to pass.
        settings.putIntSetting("TAB_TO_START", 0, true);
        FitBrowser browser = start(null);
        BottomNavigationView navigation = browser.findViewById(R.id.navigation);
        int[] items = {R.id.navigation_browse, R.id.navigation_active_hours, R.id.navigation_sleep, R.id.navigation_hr};
        Class<?>[] fragments = {HistoryFragment.class, MoveReminderFragment.class, SleepFragment.class, HeartRateFragment.class};
        // items, fragments and tabs are parallel arrays; entry i selects items[i] and expects a
        // fragment of class fragments[i] stored under fragment index tabs[i].
        int[] tabs = {0, 2, 3, 4};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            idle();
            assertTrue(fragments[i].isInstance(tab(browser, tabs[i])));
            // Choosing a tab also stores it as TAB_TO_START, so the next start reopens it.
            assertEquals(tabs[i], browser.helper.getIntSettingFromPrefs("TAB_TO_START"));
        }
    }

    // Job 3: the FAB menu opens the goal dialogs; the sleep goal does not count toward the free
    // limit of two goals, and at the limit an option asks for premium instead.
    @Test
    public void job3_fabMenuOpensGoalDialogsUpToFreeLimit() {
        TestSupport.returningUser();
        ArrayList<Goals> goals = new ArrayList<>();
        // One metric goal counts toward the free limit.
        goals.add(new Goals(1, null, new Goals.MetricObjective(2, 10000, 0), null, new ArrayList<>(), new ArrayList<>(), 0, false));
        // The second goal is a sleep goal, built from getSleepActivity with its last flag set to
        // true, so it does not count and one free slot is left.
        goals.add(new Goals(1, null, null, new Goals.DurationObjective(8, TimeUnit.HOURS), Goals.getSleepActivity(), null, 0, true));
        GoalsViewModel.saveGoals(goals, TestSupport.context(), false);
        FitBrowser browser = start(null);
        // Tapping the main FAB expands the menu; the option labels become visible only after this
        // tap.
        browser.findViewById(R.id.fabmain).performClick();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.fab2TextView).getVisibility());
        browser.findViewById(R.id.fab2LL).performClick();
        idle();
        assertNotNull(browser.getSupportFragmentManager().findFragmentByTag(FrequencyGoalDialog.TAG));

        // A second non-sleep goal reaches the limit of two; a new activity is started so that it
        // reads the updated list.
        goals.add(new Goals(2, null, new Goals.MetricObjective(2, 50000, 0), null, new ArrayList<>(), new ArrayList<>(), 0, false));
        GoalsViewModel.saveGoals(goals, TestSupport.context(), false);
        FitBrowser full = start(null);
        full.findViewById(R.id.fabmain).performClick();
        full.findViewById(R.id.fab3LL).performClick();
        idle();
        // At the limit the metric goal dialog is never added, and an alert carrying the free-limit
        // message is shown in its place.
        assertNull(full.getSupportFragmentManager().findFragmentByTag(MetricGoalDialog.TAG));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Max 2 goals allowed in free version."));
    }

    // Job 4: the options menu opens help, the video list, the feedback e-mail and the settings.
    @Test
    public void job4_optionsMenu() {
        TestSupport.returningUser();
        FitBrowser browser = start(null);
        shadowOf(browser).clickMenuItem(R.id.action_help);
        // Help opens the sixth entry of BaseActivity.urls.
        assertEquals(BaseActivity.urls[5], shadowOf(browser).getNextStartedActivity().getData().toString());
        shadowOf(browser).clickMenuItem(R.id.action_youtube);
        assertTrue(shadowOf(browser).getNextStartedActivity().getData().toString().contains("playlist"));
        shadowOf(browser).clickMenuItem(R.id.action_email);
        Uri mail = shadowOf(browser).getNextStartedActivity().getData();
        assertEquals("mailto", mail.getScheme());
        // The mailto URI carries the body percent-encoded, so it is decoded before looking for the
        // device details.
        assertTrue(Uri.decode(mail.toString()).contains("Device Model="));
        shadowOf(browser).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 5: a setting picked in the settings screen is stored, checked against its partner, and
    // sent to a watch that runs the app.
    @Test
    public void job5_settingsAreStoredAndSentToWatch() {
        TestSupport.returningUser();
        // The node is registered with the fitbrowser_wear_support capability; the settings screen
        // sends to nodes found through that capability.
        WearableStandIn.addNode(TestSupport.context(), "watch-1", "Watch", "fitbrowser_wear_support");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();

        activity.findViewById(R.id.distanceUnitLayout).performClick();
        // Row 1 of the distance unit list is stored as 1 under key "1" and shown as Miles.
        pickListItem(1);
        AppSettings settings = new AppSettings(activity);
        assertEquals(1, settings.getIntSettingFromPrefs("1"));
        assertEquals("Miles", ((TextView) activity.findViewById(R.id.distanceUnitValueTextView)).getText().toString());
        // The result intent asks the caller to refresh so that screens reload with the new unit.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refresh_needed", false));

        // The "*" host matches items from any node at that path, and the item found there must
        // already hold the new unit.
        DataItemBuffer items = Wearable.getDataClient(activity).getDataItems(Uri.parse("wear://*/example/fitbrowser/goalwear_data_36")).getResult();
        assertEquals(1, DataMapItem.fromDataItem(items.iterator().next()).getDataMap().getInt("1", -1));

        activity.findViewById(R.id.timeRangeFromLayout).performClick();
        // Row 22 for the from time is not earlier than the stored to time, so a toast refuses it
        // and key "16" keeps its previous value of 9.
        pickListItem(22);
        assertEquals("From time must be earlier than to time", ShadowToast.getTextOfLatestToast());
        assertEquals(9, settings.getIntSettingFromPrefs("16"));
    }

    /**
     * Idles so the list dialog is showing, clicks the row through performItemClick with a view
     * built by the dialog's adapter, which reaches the dialog's item click listener, and then
     * idles again so the dismissal and the store take effect.
     */
    private static void pickListItem(int position) {
        idle();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    // Job 6: after 10 launches on 4 days the rate dialog appears on a tab change; "later" resets
    // the counters.
    @Test
    public void job6_rateDialogAfterTenLaunchesOnFourDays() {
        AppSettings settings = TestSupport.returningUser();
        // A STARTS value of 20 keeps this from being a first start.
        settings.putLongSetting(AppSettings.STARTS, 20, true);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The last start was yesterday, so this start falls on a new day.
        settings.putLongSetting(AppSettings.LAST_START_DATE, yesterday.getTimeInMillis(), true);
        // Both counters sit one below the threshold: this launch takes launchesSinceRate from 9 to
        // 10 and daysActive from 3 to 4.
        settings.putIntSetting(AppSettings.LAUNCHES_SINCE_RATE, 9, true);
        settings.putIntSetting(AppSettings.DAYS_ACTIVE, 3, true);
        FitBrowser browser = start(null);
        ((BottomNavigationView) browser.findViewById(R.id.navigation)).setSelectedItemId(R.id.db_navigation_browse);
        idle();
        androidx.appcompat.app.AlertDialog rate = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The neutral button ("later") sets both counters back to 0.
        rate.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AppSettings stored = new AppSettings(browser);
        assertEquals(0, stored.getIntSettingFromPrefs(AppSettings.LAUNCHES_SINCE_RATE));
        assertEquals(0, stored.getIntSettingFromPrefs(AppSettings.DAYS_ACTIVE));

        // "Rate now" opens the store page and stores -2; "no thanks" stores -1.
        int[][] answers = {{android.content.DialogInterface.BUTTON_POSITIVE, -2}, {android.content.DialogInterface.BUTTON_NEGATIVE, -1}};
        int[] tabs = {R.id.db_navigation_activities, R.id.db_navigation_browse};
        for (int i = 0; i < answers.length; i++) {
            // The counters are set straight on launchState so the next tab change qualifies again
            // without a restart; the tab list alternates so that each selection is a real change.
            browser.launchState.launchesSinceRate = 10;
            browser.launchState.daysActive = 4;
            ((BottomNavigationView) browser.findViewById(R.id.navigation)).setSelectedItemId(tabs[i]);
            idle();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(answers[i][0]).performClick();
            idle();
            stored = new AppSettings(browser);
            // Each answer stores its own code in both counters: -2 after rate now and -1 after no
            // thanks.
            assertEquals(answers[i][1], stored.getIntSettingFromPrefs(AppSettings.LAUNCHES_SINCE_RATE));
            assertEquals(answers[i][1], stored.getIntSettingFromPrefs(AppSettings.DAYS_ACTIVE));
        }
        // The first activity started during the loop came from rate now, at i = 0.
        Intent store = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/details"));
    }

    // Job 7: billing is unavailable here, so the app stays unpaid; a stored unlock older than a
    // day is cleared, and an upgrade request unlocks nothing.
    @Test
    public void job7_premiumStaysLockedWithoutBilling() {
        AppSettings settings = TestSupport.returningUser();
        // A stored unlock, key "8", dated two days back under key "9" (2 × 24 × 60 × 60 × 1000 =
        // 172,800,000 ms ago), is older than a day and is cleared at start.
        settings.putBooleanSetting("8", true, true);
        settings.putLongSetting("9", System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000, true);
        FitBrowser browser = start(null);
        assertFalse(browser.isPremium());
        assertFalse(new AppSettings(browser).getBooleanSetting("8"));
        // Billing is unavailable, so the last response code is nonzero.
        assertTrue(browser.billingManager.getLastResponseCode() != 0);
        // For a user without premium, showPremiumPrompt returns false.
        assertFalse(browser.showPremiumPrompt(null));
        browser.requestPremiumPurchase();
        idle();
        assertFalse(browser.isPremium());
    }

    // Job 8: the first start imports settings from the newest wear data item; a newly seen watch
    // gets the goals.
    @Test
    public void job8_watchLink() {
        // A data item from another phone: its key "11" differs from this device's key, so the app
        // treats the settings as foreign and imports them.
        DataMap map = new DataMap();
        map.putString("11", "other-phone");
        map.putInt("1", 1);
        map.putLong("timestamp", 1000L);
        WearableStandIn.putRemoteDataItem(TestSupport.context(), "watch-1", "/example/fitbrowser/goalwear_data_36", map);
        // The import happens as soon as the item arrives, before any FitBrowser exists.
        assertEquals(1, new AppSettings(TestSupport.context()).getIntSettingFromPrefs("1"));

        // Resets the unit so that the assertion below shows the first start importing the newest
        // item once again.
        AppSettings.setIntSetting("1", 0, TestSupport.context());
        FitBrowser first = start(null);
        assertEquals(1, first.helper.getIntSettingFromPrefs("1"));

        WearableStandIn.addNode(TestSupport.context(), "watch-2", "Watch", "fitbrowser_wear_support");
        // A node seen for the first time is added to the stored node set, and the goals are sent
        // to it.
        assertTrue(TestSupport.context().getSharedPreferences("node_shared_pref_file", 0).getStringSet("node_set_key", null).contains("watch-2"));
        DataItemBuffer items = Wearable.getDataClient(first).getDataItems(Uri.parse("wear://*/example/fitbrowser/goalwear_data_36")).getResult();
        DataItem item = null;
        for (DataItem each : items) {
            // Keeps the item whose host is not watch-1, which is the phone's own item.
            if (!"watch-1".equals(each.getUri().getHost())) {
                item = each;
            }
        }
        assertNotNull(item);

        // The phone's own item, changed as a watch would (its device key), is imported back.
        DataMap changed = DataMapItem.fromDataItem(item).getDataMap();
        // A different device key makes the item look like it came from a watch, so the phone
        // imports it rather than ignoring its own data.
        changed.putString("11", "watch-key");
        changed.putInt("1", 0);
        WearableStandIn.putRemoteDataItem(first, "watch-2", item.getUri().getPath(), changed);
        assertEquals(0, new AppSettings(first).getIntSettingFromPrefs("1"));
    }

    // Job 9: the popup hosts the fragment its index names and closes with the upgrade result.
    @Test
    public void job9_detailPopupHostsFragmentByIndex() {
        TestSupport.returningUser();
        // fragToStart indexes FitBrowser.fragmentTags, fragTitle becomes the action bar title, and
        // index 8 holds the weight editor.
        Intent intent = new Intent(TestSupport.context(), FitCompanionPopupActivity.class)
                .putExtra("fragToStart", 8).putExtra("fragTitle", "Edit weight").putExtra("trans_name", "weight");
        FitCompanionPopupActivity popup = Robolectric.buildActivity(FitCompanionPopupActivity.class, intent).setup().get();
        idle();
        assertEquals("Edit weight", popup.getSupportActionBar().getTitle());
        assertTrue(popup.getSupportFragmentManager().findFragmentByTag(FitBrowser.fragmentTags[8]) instanceof ModifyWeightFragment);

        // The prompt returns false for a user without premium and shows an alert; its positive
        // button closes the popup with result code 26246.
        assertFalse(popup.showPremiumPrompt("Premium"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(26246, shadowOf(popup).getResultCode());

        // The goals card on the dashboard opens index 1: the user's goals with their progress.
        long now = System.currentTimeMillis();
        // 5000 steps in the minute before now; with the clock at noon that minute falls inside
        // today.
        TestSupport.insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 5000, now - TestSupport.MINUTE, now);
        Goals goal = new Goals(1, null, new Goals.MetricObjective(2, 10000, 0), null, new ArrayList<>(), new ArrayList<>(), 0, false);
        GoalsViewModel.saveGoals(new ArrayList<>(Collections.singletonList(goal)), TestSupport.context(), false);
        FitBrowser browser = start(null);
        // Tapping the goals card starts a popup with fragToStart 1 instead of switching tabs.
        shownCard((DashboardFragment) tab(browser, 5), MultiGoalEntry.class).findViewById(R.id.multigoalcardview).performClick();
        Intent goalsIntent = shadowOf(browser).getNextStartedActivity();
        assertEquals(1, goalsIntent.getIntExtra("fragToStart", -1));
        FitCompanionPopupActivity goalsPopup = Robolectric.buildActivity(FitCompanionPopupActivity.class, goalsIntent).setup().get();
        DashboardFragment goals = (DashboardFragment) goalsPopup.getSupportFragmentManager().findFragmentByTag(FitBrowser.fragmentTags[1]);
        // Goals load and their progress is computed off the main thread, so the test polls until
        // both are done and then idles so the adapter binds the cards.
        TestSupport.waitFor(() -> goals.goals != null && !goals.goals.get(0).isNeedProgressUpdate());
        idle();
        View card = shownCard(goals, GoalEntry.class);
        // The goal card shows the 5000 steps inserted above.
        assertEquals("5000", ((TextView) card.findViewById(R.id.firstValueTextView)).getText().toString());
    }

    /** Lays the dashboard's list out and returns the card of its first entry of the given kind. */
    private static View shownCard(DashboardFragment dashboard, Class<?> kind) {
        RecyclerView list = dashboard.rootView.findViewById(R.id.dashboardlistview);
        // A fixed 1080 × 20000 layout gives every entry room, so each gets a bound view holder;
        // off-screen positions would return null from findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // The entries list and the adapter positions line up one to one.
        for (int i = 0; i < dashboard.entries.size(); i++) {
            if (kind.isInstance(dashboard.entries.get(i)))
                return list.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no " + kind.getSimpleName() + " in " + dashboard.entries);
    }
}
