/*
 * Hosts the app's main screen. onCreate reads the launch count and stored settings, restores the
 * premium flag, wires the floating action button menu and bottom navigation, then picks the
 * starting tab from the launch intent, the saved state or the preferences, and builds Google
 * sign-in options from a fixed list of Fitness scopes. selectTab swaps one fragment into the frame
 * container under a tag from fragmentTags, and refreshCurrentFragment later looks those tags up to
 * reload whichever tab is attached. onStart chooses between intro screens, the permission screen
 * and a data refresh using the signedIn and activityPermissionGranted flags, which sign-in
 * results, permission results and setupGoogleFit update. Premium state lives in premiumUnlocked,
 * is persisted through settings and is pushed to GoalsViewModel's auto-refresh.
 */
package net.garredex.fitbrowser;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;

import java.util.ArrayList;
import java.util.List;

import net.garredex.fitbrowser.FitDataHelper.ErrorState;
import net.garredex.fitbrowser.goals.Goals;

/**
 * Registers itself as the BillingManager listener, so purchase lists reach onPurchasesFetched and
 * readiness reaches onBillingReady.
 */
public class FitBrowser extends BaseActivity implements BillingManager.BillingListener {

    /**
     * Sets activityPermissionGranted from the runtime check. Below Android Q (API 29) a denied
     * result still counts as granted, because ACTIVITY_RECOGNITION only became a runtime
     * permission there; on Q and later a denial leaves the flag false so onStart routes to the
     * permission screen.
     */
    private void checkActivityRecognition() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED)

        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activityPermissionGranted = false;
            } else {
                activityPermissionGranted = true;
            }
        } else {
            activityPermissionGranted = true;
        }

    }

    /**
     * Returns 0 for a null list, otherwise the number of goals whose isSleepGoal() is false; for
     * example, two step goals and one sleep goal give 2.
     */
    public static int countNonSleepGoals(ArrayList<Goals> goals)
    {
        int count = 0;

        if (goals == null)
            return 0;

        for(Goals goal : goals)
        {
            if (!goal.isSleepGoal())
                count++;
        }

        return count;
    }

    /**
     * Created lazily in onCreate from settings; its start count is read before recordLaunch is
     * called for this launch.
     */
    AppLaunchTracker launchState;
    /**
     * True only when no earlier start had been recorded; it triggers the wear data sync and the
     * intro, and its negation is passed to updateAutoRefresh after purchases load.
     */
    private boolean firstLaunch = false;

    /**
     * Checked first by selectTab for tabs 0 and 1 before falling back to a tag lookup, despite the
     * type names differing from the field names.
     */
    HistoryFragment browseFragment = null;
    DashboardFragment historyFragment = null;
    GoalsViewModel goalsViewModel = null;

    /**
     * A fragment in the frame container can implement this so openHelp opens its own help page
     * instead of the default one.
     */
    public interface HelpProvider {
        String getHelpUrl();
    }

    /**
     * useDashboardLayout is read before super.onCreate so it is already set if the base class asks
     * getLayoutId() during its own onCreate; the rest depends on the views that call inflates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        useDashboardLayout = getSettings().getBooleanSetting("36");

        super.onCreate(savedInstanceState);

        setupTransitions();
        FitBrowserApplication.logDeviceInfo(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Fit Companion");

        if (launchState == null)
            launchState = new AppLaunchTracker(settings);

        long times = launchState.getTimesStarted();

        // firstLaunch is true only when the tracker reports zero earlier starts, and showIntro
        // copies it so onStart can launch the intro once.
        firstLaunch = times == 0;

        showIntro = firstLaunch;

        // Recorded after reading the count, so this launch does not stop firstLaunch from being
        // true.
        launchState.recordLaunch(this);

        // The activity is passed as both the context and the BillingListener.
        billingManager = new BillingManager(this, this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);

        goalsViewModel = ViewModelProviders.of(this).get(GoalsViewModel.class);

        goalsViewModel.initializeDefault(settings);

        // restore premium status
        restorePremiumState();

        // Premium state is restored first so the view model gets the stored unlock rather than the
        // field's false default.
        goalsViewModel.updateAutoRefresh(premiumUnlocked, false, false);


        LiveData<ArrayList<Goals>> goals = goalsViewModel.getGoals();
        // getValue() is null when the LiveData has no value yet; then goalCount stays 0 and the
        // user property is not set here.
        ArrayList<Goals> currentGoals = goals.getValue();

        if (currentGoals != null) {
            // Count goals
            goalCount = countNonSleepGoals(currentGoals);

            // Reports whether at least one non-sleep goal exists, as the string "true" or "false".
            FitBrowserApplication.setUserProperty(this, "goal_user", String.valueOf(goalCount > 0));

        }


        // Views must be bound before any selectTab call, because selectTab calls hideAllFabs,
        // resetFabMenu or showTimelapseFab, which all use the fab fields.
        bindViews();

        goals.observe(this, new BrowserGoalsObserver(this));

        // Wear data is fetched only on the first launch.
        if (firstLaunch)
            syncWearData();

        // Load target tab if provided
        Intent currentIntent = getIntent();

        if (currentIntent != null) {

            // An explicit tab from createTabIntent wins. Tab 1 is mapped through tabNavIds and tab
            // 5 through dashboardNavIds whatever the layout; any other value, including the -1
            // default, falls back to the stored tab.
            int newTab = currentIntent.getIntExtra("TAB_TO_START", -1);

            if (newTab == 1) {
                selectTab(1);
                navigation.setSelectedItemId(tabNavIds[1]);

            } else if (newTab == 5) {
                selectTab(5);
                navigation.setSelectedItemId(dashboardNavIds[5]);
            } else {

                // Saved instance state overrides the stored preference, so a recreated activity
                // returns to the tab it showed; getInt returning -1 means the key was absent.
                int tabToStart = settings.getIntSettingFromPrefs("TAB_TO_START");

                if (savedInstanceState != null && savedInstanceState.getInt("TAB_TO_START", -1) != -1) {
                    tabToStart = savedInstanceState.getInt("TAB_TO_START");
                }

                selectTab(tabToStart);

                if (useDashboardLayout)
                    navigation.setSelectedItemId(dashboardNavIds[tabToStart]);
                else
                    navigation.setSelectedItemId(tabNavIds[tabToStart]);
            }
        } else {

            // Same fallback as the branch above, for an activity started without an intent.
            int tabToStart = settings.getIntSettingFromPrefs("TAB_TO_START");

            if (savedInstanceState != null && savedInstanceState.getInt("TAB_TO_START", -1) != -1) {
                tabToStart = savedInstanceState.getInt("TAB_TO_START");
            }

            selectTab(tabToStart);
            if (useDashboardLayout)
                navigation.setSelectedItemId(dashboardNavIds[tabToStart]);
            else
                navigation.setSelectedItemId(tabNavIds[tabToStart]);
        }

        // Attached after the setSelectedItemId calls, so those selections do not reach navListener
        // and call selectTab a second time.
        navigation.setOnNavigationItemSelectedListener(navListener);

        // Both checks only set flags here: started is still false, so setupGoogleFit does not
        // refresh, and onStart reads the flags to decide between refreshing and
        // PermissionIntroActivity.
        checkActivityRecognition();

        setupGoogleFit();

    }

    /**
     * Builds the scope array for Google Sign-In: three fixed Fitness scopes, followed by every
     * scope the FitnessOptions imply when AppSettings.isPreferenceEnabled is true. It stores the
     * client for startSignIn and sets signedIn from whether the cached account already holds all
     * of those scopes.
     */
    private void setupGoogleFit() {

        boolean isFullFeaturePackage = AppSettings.isPreferenceEnabled(this);

        Scope scope1 = new Scope("https://www.googleapis.com/auth/fitness.activity.read");
        Scope scope2 = new Scope("https://www.googleapis.com/auth/fitness.body.write");
        Scope scope3 = new Scope("https://www.googleapis.com/auth/fitness.location.read");

        // An access argument of 0 requests read access and 1 write access, so weight, height and
        // body fat are requested for both reading and writing.
        FitnessOptions.Builder builder = FitnessOptions.builder();

        builder.accessSleepSessions(0);
        builder.accessActivitySessions(0);
        builder.addDataType(DataType.TYPE_SLEEP_SEGMENT, 0);
        builder.addDataType(DataType.TYPE_HEART_RATE_BPM, 0);
        builder.addDataType(DataType.TYPE_WEIGHT, 0);
        builder.addDataType(DataType.TYPE_WEIGHT, 1);
        builder.addDataType(DataType.TYPE_HEIGHT, 0);
        builder.addDataType(DataType.TYPE_HEIGHT, 1);
        builder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 0);
        builder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 1);
        builder.addDataType(DataType.TYPE_HEART_POINTS, 0);
        builder.addDataType(DataType.TYPE_MOVE_MINUTES, 0);
        builder.addDataType(DataType.TYPE_DISTANCE_DELTA, 0);
        builder.addDataType(DataType.TYPE_LOCATION_SAMPLE, 0);
        builder.addDataType(DataType.TYPE_CALORIES_EXPENDED, 0);
        builder.addDataType(DataType.TYPE_SPEED, 0);
        builder.addDataType(DataType.TYPE_HEART_RATE_BPM, 0);
        builder.addDataType(DataType.TYPE_ACTIVITY_SEGMENT, 0);

        List<Scope> scopes = builder.build().getImpliedScopes();

        // The three base scopes come first; the builder's scopes are only added when enabled
        int len = (isFullFeaturePackage ? scopes.size() : 0) + 3;
        // Example: with 12 implied scopes and the preference enabled, len is 15 and slots 3 to 14
        // hold them; with it disabled, len is 3 and the loop below runs zero times.
        Scope[] scopes2 = new Scope[len];

        scopes2[0] = scope1;
        scopes2[1] = scope2;
        scopes2[2] = scope3;

        int j = 0;
        // Copies scopes.get(j) into slot j + 3, after the three base scopes.
        while (j < len - 3) {
            scopes2[j + 3] = scopes.get(j);
            j++;
        }

        GoogleSignInOptions.Builder builder2 = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder2.requestEmail();
        builder2.requestScopes(scope1, scopes2);
        signInClient = GoogleSignIn.getClient(this, builder2.build());

        GoogleSignInAccount account = GoogleSignIn.getAccountForScopes(this, scope1, scopes2);
        // hasPermissions is true only when the account has been granted every scope in scopes2;
        // otherwise signedIn stays false and onStart shows the permission screen.
        if (!GoogleSignIn.hasPermissions(account, scopes2))
            signedIn = false;
        else {
            signedIn = true;

            // started becomes true in onStart, so a call during onCreate skips this refresh and
            // leaves it to onStart.
            if (started)
                refreshCurrentFragment();

        }
    }

    /**
     * Finds the first attached tab fragment, checking tags in the order dashboard, browse,
     * history, active hours, sleep, activities, and asks only that one to load its data. selectTab
     * replaces the container's content, so one fragment is normally attached at a time.
     */
    private void refreshCurrentFragment() {

        DashboardFragment fragdb = (DashboardFragment)getSupportFragmentManager().findFragmentByTag(fragmentTags[5]);

        if (fragdb != null)
        {
            fragdb.fetchData();
        } else {
            HistoryFragment fragb = (HistoryFragment)getSupportFragmentManager().findFragmentByTag(fragmentTags[0]);

            if (fragb != null)
            {
                fragb.loadChartOnce();
            } else {

                DashboardFragment frag = (DashboardFragment)getSupportFragmentManager().findFragmentByTag(fragmentTags[1]);

                if (frag != null) {
                    frag.fetchData();
                } else {

                    MoveReminderFragment fragm = (MoveReminderFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags[2]);

                    if (fragm != null)
                        fragm.startLoading();
                    else {
                        SleepFragment fragz = (SleepFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags[3]);

                        if (fragz != null) {
                            fragz.requestData();
                        } else
                        {

                            ActivitiesFragment fragz2 = (ActivitiesFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags[6]);

                            if (fragz2 != null) {
                                fragz2.loadMissingData();
                            }

                        }
                    }
                }
            }
        }

        // Setting "7" is set to true after the first refresh and left as it is afterward.
        if (!settings.getBooleanSetting("7")) {
            settings.putBooleanSetting("7",true, true);
        }

    }

    /**
     * Handles bottom navigation taps; onCreate attaches it only after the starting tab has been
     * chosen.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new NavigationListener(this);

    /**
     * Registered as a field initializer, before the activity is started, as
     * registerForActivityResult requires; ActivityResultListener receives the Boolean grant
     * result.
     */
    ActivityResultLauncher<String> requestLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultListener(this));


    /**
     * Looks up the main fab, the five option fabs with their row containers and labels, and the
     * shadow overlay, then attaches the click listeners to the row containers. It ends with
     * hideAllFabs, so every fab starts hidden until selectTab shows the ones its tab uses.
     */
    private void bindViews()
    {
        shadowOverlay = findViewById(R.id.shadowView);
        shadowOverlay.setOnClickListener(new FabOverlayClickListener(this));

        fabMain = findViewById(R.id.fabmain);
        fabOption1 = findViewById(R.id.fab1);
        fabOption1Container = findViewById(R.id.fab1LL);
        fabOption1Label = findViewById(R.id.fab1TextView);
        fabOption2 = findViewById(R.id.fab2);
        fabOption2Container = findViewById(R.id.fab2LL);
        fabOption2Label = findViewById(R.id.fab2TextView);
        fabOption3 = findViewById(R.id.fab3);
        fabOption3Container = findViewById(R.id.fab3LL);
        fabOption3Label = findViewById(R.id.fab3TextView);
        fabOption4 = findViewById(R.id.fab4);
        fabOption4Container = findViewById(R.id.fab4LL);
        fabOption4Label = findViewById(R.id.fab4TextView);
        fabOption5 = findViewById(R.id.fab5);
        fabOption5Container = findViewById(R.id.fab5LL);
        fabOption5Label = findViewById(R.id.fab5TextView);

        fabMain.setOnClickListener(new FabMainClickListener(this));

        // The maximum goal count from setting "27" is read once and given to the three add-goal
        // listeners; a later change to it is not seen until bindViews runs again.
        int maxGoals = settings.getIntSettingFromPrefs("27");

        onFabOption4Click = new FabOption4ClickListener(this);
        fabOption4Container.setOnClickListener(onFabOption4Click);

        onFabOption5Click = new WeightGoalClickListener(this);
        fabOption5Container.setOnClickListener(onFabOption5Click);

        onFabOption3Click = new ZoneGoalAddListener(this, maxGoals);
        fabOption3Container.setOnClickListener(onFabOption3Click);

        onFabOption2Click = new ActivityGoalAddListener(this, maxGoals);
        fabOption2Container.setOnClickListener(onFabOption2Click);

        onFabOption1Click = new RangeGoalAddListener(this, maxGoals);
        fabOption1Container.setOnClickListener(onFabOption1Click);

        hideAllFabs();
    }

    /**
     * Starts from false and unlocks only when flag "8" is set and timestamp "9" is less than
     * 86,400,000 ms old; for example, a timestamp saved 30 hours ago leaves premium off. The
     * result is written back to "8", so an expired unlock clears the stored flag until
     * onPurchasesFetched sets it again.
     */
    private void restorePremiumState()
    {
        premiumUnlocked = false;

        boolean unlocked = settings.getBooleanSetting("8");

        long saved = settings.getLongSetting("9");

        // The stored unlock is only trusted for one day
        if (unlocked && (System.currentTimeMillis() - saved) < 24 * 60 * 60 * 1000) {
            premiumUnlocked = true;
        }

        savePremiumState();
    }

    /**
     * Asks the Wearable data layer for the data items under the goal URI on any node (the * host).
     * Both listeners are bound to this activity, so their callbacks are dropped once it stops.
     */
    private void syncWearData()
    {
        Task<com.google.android.gms.wearable.DataItemBuffer> task = com.google.android.gms.wearable.Wearable.getDataClient(this).getDataItems(Uri.parse("wear://*/example/fitbrowser/goalwear_data_36"));

        task.addOnSuccessListener(this, new WearableDataSuccessListener(this));
        task.addOnFailureListener(this, new FailureListener(this));
    }

    /**
     * Matched in onActivityResult to recognise the result of startSignIn.
     */
    private static final int REQ_SIGN_IN = 25764;

    /**
     * Shows a toast instead when setupGoogleFit has not created the client yet.
     */
    private void startSignIn()
    {
        if (signInClient != null)
            startActivityForResult(signInClient.getSignInIntent(), REQ_SIGN_IN);
        else
            Toast.makeText(FitBrowser.this, "Error signing in to Google", Toast.LENGTH_SHORT).show();
    }

    private GoogleSignInClient signInClient;

    /**
     * Returns null until both signedIn and started are true, so callers before onStart or before
     * sign-in get no account. Otherwise it prefers the last signed-in account and falls back to
     * signInSilently, which builds one for the Fit scopes.
     */
    @Override
    public GoogleSignInAccount getSignedInAccount() {

        if (!signedIn || !started)
            return null;

        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);

        if (acc == null)
            acc = FitBrowser.signInSilently(this);

        return acc;

    }

    /**
     * The frame that selectTab fills with the tab fragments.
     */
    @Override
    public View getContainerView()
    {
        return findViewById(R.id.frame_container);
    }

    @Override
    public boolean isPremium()
    {
        return premiumUnlocked;
    }

    /**
     * Calls super.finish() directly, so the activity closes without running a shared-element exit
     * transition.
     */
    @Override
    public void finishAfterTransition()
    {
        super.finish();
    }

    /**
     * Uses the Material container transform callback for shared elements leaving this activity,
     * and draws them in the view hierarchy rather than in the window overlay.
     */
    public void setupTransitions()
    {
        setExitSharedElementCallback(new MaterialContainerTransformSharedElementCallback());
        getWindow().setSharedElementsUseOverlay(false);
    }


    /**
     * Only restorePremiumState and onPurchasesFetched set this; it drives showPremiumPrompt,
     * isPremium and the view model's auto-refresh.
     */
    private boolean premiumUnlocked = false;

    /**
     * Set from the cached grant in setupGoogleFit and from a successful sign-in or permission
     * result in onActivityResult.
     */
    private boolean signedIn = false;
    /**
     * Becomes true in onStart; refreshes requested while it is false are skipped.
     */
    private boolean started = false;
    /**
     * Set by checkActivityRecognition, onRequestPermissionsResult and the 545 branch of
     * onActivityResult.
     */
    boolean activityPermissionGranted = false;

    /**
     * Chosen in onCreate from setting "36"; it selects the layout and which nav id table maps tab
     * numbers to menu items.
     */
    private boolean useDashboardLayout = true;

    @Override
    public int getLayoutId()
    {
        return useDashboardLayout ? R.layout.activity_fit_browser_db : R.layout.activity_fit_browser;
    }

    /**
     * Indexed by tab number; it covers tabs 0 to 4 of the plain layout.
     */
    private static final int[] tabNavIds = new int[] {R.id.navigation_browse, R.id.navigation_activities, R.id.navigation_active_hours, R.id.navigation_sleep, R.id.navigation_hr};
    /**
     * Holds real ids only for tabs 0, 5 and 6 of the dashboard layout; the other slots hold 0.
     */
    private static final int[] dashboardNavIds = new int[] {R.id.db_navigation_browse, 0, 0, 0, 0, R.id.db_navigation_dashboard, R.id.db_navigation_activities};
    /**
     * Tag for each tab's fragment, indexed by tab number; selectTab and refreshCurrentFragment
     * both use these to find the attached fragment.
     */
    public final static String[] fragmentTags = new String[] {"browse", "history", "acthour", "sleep", "heartrate", "dashboard", "activities", "weight", "mod_weight"};

    /**
     * Set from firstLaunch in onCreate and cleared by onStart after the intro is launched.
     */
    private boolean showIntro = false;
    /**
     * Last tab passed to selectTab; onSaveInstanceState stores it for recreation.
     */
    int currentTab = 0;

    /**
     * Dimming view shown behind the expanded fab menu; FabOverlayClickListener handles taps on it.
     */
    View shadowOverlay;
    FloatingActionButton fabMain;
    FloatingActionButton fabOption1;
    LinearLayout fabOption1Container;
    TextView fabOption1Label;
    FloatingActionButton fabOption2;
    LinearLayout fabOption2Container;
    TextView fabOption2Label;
    FloatingActionButton fabOption3;
    LinearLayout fabOption3Container;
    TextView fabOption3Label;
    FloatingActionButton fabOption4;
    LinearLayout fabOption4Container;
    TextView fabOption4Label;
    FloatingActionButton fabOption5;
    LinearLayout fabOption5Container;
    TextView fabOption5Label;

    /**
     * Non-sleep goal count computed in onCreate; it stays 0 if the goals had no value then.
     */
    int goalCount = 0;

    boolean fabStateDirty = false;

    View.OnClickListener onFabOption1Click;
    View.OnClickListener onFabOption2Click;
    View.OnClickListener onFabOption3Click;
    View.OnClickListener onFabOption4Click;
    View.OnClickListener onFabOption5Click;

    /**
     * fabMenuOpen is set by showTimelapseFab and cleared by hideAllFabs and resetFabMenu, while
     * fabMenuExpanded follows expandFabMenu and collapseFabMenu and decides whether resetFabMenu
     * shows the labels and overlay.
     */
    boolean fabMenuOpen = false;
    boolean fabMenuExpanded = false;

    BillingManager billingManager = null;

    /**
     * Used by tabs without goal actions: it hides every fab, label and the overlay but leaves
     * fabMenuExpanded and the rows' translation unchanged.
     */
    public void hideAllFabs()
    {
        fabMenuOpen = false;

        fabMain.hide();
        fabOption1.hide();
        fabOption2.hide();
        fabOption3.hide();
        fabOption4.hide();
        fabOption5.hide();

        fabOption1Label.setVisibility(View.GONE);
        fabOption2Label.setVisibility(View.GONE);
        fabOption3Label.setVisibility(View.GONE);
        fabOption4Label.setVisibility(View.GONE);
        fabOption5Label.setVisibility(View.GONE);

        shadowOverlay.setVisibility(View.GONE);
    }

    /**
     * Starts the in-app purchase flow for the premium product; the outcome comes back through the
     * BillingListener callbacks.
     */
    public void requestPremiumPurchase()
    {
        billingManager.launchPurchaseFlow("fitbrowser_premium", "inapp");
    }

    /**
     * Turns the main fab back to 0 degrees over 500 ms with overshoot tension 5, undoing
     * rotateFabToClose.
     */
    public void resetFabRotation()
    {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(fabMain);

        animator.rotation(0.f);
        animator.withLayer();
        animator.setDuration(500L);
        animator.setInterpolator(new OvershootInterpolator(5.0f));
        animator.start();
    }

    /**
     * Turns the main fab 45 degrees over 500 ms, so a plus icon reads as a cross.
     */
    public void rotateFabToClose()
    {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(fabMain);

        animator.rotation(45.0f);
        animator.withLayer();
        animator.setDuration(500L);
        animator.setInterpolator(new OvershootInterpolator(5.0f));
        animator.start();
    }

    /**
     * Restores the add icon and shows all six fabs; the labels and overlay follow fabMenuExpanded,
     * so a menu that was expanded before a tab switch comes back expanded.
     */
    public void resetFabMenu()
    {
        fabMenuOpen = false;

        fabMain.setImageDrawable(getDrawable(R.drawable.ic_add_black_24dp));

        fabMain.show();

        fabOption1.show();
        fabOption2.show();
        fabOption3.show();
        fabOption4.show();
        fabOption5.show();

        if (fabMenuExpanded) {
            fabOption1Label.setVisibility(View.VISIBLE);
            fabOption2Label.setVisibility(View.VISIBLE);
            fabOption3Label.setVisibility(View.VISIBLE);
            fabOption4Label.setVisibility(View.VISIBLE);
            fabOption5Label.setVisibility(View.VISIBLE);

            shadowOverlay.setVisibility(View.VISIBLE);
        } else {
            fabOption1Label.setVisibility(View.GONE);
            fabOption2Label.setVisibility(View.GONE);
            fabOption3Label.setVisibility(View.GONE);
            fabOption4Label.setVisibility(View.GONE);
            fabOption5Label.setVisibility(View.GONE);

            shadowOverlay.setVisibility(View.GONE);

        }

    }

    /**
     * Used by the sleep tab: the main fab becomes a timelapse button and every option is hidden.
     * If the menu was expanded, the rotation is undone and collapseFabMenu slides the rows back
     * before fabMenuExpanded is forced to false.
     */
    public void showTimelapseFab()
    {
        if (fabMenuExpanded)
            resetFabRotation();

        fabMain.setImageDrawable(getDrawable(R.drawable.outline_timelapse_white_36dp));
        fabMain.show();

        fabOption1.hide();
        fabOption2.hide();
        fabOption3.hide();
        fabOption4.hide();
        fabOption5.hide();

        fabOption1Label.setVisibility(View.GONE);
        fabOption2Label.setVisibility(View.GONE);
        fabOption3Label.setVisibility(View.GONE);
        fabOption4Label.setVisibility(View.GONE);
        fabOption5Label.setVisibility(View.GONE);

        shadowOverlay.setVisibility(View.GONE);

        fabMenuOpen = true;
        if (fabMenuExpanded) {
            collapseFabMenu();
        }
        fabMenuExpanded = false;
    }

    /**
     * Handles the sign-in request, request code 545 and any result whose resultCode is 26246. A
     * failed sign-in shows an alert that finishes the activity on OK; a failed 545 result finishes
     * it at once. Successes refresh data only when started is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_SIGN_IN) {
            if (resultCode == RESULT_OK)
            {
                signedIn = true;
                if (started) {
                    refreshCurrentFragment();
                }
            }
            else
            {
                showAlert("Exit", "Fit Companion was not able to connect to Google Fit. Exiting..", true);
            }

        } else if (requestCode == 545) {
            if (resultCode == RESULT_OK) {
                activityPermissionGranted = true;
                signedIn = true;
                if (started) {
                    refreshCurrentFragment();
                }
            }
            else {
                finish();
            }

        }
        else if (resultCode == 26246) {

            // Reacts to the result code rather than to a request code, and starts the premium
            // purchase.
            requestPremiumPurchase();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Starts from BaseActivity.urls[5]. If the fragment in the frame container implements
     * HelpProvider, its URL is used instead; any other fragment throws ClassCastException, which
     * the catch absorbs so the default stays.
     */
    private void openHelp() {
        int num = 5;

        String url = BaseActivity.urls[num];

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (frag != null) {
            try {
                HelpProvider context = (HelpProvider) frag;
                url = context.getHelpUrl();
            } catch (Exception ex) {
                // Keep the default help URL
            }
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void openSettings()
    {
        // Hands the current premium state to the settings screen along with a callback built from
        // this activity.
        SettingsActivity.start(this, premiumUnlocked, new SignInResultCallback(this));
    }

    /**
     * Opens an external page, the help page, a feedback email or the settings screen by menu id,
     * and returns the base class's result even for items handled here.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_youtube) {

            String url = "https://www.youtube.com/playlist?list=PLAYLIST_ID";

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        } else if (id == R.id.action_help) {
            openHelp();
        } else if (id == R.id.action_email) {
            sendFeedbackEmail();
        } else if (id == R.id.action_settings) {
            openSettings();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 3534 a grant continues to Google sign-in, or straight to a data refresh when
        // already signed in. An empty or denied result shows an alert that finishes the activity
        // on OK.
        if (requestCode == 3534) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                activityPermissionGranted = true;

                // Next, sign-in to Google Fit
                if (signedIn) {
                    refreshCurrentFragment();
                } else
                {
                    startSignIn();
                }


            } else {

                String message = "\nYou declined permission for Fit Companion to access fitness activties. " +
                        "\n\nFit Companion needs this permission to work properly. Please restart the app to approve this permission.";

                message += "\n\nIf you declined this permission permanently you can also approve it by opening the app settings and go to the Permissions section.";

                message += "\n\nExiting..";
                showAlert("Permission needed!", message, true);
            }
        }
    }

    @Override
    protected void onResume()
    {

        super.onResume();

        // Purchases are queried again on each resume, but only when the last billing response code
        // is 0, the Billing library's OK code.
        if (billingManager != null && billingManager.getLastResponseCode() == 0) {
            billingManager.queryPurchases();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Read back in onCreate, where it overrides the stored tab preference.
        outState.putInt("TAB_TO_START", currentTab);
    }

    /**
     * Takes one of three paths on each start: the first-time intro (once, because showIntro is
     * cleared), the what's-new screen when flag "999" is set (cleared before showing), or
     * otherwise a refresh if permission and sign-in are both in place. If either is missing,
     * PermissionIntroActivity is told which one.
     */
    @Override
    protected void onStart()
    {

        super.onStart();
        started = true;

        if (showIntro) {
            showIntro = false;
            FirstTimeIntroActivity.launch(this);
        } else if (settings.getBooleanSetting("999"))
        {
            settings.putBooleanSetting("999",false, true);
            WhatsNewIntroActivity.start(this);
        }
        else {

            if (activityPermissionGranted && signedIn) {
                refreshCurrentFragment();
            } else {
                PermissionIntroActivity.start(this, !activityPermissionGranted, !signedIn);
            }

        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Maps a tab number to its fragment, reusing one already registered under its tag or creating
     * a new one, and sets the fab state that tab uses. An id with no case leaves targetFragment
     * null, so nothing is replaced or stored, though currentTab still takes the id.
     */
    void selectTab(int id) {

        Fragment targetFragment = null;

        FragmentManager fragmentManager;

        fragmentManager = getSupportFragmentManager();

        switch (id) {
            case 0:
                targetFragment = browseFragment;

                if (targetFragment == null)
                {
                    targetFragment = fragmentManager.findFragmentByTag(fragmentTags[id]);

                    if (targetFragment == null)
                        targetFragment = HistoryFragment.newInstance(null, null);
                }

                hideAllFabs();

                break;
            case 1:

                targetFragment = historyFragment;

                if (targetFragment == null)
                {
                    targetFragment = fragmentManager.findFragmentByTag(fragmentTags[id]);

                    if (targetFragment == null)
                        targetFragment = DashboardFragment.newInstance(true);
                }

                resetFabMenu();

                break;

            case 5:

                targetFragment = fragmentManager.findFragmentByTag(fragmentTags[id]);

                // Tab 1 uses newInstance(true) and tab 5 newInstance(false), and their different
                // tags keep the two dashboard variants apart.
                if (targetFragment == null)
                    targetFragment = DashboardFragment.newInstance(false);

                resetFabMenu();

                break;

            case 2:

                // Active hours
                targetFragment = fragmentManager.findFragmentByTag(fragmentTags[id]);

                if (targetFragment == null)
                    targetFragment = MoveReminderFragment.newInstance(null, null);

                hideAllFabs();

                break;
            case 3:

                // Sleep
                targetFragment = fragmentManager.findFragmentByTag(fragmentTags[id]);

                if (targetFragment == null)
                    targetFragment = SleepFragment.newInstance();

                showTimelapseFab();

                break;
            case 4:

                // Heart rate
                targetFragment = fragmentManager.findFragmentByTag(fragmentTags[id]);

                if (targetFragment == null)
                    targetFragment = HeartRateFragment.newInstance();

                hideAllFabs();

                break;

            case 6:

                // Activities
                targetFragment = fragmentManager.findFragmentByTag(fragmentTags[id]);

                if (targetFragment == null)
                    targetFragment = ActivitiesFragment.newInstance();

                hideAllFabs();

                break;
        }

        if (targetFragment != null) {

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // replace removes whatever the container held, and commit only schedules the change,
            // so a tag lookup right after may not see the new fragment yet.
            transaction.replace(R.id.frame_container, targetFragment, fragmentTags[id]);
            transaction.commit();

            // Persisting the tab makes the next cold start open it.
            settings.putIntSetting("TAB_TO_START", id, true);
        }

        currentTab = id;
    }

    /**
     * Sets fabMenuExpanded, shows the overlay and labels, and slides each option row up by its own
     * dimension, standard_55 through standard_255, so they stack above the main fab. All five
     * animations run together for 300 ms with overshoot tension 5.
     */
    void expandFabMenu(FloatingActionButton... menuItems) {

        fabMenuExpanded = true;

        shadowOverlay.setVisibility(View.VISIBLE);
        fabOption1Label.setVisibility(View.VISIBLE);

        ViewPropertyAnimatorCompat animator1 = ViewCompat.animate(fabOption1Container);

        animator1.translationY(-getResources().getDimension(R.dimen.standard_55));
        animator1.withLayer();
        animator1.setDuration(300L);
        animator1.setInterpolator(new OvershootInterpolator(5.0f));
        animator1.start();

        fabOption2Label.setVisibility(View.VISIBLE);

        ViewPropertyAnimatorCompat animator2 = ViewCompat.animate(fabOption2Container);

        animator2.translationY(-getResources().getDimension(R.dimen.standard_105));
        animator2.withLayer();
        animator2.setDuration(300L);
        animator2.setInterpolator(new OvershootInterpolator(5.0f));
        animator2.start();


        fabOption3Label.setVisibility(View.VISIBLE);

        ViewPropertyAnimatorCompat animator3 = ViewCompat.animate(fabOption3Container);

        animator3.translationY(-getResources().getDimension(R.dimen.standard_155));
        animator3.withLayer();
        animator3.setDuration(300L);
        animator3.setInterpolator(new OvershootInterpolator(5.0f));
        animator3.start();


        fabOption4Label.setVisibility(View.VISIBLE);

        ViewPropertyAnimatorCompat animator4 = ViewCompat.animate(fabOption4Container);

        animator4.translationY(-getResources().getDimension(R.dimen.standard_205));
        animator4.withLayer();
        animator4.setDuration(300L);
        animator4.setInterpolator(new OvershootInterpolator(5.0f));
        animator4.start();

        fabOption5Label.setVisibility(View.VISIBLE);

        ViewPropertyAnimatorCompat animator5 = ViewCompat.animate(fabOption5Container);

        animator5.translationY(-getResources().getDimension(R.dimen.standard_255));
        animator5.withLayer();
        animator5.setDuration(300L);
        animator5.setInterpolator(new OvershootInterpolator(5.0f));
        animator5.start();

    }

    /**
     * Reverses expandFabMenu: it hides the overlay and labels and moves every row back to
     * translationY 0 over 300 ms. Tension 0 gives no overshoot on the way back.
     */
    void collapseFabMenu() {

        fabMenuExpanded = false;

        shadowOverlay.setVisibility(View.GONE);
        fabOption1Label.setVisibility(View.GONE);

        ViewPropertyAnimatorCompat animator1 = ViewCompat.animate(fabOption1Container);

        animator1.translationY(0.0f);
        animator1.withLayer();
        animator1.setDuration(300L);
        animator1.setInterpolator(new OvershootInterpolator(0.0f));
        animator1.start();

        fabOption2Label.setVisibility(View.GONE);

        ViewPropertyAnimatorCompat animator2 = ViewCompat.animate(fabOption2Container);

        animator2.translationY(0.0f);
        animator2.withLayer();
        animator2.setDuration(300L);
        animator2.setInterpolator(new OvershootInterpolator(0.0f));
        animator2.start();

        fabOption3Label.setVisibility(View.GONE);

        ViewPropertyAnimatorCompat animator3 = ViewCompat.animate(fabOption3Container);

        animator3.translationY(0.0f);
        animator3.withLayer();
        animator3.setDuration(300L);
        animator3.setInterpolator(new OvershootInterpolator(0.0f));
        animator3.start();


        fabOption4Label.setVisibility(View.GONE);

        ViewPropertyAnimatorCompat animator4 = ViewCompat.animate(fabOption4Container);

        animator4.translationY(0.0f);
        animator4.withLayer();
        animator4.setDuration(300L);
        animator4.setInterpolator(new OvershootInterpolator(0.0f));
        animator4.start();


        fabOption5Label.setVisibility(View.GONE);

        ViewPropertyAnimatorCompat animator5 = ViewCompat.animate(fabOption5Container);

        animator5.translationY(0.0f);
        animator5.withLayer();
        animator5.setDuration(300L);
        animator5.setInterpolator(new OvershootInterpolator(0.0f));
        animator5.start();
    }

    /**
     * Replaces the app bar's state list animator with a single default-state animator to the
     * chosen elevation. When resetSpecial is true the elevation argument is ignored and
     * default_elevation is used instead.
     */
    @Override
    public void applyElevation(float elevation, boolean resetSpecial)
    {
        AppBarLayout toolbar = (AppBarLayout) findViewById(R.id.my_appbarlayout);

        StateListAnimator stateListAnimator = new StateListAnimator();

        if (resetSpecial)
        {
            float defElevation = getResources().getDimension(R.dimen.default_elevation);

            stateListAnimator.addState(new int[] {}, ObjectAnimator.ofFloat(toolbar, "elevation", defElevation));

            toolbar.setStateListAnimator(stateListAnimator);

        } else {
            stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(toolbar, "elevation", elevation));
            toolbar.setStateListAnimator(stateListAnimator);
        }
    }

    /**
     * color is a color resource id that is resolved here; when light is true it is ignored and
     * backgroundColor is used. The resolved value colors the status bar on API 21 and later and
     * the action bar background.
     */
    @Override
    public void applyStatusColor(int color, boolean light)
    {

        int color2;
        if (light) {
            color2 = ContextCompat.getColor(this, R.color.backgroundColor);
        } else {
            color2 = ContextCompat.getColor(this, color);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(color2);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) actionBar.setBackgroundDrawable(new ColorDrawable(color2));
    }

    /**
     * Rebuilds the scope array the same way as setupGoogleFit, but from a shorter FitnessOptions
     * list covering sleep and body measurements, then returns the account for those scopes without
     * showing any UI. Being static and taking a Context, it can be called from outside this
     * activity.
     */
    public static GoogleSignInAccount signInSilently(Context context)
    {
        boolean isFullFeaturePackage = AppSettings.isPreferenceEnabled(context);

        Scope scope1 = new Scope("https://www.googleapis.com/auth/fitness.activity.read");
        Scope scope2 = new Scope("https://www.googleapis.com/auth/fitness.body.write");
        Scope scope3 = new Scope("https://www.googleapis.com/auth/fitness.location.read");

        FitnessOptions.Builder builder = FitnessOptions.builder();

        builder.accessSleepSessions(0);
        builder.addDataType(DataType.TYPE_SLEEP_SEGMENT, 0);
        builder.addDataType(DataType.TYPE_HEART_RATE_BPM, 0);
        builder.addDataType(DataType.TYPE_WEIGHT, 0);
        builder.addDataType(DataType.TYPE_WEIGHT, 1);
        builder.addDataType(DataType.TYPE_HEIGHT, 0);
        builder.addDataType(DataType.TYPE_HEIGHT, 1);
        builder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 0);
        builder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 1);

        List<Scope> scopes = builder.build().getImpliedScopes();

        int len = (isFullFeaturePackage ? scopes.size() : 0) + 3;
        Scope[] scopes2 = new Scope[len];

        scopes2[0] = scope1;
        scopes2[1] = scope2;
        scopes2[2] = scope3;

        int j = 0;
        while (j < len - 3) {
            scopes2[j + 3] = scopes.get(j);
            j++;
        }

        return GoogleSignIn.getAccountForScopes(context, scope1, scopes2);

    }

    /**
     * Shows the message through DialogFactory and also as a non-cancelable AlertDialog with a
     * single Ok button; in both, OK finishes the activity when quitOnOK is true.
     */
    private void showAlert(String title, String message, boolean quitOnOK)
    {
        AlertDialog.Builder alert;

        AlertDialog alertDialog = DialogFactory.showInfoDialog(this, title, message, () -> {
            if (quitOnOK)
                finish();
        });

        alertDialog.setIcon(R.drawable.fitbrowserlogo);
        alertDialog.show();

        alert = new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setIcon(R.drawable.fitbrowserlogo);

        alert.setNeutralButton("Ok",
                (dialog, id) -> {

                    if (quitOnOK)
                        finish();
                });

        alert.create().show();

    }

    /**
     * Builds an intent that starts this activity on the given tab, which onCreate reads as
     * TAB_TO_START. From Android N, CLEAR_TASK is added alongside NEW_TASK, so the new instance
     * replaces the existing task instead of stacking on it.
     */
    public static Intent createTabIntent(Context context, int selectedItem) {

        Intent intent = new Intent(context, FitBrowser.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TAB_TO_START", selectedItem);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        return intent;

    }

    /**
     * Opens a mailto URI whose body starts with blank lines for the user's text, followed by the
     * device maker, model, app version and SDK level. If the package lookup throws, the version is
     * left empty.
     */
    private void sendFeedbackEmail() {

        String appVersion = "";

        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;

        } catch (Exception e) {
            // Version stays empty
        }

        String message = "\n\n"+
                "\n---------" +
                "\nDevice Manufacturer=" + Build.MANUFACTURER +
                "\nDevice Model=" + Build.MODEL +
                "\nApp Version=" + appVersion +
                "\nDevice Version=" + Build.VERSION.SDK_INT;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:support@app.example?subject=" + Uri.encode("Fit Companion" + " contact") + "&body=" + Uri.encode(message));
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onBillingReady()
    {
    }

    private static final String[] purchaseSkus = new String[]
            {
                    "android.test.purchased",
                    "android.test.canceled",
                    "android.test.refunded",
                    "android.test.item_unavailable"
            };

    static boolean sTestMode = false;

    /**
     * Unlocks premium when a purchase's first SKU equals fitbrowser_premium, and saves that state.
     * A list without it does not clear premiumUnlocked, so the restored value stands. Auto-refresh
     * is updated either way, with !firstLaunch as the last argument.
     */
    @Override
    public void onPurchasesFetched(List<com.android.billingclient.api.Purchase> purchases)
    {

        for (com.android.billingclient.api.Purchase purchase : purchases) {
            // compareTo(...) == 0 is an exact string match, and get(0) expects every purchase to
            // list at least one SKU.
            if (purchase.getSkus().get(0).compareTo("fitbrowser_premium") == 0) {

                // Premium was purchased
                premiumUnlocked = true;

                savePremiumState();

                // If the activities tab is attached, it receives the new premium state straight
                // away.
                ActivitiesFragment activitiesFragment = (ActivitiesFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags[6]);

                if (activitiesFragment != null) {
                    activitiesFragment.setAdapterLoading(premiumUnlocked);
                }

            }
        }

        if (goalsViewModel != null) {
            goalsViewModel.updateAutoRefresh(premiumUnlocked, false, !firstLaunch);
        }

    }

    private void savePremiumState() {
        // Writes only flag "8"; timestamp "9", which restorePremiumState checks, is not updated
        // here.
        settings.putBooleanSetting("8", premiumUnlocked, true);
    }

    /**
     * Reads the stored flag directly, without the age check that restorePremiumState applies.
     */
    public static boolean hasPremiumFlag(AppSettings settings)
    {
        return settings.getBooleanSetting("8");
    }

    /**
     * Returns the current premium state, so a caller can gate a feature with one call. Only when
     * not premium does it show a non-cancelable dialog that leads with mark, or a generic line
     * when mark is null; its Upgrade button goes to FitBrowserDialogClickListener.
     */
    @Override
    public boolean showPremiumPrompt(String mark)
    {
        if (!premiumUnlocked) {


            String message;

            if (mark != null)
            {
                message = "\n" + mark + "\n\nPlease upgrade to enjoy all features of FitBrowser and to support further development.";

            } else
            {
                message = "\nThis is a premium feature.\n\nPlease upgrade to enjoy all features of FitBrowser and to support further development.";

            }

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setTitle("Premium feature")
                    .setCancelable(false)
                    .setIcon(R.drawable.fitbrowserlogo)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Upgrade", new FitBrowserDialogClickListener(this)).create().show();

        }
        return premiumUnlocked;

    }

    public static String formatDateTime(Context context, long timeInMillis)
    {
        // Formats the timestamp as a date plus a time, following the device's locale and
        // 12/24-hour setting.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;

        return DateUtils.formatDateTime(context, timeInMillis, flags);

    }

    /**
     * Shows a short toast only for a failed state that carries a message; a failed state with a
     * null message, or a state that did not fail, shows nothing.
     */
    public static void showNotice(Context context, ErrorState state)
    {
        if (state.failed) {
            if (state.message != null)
                Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show();

        }
    }
}
