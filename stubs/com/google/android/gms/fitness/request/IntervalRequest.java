// Part of the Google Fit stand-in (play-services-fitness is not served): not a library class. What
// the read, session read, delete and update requests share: a time interval in milliseconds, the
// data types asked for (none for an update), and the builder steps that fill them in.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

abstract class IntervalRequest {

    final long startMillis;
    final long endMillis;
    final List<DataType> dataTypes;

    IntervalRequest(IntervalBuilder<?> b) {
        startMillis = b.startMillis;
        endMillis = b.endMillis;
        dataTypes = new ArrayList<>(b.dataTypes);
    }

    abstract static class IntervalBuilder<B extends IntervalBuilder<B>> {
        private long startMillis;
        private long endMillis;
        private final List<DataType> dataTypes = new ArrayList<>();

        B interval(long start, long end, TimeUnit timeUnit) {
            startMillis = TimeUnit.MILLISECONDS.convert(start, timeUnit);
            endMillis = TimeUnit.MILLISECONDS.convert(end, timeUnit);
            return self();
        }

        B includeDataType(DataType dataType) {
            dataTypes.add(dataType);
            return self();
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }
    }
}
