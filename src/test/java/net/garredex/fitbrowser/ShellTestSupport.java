package net.garredex.fitbrowser;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the device into the states the shell tests start from: a granted activity permission, a
 * Google account signed in through the sign-in stand-in, a start that is not the first one.
 */
public final class ShellTestSupport {

    private ShellTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantActivityPermission() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /**
     * Signs in with the scopes FitBrowser asks for (the three fixed ones and those of its
     * FitnessOptions), as the stand-in sign-in screen records them.
     */
    public static void signIn() {
        FitnessOptions.Builder builder = FitnessOptions.builder();
        builder.accessSleepSessions(0);
        builder.accessActivitySessions(0);
        DataType[] read = {DataType.TYPE_SLEEP_SEGMENT, DataType.TYPE_HEART_RATE_BPM, DataType.TYPE_WEIGHT, DataType.TYPE_HEIGHT,
                DataType.TYPE_BODY_FAT_PERCENTAGE, DataType.TYPE_HEART_POINTS, DataType.TYPE_MOVE_MINUTES, DataType.TYPE_DISTANCE_DELTA,
                DataType.TYPE_LOCATION_SAMPLE, DataType.TYPE_CALORIES_EXPENDED, DataType.TYPE_SPEED, DataType.TYPE_ACTIVITY_SEGMENT};
        for (DataType type : read)
            builder.addDataType(type, 0);
        builder.addDataType(DataType.TYPE_WEIGHT, 1);
        builder.addDataType(DataType.TYPE_HEIGHT, 1);
        builder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 1);
        List<Scope> scopes = new ArrayList<>(builder.build().getImpliedScopes());
        scopes.add(new Scope("https://www.googleapis.com/auth/fitness.activity.read"));
        scopes.add(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        scopes.add(new Scope("https://www.googleapis.com/auth/fitness.location.read"));
        StandInSignInActivity.signIn(context(), "user@example.com", scopes.toArray(new Scope[0]));
    }

    /**
     * A returning user: started before, permission granted, signed in.
     */
    public static AppSettings returningUser() {
        AppSettings settings = new AppSettings(context());
        settings.putLongSetting(AppSettings.STARTS, 1, true);
        grantActivityPermission();
        signIn();
        return settings;
    }
}
