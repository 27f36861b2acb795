/*
 * Runs a twelve-slide onboarding walkthrough built on the AppIntro library and reports back to the
 * activity that launched it. launch starts it for a result, and onCreate builds each slide from a
 * title, description, image and background color, then adds them in the order shown. Pressing Done
 * or Skip ends it with RESULT_OK in both cases.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;

public class FirstTimeIntroActivity
  extends AppIntro {

  /**
   * Starts the intro for a result with request code 445, so the caller's onActivityResult must
   * compare against that same number to recognize it.
   */
  public static void launch(Activity a) {
    Intent intent = new Intent(a, FirstTimeIntroActivity.class);
    a.startActivityForResult(intent, 445);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The library blends the background between slides, using the color each slide receives as its
    // fourth argument.
    setColorTransitionsEnabled(true);

    // Hides the system bars for a full-screen intro, and the status bar stays hidden as well.
    setImmersiveMode();

    showStatusBar(false);

    // Variable names follow neither display order nor string numbering; the addSlide calls below
    // decide what the user sees, so g (intro7 strings) comes second and h (intro2) third.
    IntroSlideFragment f = IntroSlideFragment.newInstance(
      getString(R.string.app_intro1_title),
      getString(R.string.app_intro1_desc),
      R.drawable.fitbrowserlogo,
      ContextCompat.getColor(this,R.color.w2_circle_teal_color));
    IntroSlideFragment g = IntroSlideFragment.newInstance(
      getString(R.string.app_intro7_title),
      getString(R.string.app_intro7_desc),
      R.drawable.db1,
      ContextCompat.getColor(this,R.color.w2_circle_purple_color));
    IntroSlideFragment h = IntroSlideFragment.newInstance(
      getString(R.string.app_intro2_title),
      getString(R.string.app_intro2_desc),
      R.drawable.goals1,
      ContextCompat.getColor(this,R.color.w2_circle_orange_color));
    IntroSlideFragment i = IntroSlideFragment.newInstance(
      getString(R.string.app_intro3_title),
      getString(R.string.app_intro3_desc),
      R.drawable.sleep,
      ContextCompat.getColor(this,R.color.w2_circle_cyan_color));
    IntroSlideFragment j = IntroSlideFragment.newInstance(
      getString(R.string.app_intro4_title),
      getString(R.string.app_intro4_desc),
      R.drawable.hr1,
      ContextCompat.getColor(this,R.color.w2_circle_red_color));
    // Unlike the other slides, this title and text are literals rather than string resources, so
    // they are not localized.
    IntroSlideFragment k = IntroSlideFragment.newInstance(
      "Weight manager",
      "See your weight and BMI trends over time.\n\n" +
      "Advanced weight goal management: choose if you want to " +
      "lose, gain or maintain weight over a time period.\n\n" +
      "See your body fat ratio or lean body mass trends.",
      R.drawable.weight1,
      ContextCompat.getColor(this,R.color.w2_circle_purple_color));
    IntroSlideFragment l = IntroSlideFragment.newInstance(
      getString(R.string.app_intro5_title),
      getString(R.string.app_intro5_desc),
      R.drawable.acthour1,
      ContextCompat.getColor(this,R.color.w2_circle_lightgreen_color));
    IntroSlideFragment m = IntroSlideFragment.newInstance(
      getString(R.string.app_intro66_title),
      getString(R.string.app_intro66_desc),
      R.drawable.activities1,
      ContextCompat.getColor(this,R.color.w2_circle_blue_color));
    IntroSlideFragment n = IntroSlideFragment.newInstance(
      getString(R.string.app_intro77_title),
      getString(R.string.app_intro77_desc),
      R.drawable.act_detail1,
      ContextCompat.getColor(this,R.color.w2_circle_cyan_color));
    IntroSlideFragment o = IntroSlideFragment.newInstance(
      getString(R.string.app_intro6_title),
      getString(R.string.app_intro6_desc),
      R.drawable.history,
      ContextCompat.getColor(this,R.color.w2_circle_deeppurple_color));
    IntroSlideFragment p = IntroSlideFragment.newInstance(
      getString(R.string.app_intro8_title),
      getString(R.string.app_intro8_desc),
      R.drawable.widgetmultpreview,
      ContextCompat.getColor(this,R.color.w2_circle_darkgreen_color));
    IntroSlideFragment w = IntroSlideFragment.newInstance(
      getString(R.string.app_intro9_title),
      getString(R.string.app_intro9_desc),
      R.drawable.wearos,
      ContextCompat.getColor(this,R.color.w2_circle_pink_color));
    // Slides appear in exactly this sequence, so adding or reordering a slide means changing these
    // calls.
    addSlide(f);
    addSlide(g);
    addSlide(h);
    addSlide(i);
    addSlide(j);
    addSlide(k);
    addSlide(l);
    addSlide(m);
    addSlide(n);
    addSlide(o);
    addSlide(p);
    addSlide(w);
  }

  @Override
  protected void onDonePressed(Fragment currentFragment) {
    super.onDonePressed(currentFragment);
    // Skip and Done both return RESULT_OK, so the launching activity cannot tell whether the user
    // went through every slide.
    setResult(RESULT_OK);
    this.finish();
  }

  @Override
  protected void onSkipPressed(Fragment currentFragment) {
    super.onSkipPressed(currentFragment);
    setResult(RESULT_OK);
    this.finish();
  }

}
