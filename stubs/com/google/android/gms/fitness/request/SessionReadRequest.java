// Stand-in for Google Fit's SessionReadRequest (play-services-fitness is not served): the sessions
// to read (time interval, all apps or the caller's, sleep or activity sessions, one identifier) and
// the data types to read for each.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class SessionReadRequest extends IntervalRequest {

    final boolean allApps;
    final boolean sleepSessions;
    final String sessionId;

    private SessionReadRequest(Builder b) {
        super(b);
        allApps = b.allApps;
        sleepSessions = b.sleepSessions;
        sessionId = b.sessionId;
    }

    public static class Builder extends IntervalBuilder<Builder> {
        private boolean allApps;
        private boolean sleepSessions;
        private String sessionId;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            return interval(startTime, endTime, timeUnit);
        }

        public Builder readSessionsFromAllApps() {
            allApps = true;
            return this;
        }

        /** The stand-in keeps all data on the device, so there is no server to ask. */
        public Builder enableServerQueries() {
            return this;
        }

        /** Sleep sessions are returned instead of the activity sessions a read returns by default. */
        public Builder includeSleepSessions() {
            sleepSessions = true;
            return this;
        }

        public Builder read(DataType dataType) {
            return includeDataType(dataType);
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
