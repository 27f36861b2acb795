/*
 * Runs a two-slide onboarding flow that obtains the activity-recognition permission and/or a
 * Google sign-in with fitness scopes before letting the user continue. Next stays locked while
 * canGoNext is false, so pressing it reaches onIllegallyRequestedNextPage, which starts whichever
 * request the launching intent asked for; a granted permission may chain into sign-in, and each
 * outcome ends in applyPermissionResult. That method fills the pending slide text, sets the
 * activity result, unlocks Next and advances, and onSlideChanged copies the pending text onto the
 * second slide. Callers launch it through start() and read RESULT_OK or RESULT_CANCELED under
 * PERMISSION_INTRO_ACTIVITY_REQUEST_CODE.
 */
package net.garredex.fitbrowser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;


import com.github.appintro.AppIntro;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public class PermissionIntroActivity extends AppIntro {

    private boolean initialized = false;
    /**
     * Returned by onCanRequestNextPage; set only by applyPermissionResult and reset to false
     * whenever slide one is shown again.
     */
    private boolean canGoNext = false;
    private boolean dirty = false;

    /**
     * These request codes tell the sign-in result in onActivityResult and the permission result in
     * onRequestPermissionsResult apart from other callbacks.
     */
    private static final int GOOGLE_FIT_PERMISSION_CODE = 3874;
    private static final int ACTIVITY_RECOGNITION_REQUEST_CODE = 3534;
    /**
     * Callers match their onActivityResult request code against this value to pick up this
     * activity's result.
     */
    static final int PERMISSION_INTRO_ACTIVITY_REQUEST_CODE = 545;

    /**
     * Both flags come from the launching intent and default to false; with both false, pressing
     * Next starts no request and canGoNext stays false.
     */
    boolean requestDynamicPermission = false;
    boolean requestFitPermission = false;

    /**
     * Text for the second slide, written by applyPermissionResult and applied in onSlideChanged;
     * empty until a result has been applied.
     */
    String pendingTitle = "";
    String pendingDescription = "";

    /**
     * Apply a permission result to the second slide.
     * @param result 0 = granted, 1 = Google sign-in not completed, 2 = activity recognition permission denied
     */
    private void applyPermissionResult(int result) {
        // Any other code sets no text and no result, but still unlocks Next and advances.
        switch (result) {
            case 0: // Granted
                pendingTitle = getString(R.string.permission_intro2_title0);
                pendingDescription = getString(R.string.permission_intro2_desc_0);
                setResult(RESULT_OK);
                break;
            case 1: // Sign-in not completed
                pendingTitle = getString(R.string.permission_intro2_title1);
                pendingDescription = getString(R.string.permission_intro2_desc_1);
                setResult(RESULT_CANCELED);
                break;
            case 2: // Activity recognition denied
                pendingTitle = getString(R.string.permission_intro2_title1);
                pendingDescription = getString(R.string.permission_intro2_desc_2);
                setResult(RESULT_CANCELED);
                break;
        }

        // Set before advancing so that onCanRequestNextPage returns true for this move.
        canGoNext = true;

        goToNextSlide(false);
    }

    private void signInToGoogleFit() {

        // When this setting is enabled the scopes implied by the fitness options are added to the
        // request; otherwise only the three fixed scopes are.
        boolean healthConnectActive = AppSettings.isPreferenceEnabled(this);

        final Scope activityRead = new Scope("https://www.googleapis.com/auth/fitness.activity.read");
        final Scope bodyWrite = new Scope("https://www.googleapis.com/auth/fitness.body.write");
        final Scope locationRead = new Scope("https://www.googleapis.com/auth/fitness.location.read");

        // In FitnessOptions access 0 is read and 1 is write, so weight, height and body fat are
        // requested for both while sleep and heart rate are read only.
        FitnessOptions.Builder optionsBuilder = FitnessOptions.builder();
        optionsBuilder.accessSleepSessions(0);
        optionsBuilder.addDataType(DataType.TYPE_SLEEP_SEGMENT, 0);

        optionsBuilder.addDataType(DataType.TYPE_HEART_RATE_BPM, 0);

        optionsBuilder.addDataType(DataType.TYPE_WEIGHT, 0);
        optionsBuilder.addDataType(DataType.TYPE_WEIGHT, 1);

        optionsBuilder.addDataType(DataType.TYPE_HEIGHT, 0);
        optionsBuilder.addDataType(DataType.TYPE_HEIGHT, 1);

        optionsBuilder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 0);
        optionsBuilder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 1);
        List<Scope> fitnessScopes = optionsBuilder.build().getImpliedScopes();

        // The array holds three fixed scopes followed by the optional implied ones; e.g. with the
        // setting on and 5 implied scopes it has 8 slots.
        int additionalScopesCount = healthConnectActive ? fitnessScopes.size() : 0;
        Scope[] additionalScopes = new Scope[3 + additionalScopesCount];

        additionalScopes[0] = activityRead;
        additionalScopes[1] = bodyWrite;
        additionalScopes[2] = locationRead;

        for (int i = 0; i < additionalScopesCount; i++) {
            additionalScopes[3 + i] = fitnessScopes.get(i);
        }

        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        // requestScopes takes one scope plus varargs, so activityRead fills the first parameter
        // and the array supplies the rest, activityRead again among them.
        gsoBuilder.requestScopes(activityRead, additionalScopes);

        GoogleSignInClient client = GoogleSignIn.getClient(this, gsoBuilder.build());

        if (client != null) {

            // The outcome arrives in onActivityResult under GOOGLE_FIT_PERMISSION_CODE.
            startActivityForResult(client.getSignInIntent(), GOOGLE_FIT_PERMISSION_CODE);
        } else {

            // No result is applied here, so Next stays locked and pressing it again retries the
            // sign-in.
            Toast.makeText(this, "Error signing in to Google", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestActivityPermission() {

        // ACTIVITY_RECOGNITION is a runtime permission only from API 29; below that it is granted
        // at install, so the flow continues as if the request had been granted.
        if (Build.VERSION.SDK_INT >= 29) {

            // The outcome arrives in onRequestPermissionsResult, which may go on to the sign-in.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, ACTIVITY_RECOGNITION_REQUEST_CODE);
        } else if (requestFitPermission) {

            // With the permission already held below API 29, the flow moves straight to sign-in
            // when it is requested, or otherwise records success.
            signInToGoogleFit();
        } else {

            applyPermissionResult(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_FIT_PERMISSION_CODE) {

            // Any result other than RESULT_OK, including backing out of the sign-in screen, is
            // recorded as sign-in not completed.
            if (resultCode == RESULT_OK) {

                applyPermissionResult(0);
            } else {

                // Handle the cancellation
                applyPermissionResult(1);
            }
        }
    }

    @Override
    public boolean onCanRequestNextPage() {
        // Next stays locked until a permission result has been applied
        return canGoNext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setColorTransitionsEnabled(true);

        setImmersiveMode();

        showStatusBar(false);

        Intent intent = getIntent();

        // Missing extras leave both request flags false.
        if (intent != null) {

            requestDynamicPermission = intent.getBooleanExtra("REQUEST_DYNAMIC_PERMISSION", false);
            requestFitPermission = intent.getBooleanExtra("REQUEST_FIT_PERMISSION", false);
        }

        // Slide one's title also serves as the marker onSlideChanged uses to tell the two slides
        // apart.
        IntroSlideFragment slide1 = IntroSlideFragment.newInstance(
                getString(R.string.permission_intro1_title),
                getString(R.string.permission_intro1_desc),
                R.drawable.fitlogo,
                androidx.core.content.ContextCompat.getColor(this, R.color.w2_circle_teal_color));

        // Slide two starts with the granted texts; onSlideChanged replaces them with the pending
        // ones each time it is shown.
        IntroSlideFragment slide2 = IntroSlideFragment.newInstance(
                getString(R.string.permission_intro2_title0),
                getString(R.string.permission_intro2_desc_0),
                R.drawable.fitlogo,
                androidx.core.content.ContextCompat.getColor(this, R.color.w2_circle_purple_color));

        addSlide(slide1);
        addSlide(slide2);

        ((Button)findViewById(R.id.skip)).setText("Cancel");

        // Default result
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        // Finishes with the result applyPermissionResult last set, or RESULT_CANCELED if none was
        // applied.
        finish();
    }

    @Override
    public void onIllegallyRequestedNextPage() {
        // Next is locked: ask for the pending permission instead

        if (requestDynamicPermission) {

            requestActivityPermission();
        } else if (requestFitPermission) {

            signInToGoogleFit();
        }

        super.onIllegallyRequestedNextPage();
    }

    @Override
    protected void onNextPressed(Fragment currentFragment) {
        super.onNextPressed(currentFragment);
    }

    @Override
    protected void onNextSlide() {
        super.onNextSlide();
    }

    @Override
    protected void onPageSelected(int newPage) {
        super.onPageSelected(newPage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == ACTIVITY_RECOGNITION_REQUEST_CODE) {

            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (granted) {

                if (requestFitPermission)
                    signInToGoogleFit(); // start google fit authorisation process
                else
                    applyPermissionResult(0); // mark slide 2 as done
            } else {

                // mark slide 2 as done with failure
                applyPermissionResult(2);
            }
        }
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        // Set again explicitly so that cancelling overrides a RESULT_OK stored by an earlier
        // grant.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSlideChanged(Fragment oldFragment, Fragment newFragment) {

        if (newFragment != null) {
            IntroSlideFragment i = (IntroSlideFragment)newFragment;

            String s = i.getTitle();

            // Any slide whose title differs from slide one's receives the pending text; a null
            // title falls to the else branch and relocks Next.
            if (s != null && !s.equals(getString(R.string.permission_intro1_title))) {
                i.setTitleText(pendingTitle);
                i.setDescriptionText(pendingDescription);

            } else {

                // Back on slide 0 — keep Next locked so illegal-request callback fires
                canGoNext = false;
            }
        }

        super.onSlideChanged(oldFragment, newFragment);
        setImmersiveMode();
    }

    /**
     * Launches the flow for a result; the flags choose what pressing Next starts, the permission
     * request going first and chaining into sign-in when both are set.
     */
    public static void start(Activity activity, boolean requestDynamicPermission, boolean requestFitPermission) {
        Intent intent = new Intent(activity, PermissionIntroActivity.class);
        intent.putExtra("REQUEST_DYNAMIC_PERMISSION", requestDynamicPermission);
        intent.putExtra("REQUEST_FIT_PERMISSION", requestFitPermission);
        activity.startActivityForResult(intent, PERMISSION_INTRO_ACTIVITY_REQUEST_CODE);
    }
}
