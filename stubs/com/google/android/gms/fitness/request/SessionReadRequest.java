// Stand-in for Google Fit's SessionReadRequest (play-services-fitness is not served): the sessions
// to read (time interval, all apps or the caller's, sleep or activity sessions, one identifier) and
// the data types to read for each.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionReadRequest {

    final long startMillis;
    final long endMillis;
    final List<DataType> dataTypes;
    final boolean allApps;
    final boolean sleepSessions;
    final String sessionId;

    private SessionReadRequest(Builder b) {
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        dataTypes = new ArrayList<>(b.dataTypes);
        allApps = b.allApps;
        sleepSessions = b.sleepSessions;
        sessionId = b.sessionId;
    }

    public static class Builder {
        private long startMillis;
        private long endMillis;
        private final List<DataType> dataTypes = new ArrayList<>();
        private boolean allApps;
        private boolean sleepSessions;
        private String sessionId;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startMillis = TimeUnit.MILLISECONDS.convert(startTime, timeUnit);
            endMillis = TimeUnit.MILLISECONDS.convert(endTime, timeUnit);
            return this;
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
            dataTypes.add(dataType);
            return this;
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
