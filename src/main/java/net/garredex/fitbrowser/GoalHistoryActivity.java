/*
 * Shows a goal's history chart full screen by hosting one GoalHistoryFragment under the tag
 * "goalhistfrag". A caller starts it through launch, which packs the chart parameters into intent
 * extras and opens it with a shared-element transition from the tapped view. onCreate reads the
 * same keys back with defaults, installs the container transforms and attaches the fragment. The
 * premium flag from the extras decides whether showPremiumPrompt shows its dialog, and
 * finishWithResult returns RESULT_CODE to the caller.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback;

import java.util.ArrayList;

public class GoalHistoryActivity extends AppCompatActivity {
  /**
   * Sets RESULT_CODE with no data intent and finishes after the return transition, so the caller's
   * result handler can tell this exit apart from a plain back press, which reports
   * RESULT_CANCELED.
   */
  final void finishWithResult() {
    setResult(RESULT_CODE);
    finishAfterTransition();
  }

  /**
   * Returns the premium flag at once. When the flag is false it also shows a dialog that back and
   * outside taps cannot dismiss; its Cancel button only closes it, and its Upgrade button hands
   * off to GoalHistoryUpgradeListener.
   */
  public boolean showPremiumPrompt(String suffixText) {
    if (!premium) {
      String text = null;
      // With a suffix, the suffix text comes first and the standard upgrade text follows it.
      if (suffixText != null) {
        text = "\n" + suffixText + "\n\nPlease upgrade to enjoy all features of FitBrowser and to support further development.\n\nPress Upgrade to close this window and start the upgrade procedure.";
      } else {
        text = "\nPlease upgrade to enjoy all features of FitBrowser and to support further development.\n\nPress Upgrade to close this window and start the upgrade procedure.";
      }

      AlertDialog dialog =
          new AlertDialog.Builder(this)
              .setMessage(text)
              .setTitle("Premium feature")
              .setCancelable(false)
              .setIcon(R.drawable.fitbrowserlogo)
              .setNegativeButton("Cancel", null)
              .setPositiveButton("Upgrade",
                  new GoalHistoryUpgradeListener(this)).create();

      dialog.show();
    }
    return premium;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Window window = getWindow();
    // Window features must be requested before setContentView, otherwise the framework throws.
    window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

    setContentView(R.layout.goal_history_activity);
    Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      supportActionBar.setTitle(R.string.goal_history_title);
    }
    // The toolbar's up arrow goes to GoalHistoryCloseListener instead of the default up
    // navigation.
    myToolbar.setNavigationOnClickListener(new GoalHistoryCloseListener(this));

    long endDate = System.currentTimeMillis();
    String transName = "";
    int resolution = 4;
    int chartType = 3;
    ArrayList<Integer> resultFilter = null;
    ArrayList<String> exerciseFilter = null;
    String goalTitle = "";
    int goalColor = getResources().getColor(R.color.barData_color);

    Intent intent = getIntent();
    if (intent != null) {
      transName = intent.getStringExtra("trans_name");
      // "start_date" carries the end date, matching the key launch writes it under; renaming
      // either side breaks the hand-off.
      endDate = intent.getLongExtra("start_date", System.currentTimeMillis());
      resolution = intent.getIntExtra("resolution", 4);
      chartType = intent.getIntExtra("barchart_type", 3);
      goalTitle = intent.getStringExtra("goal_title");
      resultFilter = intent.getIntegerArrayListExtra("barchart_filter");
      exerciseFilter = intent.getStringArrayListExtra("barchart_exercisefilter");
      goalColor = intent.getIntExtra("goal_color", goalColor);
      premium = intent.getBooleanExtra("is_premium", false);
    }
    // Missing filter lists and a missing title become empty values, so the fragment never receives
    // null for them.
    if (resultFilter == null) resultFilter = new ArrayList<>();
    if (exerciseFilter == null) exerciseFilter = new ArrayList<>();
    if (goalTitle == null) goalTitle = "";

    applyTransitions(transName);

    FragmentManager manager = getSupportFragmentManager();
    // After recreation the fragment manager has already restored the fragment under its tag, so
    // that instance and its state are reused; a new one is built only on first start.
    GoalHistoryFragment fragment = (GoalHistoryFragment)manager.findFragmentByTag("goalhistfrag");
    if (fragment == null) {
      fragment = GoalHistoryFragment.newInstance(endDate, resolution, chartType, resultFilter, exerciseFilter, goalTitle, goalColor);
    }

    FragmentTransaction ta = getSupportFragmentManager().beginTransaction();
    ta.replace(R.id.frame_container, fragment, "goalhistfrag");
    ta.commit();
  }

  /**
   * Forwards the refresh flag to the hosted fragment and does nothing if no fragment is attached.
   */
  private void propagateRefresh(boolean needToRefresh) {
    GoalHistoryFragment fragment =
        (GoalHistoryFragment)getSupportFragmentManager().findFragmentByTag("goalhistfrag");

    if (fragment != null) {
      fragment.onVisibilityChanged(needToRefresh);
    }
  }

  public void applyTransitions(String transName) {
    // The content view takes the caller's transition name so it pairs with the shared element
    // passed in launch.
    findViewById(android.R.id.content).setTransitionName(transName);
    setEnterSharedElementCallback(new MaterialContainerTransformSharedElementCallback());

    MaterialContainerTransform inTra = new MaterialContainerTransform();
    inTra.addTarget(android.R.id.content);
    inTra.setDuration(300);
    // The incoming content fades in over the first 30% of the 300 ms transform.
    inTra.setFadeProgressThresholds(new MaterialContainerTransform.ProgressThresholds(0.0f, 0.3f));
    inTra.addListener(new GoalHistoryTransitionListener(this));
    getWindow().setSharedElementEnterTransition(inTra);

    MaterialContainerTransform outTra = new MaterialContainerTransform();
    outTra.addTarget(android.R.id.content);
    outTra.setDuration(300);
    outTra.setElevationShadowEnabled(true);
    getWindow().setSharedElementReturnTransition(outTra);
  }

  public View getFrameContainer() {
    return findViewById(R.id.frame_container);
  }

  /**
   * The view's transition name is used both as the extra and as the shared-element name, so
   * onCreate can give the content the same name and the transform runs between the two views.
   */
  public static void launch(Activity activity, long endDate, int resolution, int chartType, ArrayList<Integer> resultFilter, ArrayList<String> exerciseFilter, String goalTitle, View view, boolean premium, int goalColor) {
    Intent intent = new Intent(activity, GoalHistoryActivity.class);
    intent.putExtra("trans_name", ViewCompat.getTransitionName(view));
    intent.putExtra("start_date", endDate);
    intent.putExtra("is_premium", premium);
    intent.putExtra("resolution", resolution);
    intent.putExtra("barchart_type", chartType);
    intent.putExtra("goal_title", goalTitle);
    intent.putExtra("goal_color", goalColor);
    intent.putIntegerArrayListExtra("barchart_filter", resultFilter);
    if (exerciseFilter != null) {
      intent.putStringArrayListExtra("barchart_exercisefilter", exerciseFilter);
    }

    ActivityOptions options = ActivityOptions
        .makeSceneTransitionAnimation(activity, view, ViewCompat.getTransitionName(view));

    // Request code 0; the result, including RESULT_CODE, comes back to the calling activity's
    // onActivityResult.
    activity.startActivityForResult(intent, 0, options.toBundle());
  }

  public static final int RESULT_CODE = 26246;

  private boolean premium = false;

  private boolean transitionRunning = false;

  final void setTransitionRunning(boolean running) {
    transitionRunning = running;
  }
}
