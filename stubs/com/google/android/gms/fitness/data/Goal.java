// Stand-in for Google Fit's Goal (play-services-fitness is not served): only its Recurrence, which
// the app's stored goals carry (the unit: day, week or month; the count is always 1 here).
package com.google.android.gms.fitness.data;

public abstract class Goal {

    private Goal() {
    }

    public static class Recurrence {
        private final int unit;

        public Recurrence(int count, int unit) {
            this.unit = unit;
        }

        public int getUnit() {
            return unit;
        }
    }
}
