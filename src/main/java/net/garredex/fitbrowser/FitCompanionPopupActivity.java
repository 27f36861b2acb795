/*
 * Popup activity that hosts one fragment, chosen by an integer index from its intent, and opens
 * with a shared-element container transform from the view that launched it. The three static
 * starters pack the title, fragment index, premium flag and transition name; startWithSession also
 * adds a session id with start and end times. onCreate reads these back, gives the content root
 * the transition name, installs the enter and return transforms, and then shows the fragment.
 * Premium state comes only from the intent. The help menu opens the current fragment's help page
 * when that fragment provides one.
 */
package net.garredex.fitbrowser;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;

public class FitCompanionPopupActivity extends BaseActivity {

    /**
     * Matched against the launching view's transition name; onCreate turns a missing extra into an
     * empty string.
     */
    private String transitionName = "";
    private String title = "";
    /**
     * Stays -1 when the intent has no fragToStart; showFragment expects 2523 or a valid index into
     * FitBrowser.fragmentTags.
     */
    private int startFragment = -1;
    private boolean premium = false;
    /**
     * These three are filled only by startWithSession and are used only for fragment 2523.
     */
    long startTime = -1;
    long endTime = -1;
    String sessionId = null;

    /**
     * Looks up the fragment by tag first, so after recreation the fragment that the
     * FragmentManager restored is reused instead of a second one being made. An index with no case
     * keeps whatever the lookup found, so nothing is shown unless a fragment with that tag already
     * exists.
     */
    private void showFragment(int fragmentTag)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = null;

        // Fragment 2523 is tagged by its number instead of an entry of the tag table.
        if (fragmentTag == 2523)
        {
            f = fragmentManager.findFragmentByTag(String.valueOf(2523));
        }
        else
        {
            f = fragmentManager.findFragmentByTag(FitBrowser.fragmentTags[fragmentTag]);
        }
        // if the fragment does not exist, add it to fragment manager.
        switch (fragmentTag)
        {
            case 0:
                if (f == null)
                {
                    f = HistoryFragment.newInstance(null, null);
                }
                break;
            case 2:
                if (f == null)
                {
                    f = MoveReminderFragment.newInstance(null, null);
                }
                break;
            case 3:
                if (f == null)
                {
                    f = SleepFragment.newInstance();
                }
                break;
            case 4:
                if (f == null)
                {
                    f = HeartRateFragment.newInstance();
                }
                break;
            case 1:
                if (f == null)
                {
                    f = DashboardFragment.newInstance(true);
                }
                break;
            case 2523:
                if (f == null)
                {
                    f = FitBrowserHost.newInstance(sessionId, startTime, endTime);
                }
                break;
            case 7:
                if (f == null)
                {
                    f = WeightFragment.newInstance();
                }
                break;
            case 8:
                if (f == null)
                {
                    f = ModifyWeightFragment.newInstance();
                }
                break;
        }

