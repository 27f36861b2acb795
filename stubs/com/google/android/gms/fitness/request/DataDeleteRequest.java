// Stand-in for Google Fit's DataDeleteRequest (play-services-fitness is not served): the calling
// app's points of some data types in a time interval, to delete.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataDeleteRequest {

    final long startMillis;
    final long endMillis;
    final List<DataType> dataTypes;

    private DataDeleteRequest(Builder b) {
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        dataTypes = new ArrayList<>(b.dataTypes);
    }

    public static class Builder {
        private long startMillis;
        private long endMillis;
        private final List<DataType> dataTypes = new ArrayList<>();

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startMillis = TimeUnit.MILLISECONDS.convert(startTime, timeUnit);
            endMillis = TimeUnit.MILLISECONDS.convert(endTime, timeUnit);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public DataDeleteRequest build() {
            return new DataDeleteRequest(this);
        }
    }
}
