// Stand-in for Google Fit's DataDeleteRequest (play-services-fitness is not served): the calling
// app's points of some data types in a time interval, to delete.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataDeleteRequest extends IntervalRequest {

    private DataDeleteRequest(Builder b) {
        super(b);
    }

    public static class Builder extends IntervalBuilder<Builder> {

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            return interval(startTime, endTime, timeUnit);
        }

        public Builder addDataType(DataType dataType) {
            return includeDataType(dataType);
        }

        public DataDeleteRequest build() {
            return new DataDeleteRequest(this);
        }
    }
}