        // If the fragment exists show it.
        if (f != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (fragmentTag == 2523)
            {
                // The tag used here is the same one used for the lookup above, so later calls find
                // this fragment.
                transaction.replace(R.id.frame_container, f, String.valueOf(2523));
            }
            else
            {
                transaction.replace(R.id.frame_container, f, FitBrowser.fragmentTags[fragmentTag]);
            }
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.action_menu_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_help:
                this.openHelp();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    final void finishWithResult()
    {
        // A startForResult callback sees this result code instead of the RESULT_OK set in
        // onCreate; finishAfterTransition lets the return transform play before the activity
        // closes.
        setResult(26246);
        finishAfterTransition();
    }

    private void openHelp()
    {
        // BaseActivity.urls[5] is the fallback when the shown fragment gives no help page.
        String url = BaseActivity.urls[5];
        Fragment myF = getSupportFragmentManager().findFragmentById(R.id.frame_container);

        if (myF != null)
        {
            try
            {
                // A fragment that is not a HelpProvider makes the cast throw. The catch keeps the
                // fallback URL, and it also covers an exception thrown by getHelpUrl.
                FitBrowser.HelpProvider hp = (FitBrowser.HelpProvider)myF;
                url = hp.getHelpUrl();
            }
            catch (Exception e)
            {
                //Do nothing - call global help
            }

        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    void onPremiumChanged(boolean locked)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // super.onCreate has already set the content view, so the toolbar can be found here.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar supportBar = getSupportActionBar();
        toolbar.setNavigationOnClickListener(new ClosePopupClickListener(this));

        Intent i = getIntent();

        if (i != null)
        {
            // Missing extras fall back to -1 or false, or to null for the strings.
            startFragment = i.getIntExtra("fragToStart", -1);
            transitionName = i.getStringExtra("trans_name");
            title = i.getStringExtra("fragTitle");
            premium = i.getBooleanExtra("is_premium", false);
            sessionId = i.getStringExtra("session_id");
            startTime = i.getLongExtra("start_time", -1);
            endTime = i.getLongExtra("end_time", -1);
        }

        // startForResult passes the view's transition name unchecked, so it can arrive as null.
        if (transitionName == null)
        {
            transitionName = "";
        }
        if (supportBar != null)
        {
            supportBar.setDisplayHomeAsUpEnabled(true);
            supportBar.setTitle(title);
        }
        // The content root must be named and the transitions installed here in onCreate, before
        // the window runs the enter transition.
        setupSharedTransition(transitionName);
        // Unless this is changed later, the caller gets RESULT_OK; finishWithResult replaces it.
        setResult(RESULT_OK);

        showFragment(startFragment);
    }

    public static void start(Activity activity, String fragTitle, int startFragIndex, boolean isPremium, View transitionView)
    {
        // A view with no transition name is sent as an empty string. The session extras are not
        // set, so onCreate keeps startTime, endTime and sessionId at their defaults.
        String transName = ViewCompat.getTransitionName(transitionView);

        if (transName == null)
        {
            transName = "";
        }

        Intent intent = new Intent(activity, FitCompanionPopupActivity.class);

        intent.putExtra("fragTitle", fragTitle);
        intent.putExtra("fragToStart", startFragIndex);
        intent.putExtra("trans_name", transName);
        intent.putExtra("is_premium", isPremium);
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(activity, transitionView, transName);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * A view without a transition name is sent as "", which onCreate applies to its content root.
     */
    public static void startWithSession(Activity activity, String fragTitle, int startFragIndex, boolean isPremium,
                                  View transitionView, String sessionId, long start, long end)
    {
        Intent intent = new Intent(activity, FitCompanionPopupActivity.class);

        intent.putExtra("fragTitle", fragTitle);
        intent.putExtra("fragToStart", startFragIndex);
        String transName = ViewCompat.getTransitionName(transitionView);

        if (transName == null)
        {
            transName = "";
        }
        intent.putExtra("trans_name", transName);
        intent.putExtra("is_premium", isPremium);
        // The session id and the start and end times travel as extras and are passed to
        // FitBrowserHost when fragment 2523 is shown.
        intent.putExtra("session_id", sessionId);
        intent.putExtra("start_time", start);
        intent.putExtra("end_time", end);

        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, transitionView, transName);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * Registers the launcher under one key on every call, through the activity's result registry,
     * so it may be called once the activity is STARTED (a click). With a null transitionView it
     * launches without a shared element.
     */
    public static void startForResult(AppCompatActivity activity, String fragTitle, int startFragIndex, boolean isPremium,
                                      View transitionView, ActivityResultCallback<ActivityResult> callback)
    {
        Intent intent = new Intent(activity, FitCompanionPopupActivity.class);

        intent.putExtra("fragTitle", fragTitle);
        intent.putExtra("fragToStart", startFragIndex);
        intent.putExtra("is_premium", isPremium);

        // The callback receives the popup's ActivityResult, whose code is RESULT_OK unless
        // finishWithResult set its own code.
        ActivityResultLauncher<Intent> result = activity.getActivityResultRegistry().register("popup", new ActivityResultContracts.StartActivityForResult(), callback);

        ActivityOptionsCompat
                options = null;

        if (transitionView != null)
        {
            String trName = ViewCompat.getTransitionName(transitionView);

            // trName may be null here; onCreate replaces a null name with an empty string.
            intent.putExtra("trans_name", trName);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, trName != null ? trName : "");
            result.launch(intent, options);
        }
        else
        {
            // Without a view, the launch has no scene transition and the popup's content root gets
            // an empty transition name.
            intent.putExtra("trans_name", "");
            result.launch(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_fitcompanion_activity;
    }

    @Override
    public View getContainerView() {
        return findViewById(R.id.frame_container);
    }

    @Override
    public boolean isPremium() {
        return this.premium;
    }

    @Override
    public boolean showPremiumPrompt(String premiumText) {

        // For non-premium users an upgrade dialog appears and false is returned at once. The
        // return value only mirrors the premium flag, so callers must treat false as "do not
        // proceed" rather than wait for the dialog.
        if (premium == false)
        {
            String msg = premiumText != null ?
                    "\n" + premiumText + "\n\nPlease upgrade to enjoy all features of FitBrowser " +
                            "and to support further development.\n\nPress Upgrade to close this window and start the upgrade procedure." :
                    "\nPlease upgrade to enjoy all features of FitBrowser " +
                            "and to support further development.\n\nPress Upgrade to close this window and start the upgrade procedure.";

            // The dialog cannot be dismissed by back or by an outside touch, only by its Cancel or
            // Upgrade button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setTitle("Premium feature")
                    .setCancelable(false)
                    .setIcon(R.drawable.fitbrowserlogo)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Upgrade", new FitCompanionDialogClickListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        }
        return premium;
    }

    @Override
    public void applyElevation(float elevation, boolean useDefault) {

        // A StateListAnimator with an empty state set matches every state, so the app bar holds
        // this elevation in all states, and each call replaces the previous animator. When
        // useDefault is true, the value comes from the default_elevation dimension and the
        // argument is ignored.
        AppBarLayout appBar = (AppBarLayout)findViewById(R.id.my_appbarlayout);

        StateListAnimator stateAnimator = new StateListAnimator();

        if (useDefault)
        {
            float defaultElevationValue = getResources().getDimension(R.dimen.default_elevation);

            stateAnimator.addState(new int[0],
                    ObjectAnimator.ofFloat(appBar, "elevation",
                            defaultElevationValue));
            appBar.setStateListAnimator(stateAnimator);
        }
        else // Use given elevation
        {
            stateAnimator.addState(new int[0],
                    ObjectAnimator.ofFloat(appBar, "elevation",
                            elevation));
            appBar.setStateListAnimator(stateAnimator);
        }
    }

    @Override
    public void applyStatusColor(int colorId, boolean useDefault) {

        int color = 0;

        // colorId is a color resource id resolved through ContextCompat; the resulting color is
        // used for both the status bar and the action bar.
        if (useDefault)
        {
            color = ContextCompat.getColor(this, R.color.backgroundColor);
        }
        else // Use given color
        {
            color = ContextCompat.getColor(this, colorId);
        }
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
        ActionBar supportBar = getSupportActionBar();

        if (supportBar != null)
        {
            supportBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setupSharedTransition(String name)
    {
        // The content root takes the launching view's transition name so the container transform
        // can morph from that view into this window.
        findViewById(android.R.id.content).setTransitionName(name);

        setEnterSharedElementCallback(new MaterialContainerTransformSharedElementCallback());

        MaterialContainerTransform enterTrans = new MaterialContainerTransform();

        enterTrans.addTarget(android.R.id.content);
        enterTrans.setDuration(300);
        // Content fades across the first 30% of the 300 ms transform, which is the first 90 ms.
        enterTrans.setFadeProgressThresholds(new MaterialContainerTransform.ProgressThresholds(0.0f, 0.3f));
        enterTrans.addListener(new TransitionVisibilityListener(this));
        getWindow().setSharedElementEnterTransition(enterTrans);

        // The return transform targets the same content root and runs for the same 300 ms, with an
        // elevation shadow while it plays.
        MaterialContainerTransform returnTrans = new MaterialContainerTransform();

        returnTrans.addTarget(android.R.id.content);
        returnTrans.setDuration(300);
        returnTrans.setElevationShadowEnabled(true);
        getWindow().setSharedElementReturnTransition(returnTrans);
    }

}
