/*
 * A table from each MaterialDayPicker.Weekday ordinal to a number, 1 for Monday through 7 for
 * Sunday, for switching over that enum.
 */
package net.garredex.fitbrowser;

import ca.antonious.materialdaypicker.MaterialDayPicker;

class WeekdayMapping {
    /**
     * The table is sized by the enum's value count when the class loads, so every ordinal has a
     * slot, and any ordinal not assigned below keeps 0.
     */
    static final int[] $SwitchMap$ca$antonious$materialdaypicker$MaterialDayPicker$Weekday = new int[MaterialDayPicker.Weekday.values().length];

    static {
        // Each entry sits in its own try block. A constant that is missing from the library at run
        // time raises NoSuchFieldError only for that entry, which is caught, so that slot stays 0
        // and the rest are still filled.
        try {
            $SwitchMap$ca$antonious$materialdaypicker$MaterialDayPicker$Weekday[MaterialDayPicker.Weekday.MONDAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ca$antonious$materialdaypicker$MaterialDayPicker$Weekday[MaterialDayPicker.Weekday.TUESDAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ca$antonious$materialdaypicker$MaterialDayPicker$Weekday[MaterialDayPicker.Weekday.WEDNESDAY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ca$antonious$materialdaypicker$MaterialDayPicker$Weekday[MaterialDayPicker.Weekday.THURSDAY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ca$antonious$materialdaypicker$MaterialDayPicker$Weekday[MaterialDayPicker.Weekday.FRIDAY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ca$antonious$materialdaypicker$MaterialDayPicker$Weekday[MaterialDayPicker.Weekday.SATURDAY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$ca$antonious$materialdaypicker$MaterialDayPicker$Weekday[MaterialDayPicker.Weekday.SUNDAY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
