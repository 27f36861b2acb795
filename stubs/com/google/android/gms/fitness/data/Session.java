// Stand-in for Google Fit's Session (play-services-fitness is not served): a named span of time
// with an activity (e.g. a run or a night's sleep) and an identifier.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {

    private final String name;
    private final String identifier;
    private final String activity;
    private final long startMillis;
    private final long endMillis;

    private Session(Builder builder) {
        this.name = builder.name;
        this.activity = builder.activity;
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
        this.identifier = builder.identifier != null ? builder.identifier
                : builder.startMillis + (builder.name != null ? builder.name : "");
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public String getActivity() {
        return activity;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;
        private String identifier;
        private String activity = "unknown";
        private long startMillis;
        private long endMillis;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            this.startMillis = TimeUnit.MILLISECONDS.convert(time, timeUnit);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            this.endMillis = TimeUnit.MILLISECONDS.convert(time, timeUnit);
            return this;
        }

        /**
         * Builds without any check, whereas the library's builder rejects a session with no start
         * time, or one whose end time is set but not later than its start.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
