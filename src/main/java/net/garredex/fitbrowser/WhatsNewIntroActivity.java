/*
 * Runs a two-slide intro, each slide with its own title, description, image and background colour,
 * and closes itself when the user presses done or skip. Other screens open it through start, which
 * needs only an Activity.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;

/**
 * Shown once after an update from a settings version below 36 (setting "999"): the slides of the
 * features added since.
 */
public class WhatsNewIntroActivity extends AppIntro {

    /**
     * Uses an explicit intent with no extras, so the slides take nothing from the caller.
     */
    public static void start(Activity a) {
        a.startActivity(new Intent(a, WhatsNewIntroActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Blends each slide's background colour into the next one's while the user swipes between
        // them.
        setColorTransitionsEnabled(true);

        setImmersiveMode();

        showStatusBar(false);

        addSlide(IntroSlideFragment.newInstance(
                getString(R.string.app_intro7_title),
                getString(R.string.app_intro7_desc),
                R.drawable.db1,
                ContextCompat.getColor(this, R.color.w2_circle_purple_color)));
        addSlide(IntroSlideFragment.newInstance(
                getString(R.string.app_intro66_title),
                getString(R.string.app_intro66_desc),
                R.drawable.activities1,
                ContextCompat.getColor(this, R.color.w2_circle_blue_color)));
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // The base handling runs first; finish then closes the intro and returns to the screen
        // that started it.
        finish();
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Skip ends the intro just as done does, so both ways out leave by the same path.
        finish();
    }
}
