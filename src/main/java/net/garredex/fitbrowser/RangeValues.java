package net.garredex.fitbrowser;

/**
 * Heart rate zone bounds from the age stored in setting "43". The maximum heart rate is 220 minus
 * the age; zone 0 (rest) starts at 0 and zones 1 to 5 start at 50, 60, 70, 80 and 90 percent of
 * the maximum. Example: age 40 gives a maximum of 180 and zone starts 0, 90, 108, 126, 144, 162.
 */
class RangeValues {

    static int getValue(int age, int zone) {
        if (zone == 0)
            return 0;
        return Math.round(getDefault(age) * (40 + 10 * zone) / 100f);
    }

    static int getDefault(int age) {
        return 220 - age;
    }
}
