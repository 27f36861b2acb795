/*
 * Shows the settings screen, hosting WearSyncHelper as its settings fragment under the tag
 * "settingfrag". Callers open it through start, which passes the premium flag as an extra;
 * onCreate reads the flag and hands it to the fragment. The result defaults to RESULT_OK, and
 * finishWithResult replaces it with a distinct code before closing.
 */
package net.garredex.fitbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    private boolean isPremium = false;
    
    
    public SettingsActivity() {
    }

    /**
     * The app's settings, as the settings fragment reads and writes them.
     */
    AppSettings getSettings() {
        // Builds a new AppSettings from this activity on each call.
        return new AppSettings(this);
    }

    public void finishWithResult() {
        // Overrides the RESULT_OK set in onCreate, so the caller can tell this exit from a plain
        // back navigation; finishAfterTransition plays any return transition before closing.
        setResult(26246);
        finishAfterTransition();
    }

    
    /**
     * Registers the launcher under one key through parent's result registry, so this may run once
     * parent is STARTED (from a menu click).
     */
    public static void start(AppCompatActivity parent, boolean isPremium, ActivityResultCallback<ActivityResult> callback) {
      Intent intent = new Intent(parent, SettingsActivity.class);
      intent.putExtra("is_premium", isPremium);
      ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
      // The launcher is not kept; the callback given here receives the ActivityResult with either
      // RESULT_OK or the code from finishWithResult.
      ActivityResultLauncher<Intent> launcher = parent.getActivityResultRegistry().register("settings", contract, callback);
      launcher.launch(intent);
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes next.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        setContentView(R.layout.goal_history_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_settings);
        }


        toolbar.setNavigationOnClickListener(new SettingsCloseListener(this));

        long timeMillis = System.currentTimeMillis();
        int resolution = 4;
        int type = 3;

        ArrayList<Integer> order = null;
        String title = null;
        
        Intent intent = getIntent();
        if (intent != null) {
            timeMillis = intent.getLongExtra("start_date", System.currentTimeMillis());
            resolution = intent.getIntExtra("resolution", 4);
            type = intent.getIntExtra("barchart_type", 3);
            title = intent.getStringExtra("goal_title");
          order = intent.getIntegerArrayListExtra("barchart_filter");
          
          isPremium = intent.getBooleanExtra("is_premium", false);
        }

        if (order == null) {
            order = new ArrayList<>();
        }
        
        // Sets the default result for leaving through back or up.
        setResult(RESULT_OK);

        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is reused instead of built again with newInstance.
        WearSyncHelper settingsFragment = (WearSyncHelper) getSupportFragmentManager().findFragmentByTag("settingfrag");

        if (settingsFragment == null) {
          settingsFragment = WearSyncHelper.newInstance(isPremium);
        }

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, settingsFragment, "settingfrag");
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.action_help) {
        // Opens the help page in whatever app handles ACTION_VIEW for web links, and the item
        // still goes on to super.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/settings.html"));
        startActivity(intent);
      }
      return super.onOptionsItemSelected(item);
    }

}
