/*
 * Shows the sleep statistics screen, opened with a container transform and hosting a
 * SleepStatisticsFragment tagged "sleepstatfrag" that starts at the date from the launch intent.
 * The intent also carries the premium flag, which requirePremium checks before a premium feature
 * is used, showing an upgrade dialog when the flag is off. finishWithResult ends the screen with a
 * distinct result code, which reaches the caller because launch starts the activity for a result.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

public class SleepStatisticsActivity extends AppCompatActivity {

  /**
   * Returns at once while the dialog is still showing, so callers must stop when the result is
   * false. The feature text, when given, leads the message. setCancelable(false) means back or an
   * outside touch won't dismiss it; Cancel only closes it, and Upgrade goes to
   * SleepDialogClickListener.
   */
  public boolean requirePremium(String feature) {
    if (!isPremium) {
      String msg = "\n" + (feature != null ? (feature + "\n\nPlease upgrade to enjoy all features of FitBrowser and to support further development.\n\nPress Upgrade to close this window and start the upgrade procedure.") : "Please upgrade to enjoy all features of FitBrowser and to support further development.\n\nPress Upgrade to close this window and start the upgrade procedure.");
      AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg);
      builder.setTitle("Premium feature").setCancelable(false).setIcon(R.drawable.fitbrowserlogo);
      builder.setNegativeButton("Cancel", null);
      builder.setPositiveButton("Upgrade", new SleepDialogClickListener(this));
      AlertDialog dialog = builder.create();
      dialog.show();
    }
    return isPremium;
  }


  /**
   * Set only from the is_premium extra in onCreate, and false otherwise.
   */
  private boolean isPremium = false;
  
  public SleepStatisticsActivity() {
  }

    final void finishWithResult() {
        // Differs from the default result, so the launching activity's onActivityResult for
        // request code 0 can tell this exit apart.
        setResult(26246);
        finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        setContentView(R.layout.sleep_statistics_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.sleep_statistics_title);
        }


        toolbar.setNavigationOnClickListener(new SleepStatisticsCloseListener(this));

        long timeMillis = System.currentTimeMillis();

        String transitionName = "";
        
        Intent intent = getIntent();
        if (intent != null) {
          transitionName = intent.getStringExtra("trans_name");
          // Falls back to the current time when the extra is absent.
          timeMillis = intent.getLongExtra("start_date", System.currentTimeMillis());

          isPremium = intent.getBooleanExtra("is_premium", false);
        }

        setupTransitions(transitionName);
        
        // After recreation the existing fragment is reused, so the start date is applied only on
        // first creation.
        SleepStatisticsFragment sleepStatisticsFragment = (SleepStatisticsFragment) getSupportFragmentManager().findFragmentByTag("sleepstatfrag");

        if (sleepStatisticsFragment == null) {
          sleepStatisticsFragment = SleepStatisticsFragment.newInstance(timeMillis);
        }

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, sleepStatisticsFragment, "sleepstatfrag");
        transaction.commit();
    }

    void notifyVisibilityChanged(boolean isVisible) {
        // Forwards only when the fragment is attached under its tag.
        SleepStatisticsFragment sleepStatisticsFragment = (SleepStatisticsFragment) getSupportFragmentManager().findFragmentByTag("sleepstatfrag");
        if (sleepStatisticsFragment != null) {
            sleepStatisticsFragment.onVisibilityChanged(isVisible);
        }
    }

    /**
     * The content root takes the launching view's transition name so the shared element pairs up.
     * The enter transform runs 300 ms, fades within the first 30% of progress and carries
     * SleepTransitionListener, and the return transform adds an elevation shadow.
     */
    public void setupTransitions(String transName) {
      View rootView = findViewById(android.R.id.content);
      rootView.setTransitionName(transName);
      setEnterSharedElementCallback(new com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback());
      com.google.android.material.transition.platform.MaterialContainerTransform transition = new com.google.android.material.transition.platform.MaterialContainerTransform();
      transition.addTarget(android.R.id.content);
      transition.setDuration(300);
      transition.setFadeProgressThresholds(new com.google.android.material.transition.platform.MaterialContainerTransform.ProgressThresholds(0.0f, 0.3f));
      SleepTransitionListener listener = new SleepTransitionListener(this);
      transition.addListener(listener);
      getWindow().setSharedElementEnterTransition(transition);

      com.google.android.material.transition.platform.MaterialContainerTransform transition2 = new com.google.android.material.transition.platform.MaterialContainerTransform();
      transition2.addTarget(android.R.id.content);
      transition2.setDuration(300);
      transition2.setElevationShadowEnabled(true);
      getWindow().setSharedElementReturnTransition(transition2);
    
    }

    public static void launch(Activity activity, long startDate, View transitionView, boolean isPremium) {
      Intent intent = new Intent(activity, SleepStatisticsActivity.class);
      intent.putExtra("trans_name", ViewCompat.getTransitionName(transitionView));
      intent.putExtra("start_date", startDate);
    
      intent.putExtra("is_premium", isPremium);

    
      Bundle b = ActivityOptions.makeSceneTransitionAnimation(activity, transitionView, ViewCompat.getTransitionName(transitionView)).toBundle();
    
      // Request code 0 routes the result from finishWithResult back to the launching activity.
      activity.startActivityForResult(intent, 0, b);
    
    }



}
