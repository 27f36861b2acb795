package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches FitBrowser under Robolectric (SDK 35) through its launcher intent,
 * lets it settle, follows a screen it opens at once (the intro on a first start), writes a
 * screenshot of the screen on top to target/start.png and prints its visible text. With the
 * argument "signed-in" the run starts as a returning user signed in through the sign-in stand-in,
 * so the main screen shows.
 */
public final class StartApp {

    public static void main(String[] args) {
        if (args.length > 0 && args[0].equals("signed-in"))
            System.setProperty("start.signedIn", "true");
        // Real pixels need Robolectric's native graphics, whose library android-all 15 (SDK 35)
        // carries for Linux on x86-64 and on Arm alike.
        System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
        public static class Screen {

        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            if (Boolean.getBoolean("start.signedIn"))
                TestSupport.returningUser();

            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity top = Robolectric.buildActivity(FitBrowser.class, launch).setup().get();
            settle();

            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                top = Robolectric.buildActivity(screen, next).setup().get();
                settle();
            }

            View root = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Screen: " + top.getClass().getSimpleName() + " (screenshot " + png.getPath() + ")");
            printText(root);
        }

        /**
         * Runs what is due on the main thread, animations included.
         */
        private static void settle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }

        private static void printText(View view) {
            if (!view.isShown())
                return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
