// Stand-in for Google Fit's DataUpdateRequest (play-services-fitness is not served): a data set
// that replaces its source's points in a time interval.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

public class DataUpdateRequest extends IntervalRequest {

    final DataSet dataSet;

    private DataUpdateRequest(Builder b) {
        super(b);
        dataSet = b.dataSet;
    }

    public static class Builder extends IntervalBuilder<Builder> {
        private DataSet dataSet;

        public Builder setDataSet(DataSet dataSet) {
            this.dataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            return interval(startTime, endTime, timeUnit);
        }

        public DataUpdateRequest build() {
            return new DataUpdateRequest(this);
        }
    }
}
