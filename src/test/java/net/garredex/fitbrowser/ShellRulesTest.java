/*
 * Robolectric unit checks of static helpers in AppSettings and WearSyncHelper: activity index
 * migration by stored version, height conversion and formatting, and locale-based unit and
 * regional defaults.
 */
package net.garredex.fitbrowser;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * Rules of the shell's settings code: activity index migration, heights, regional defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShellRulesTest {

    @Test
    public void activityIndexesMoveOnlyForVersionsOneToTen() {
        // 50 at version 5 becomes 57 and 94 at version 10 becomes 105; index 0 and versions
        // outside 1 to 10 are left unchanged.
        assertEquals(57, AppSettings.migrateActivityIndex(50, 5));
        assertEquals(105, AppSettings.migrateActivityIndex(94, 10));
        assertEquals(0, AppSettings.migrateActivityIndex(0, 5));
        assertEquals(50, AppSettings.migrateActivityIndex(50, 0));
        assertEquals(50, AppSettings.migrateActivityIndex(50, 11));
    }

    @Test
    public void heightsInBothUnits() {
        // 5 ft 9 in is 69 in × 0.0254 = 1.7526 m.
        assertEquals(1.7526, WearSyncHelper.pairToScale(Pair.create(5, 9)), 1e-9);
        // 1.75 m / 0.0254 is about 68.9 in, which rounds to 69 and prints as 5' 9"; a zero height
        // prints as "-".
        assertEquals("5' 9\"", WearSyncHelper.formatValue(1.75f, 1));
        assertEquals("-", WearSyncHelper.formatValue(0f, 0));
    }

    @Test
    public void regionalDefaults() {
        // The US defaults to measure system 1 and the UK to 0; for regional settings the UK gives
        // 2 and Germany 0.
        assertEquals(1, AppSettings.getDefaultMeasureSystem(Locale.US));
        assertEquals(0, AppSettings.getDefaultMeasureSystem(Locale.UK));
        assertEquals(2, AppSettings.getDefaultRegionalSetting(Locale.UK));
        assertEquals(0, AppSettings.getDefaultRegionalSetting(Locale.GERMANY));
    }
}
