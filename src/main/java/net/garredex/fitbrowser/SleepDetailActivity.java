/*
 * Shows the detail screen for one sleep session, which opens with a Material container transform
 * from the tapped view. launch puts the session id, time bounds, goal flag and the view's
 * transition name into the intent. onCreate reads them, gives the content root that same
 * transition name so the shared-element pair matches, and builds or reuses the SleepDetailFragment
 * tagged "sleepfrag" from those values. The help menu item opens a web page, and setProgressHidden
 * forwards to the fragment.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

public class SleepDetailActivity extends AppCompatActivity {

    /**
     * These fields are filled from intent extras, fall back to false, 0 or null when an extra is
     * absent, and go unchanged to SleepDetailFragment.newInstance.
     */
    boolean sleepGoalAchieved = false;
    long startTime = 0;
    long endTime = 0;
    String sessionId = null;

    public SleepDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        setContentView(R.layout.sleep_detail_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.sleep_detail_title);
        }


        toolbar.setNavigationOnClickListener(new SleepDetailCloseListener(this));

        // Replaced by the extra, and getStringExtra gives null when that extra is absent.
        String transitionName = "";
        
        Intent intent = getIntent();
        if (intent != null) {
            sessionId = intent.getStringExtra("session_id");
            startTime = intent.getLongExtra("start_time", 0);
            endTime = intent.getLongExtra("end_time", 0);
            sleepGoalAchieved = intent.getBooleanExtra("sleep_goal_achieved", false);
            transitionName = intent.getStringExtra("trans_name");
        }

        setupTransitions(transitionName);
        
        // After recreation the fragment is found under its tag and reused, so newInstance runs
        // only on first creation.
        SleepDetailFragment sleepDetailFragment = (SleepDetailFragment) getSupportFragmentManager().findFragmentByTag("sleepfrag");

        if (sleepDetailFragment == null) {
          sleepDetailFragment = SleepDetailFragment.newInstance(sessionId, startTime, endTime, sleepGoalAchieved);
        }

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, sleepDetailFragment, "sleepfrag");
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void openHelp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/sleep.html"));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            openHelp();
        }
        return super.onOptionsItemSelected(item);
    }

    void setProgressHidden(boolean hidden) {
        // Does nothing while no fragment is attached under the tag.
        SleepDetailFragment sleepStatisticsFragment = (SleepDetailFragment) getSupportFragmentManager().findFragmentByTag("sleepfrag");
        if (sleepStatisticsFragment != null) {
            sleepStatisticsFragment.setProgressHidden(hidden);
        }
    }


    /**
     * The enter transform morphs the whole content root over 300 ms, finishes its fade within the
     * first 30% of progress, and is the only transition that carries the listener. The return
     * transform uses the same target and duration and adds an elevation shadow.
     */
    public void setupTransitions(String transName) {
      View rootView = findViewById(android.R.id.content);
      // Must equal the name of the launching view; the framework pairs the two ends of the shared
      // element by this name.
      rootView.setTransitionName(transName);
      setEnterSharedElementCallback(new com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback());
      com.google.android.material.transition.platform.MaterialContainerTransform transition = new com.google.android.material.transition.platform.MaterialContainerTransform();
      transition.addTarget(android.R.id.content);
      transition.setDuration(300);
      transition.setFadeProgressThresholds(new com.google.android.material.transition.platform.MaterialContainerTransform.ProgressThresholds(0.0f, 0.3f));
      SleepDetailTransitionListener listener = new SleepDetailTransitionListener(this);
      transition.addListener(listener);
      getWindow().setSharedElementEnterTransition(transition);

      com.google.android.material.transition.platform.MaterialContainerTransform transition2 = new com.google.android.material.transition.platform.MaterialContainerTransform();
      transition2.addTarget(android.R.id.content);
      transition2.setDuration(300);
      transition2.setElevationShadowEnabled(true);
      getWindow().setSharedElementReturnTransition(transition2);
    
    }

    public static void launch(Activity activity, String sessionId, long start, long end, boolean sleepGoalAchieved, View transitionView) {
      Intent intent = new Intent(activity, SleepDetailActivity.class);
      intent.putExtra("session_id", sessionId);
      intent.putExtra("start_time", start);
      intent.putExtra("end_time", end);
      intent.putExtra("sleep_goal_achieved", sleepGoalAchieved);
      intent.putExtra("trans_name", ViewCompat.getTransitionName(transitionView));
    
      // The view and its name go to the scene animation, and the same name travels in the extra so
      // onCreate can put it on the content root.
      Bundle b = ActivityOptions.makeSceneTransitionAnimation(activity, transitionView, ViewCompat.getTransitionName(transitionView)).toBundle();
    
      activity.startActivity(intent, b);
    }


}
