// Stand-in for Google Fit's DataSource (play-services-fitness is not served): where data points
// come from: data type, raw or derived, app package and stream name.
package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * Unlike the library's DataSource, this stub keeps no device and has no stream identifier, so
 * equality and hashing rest only on the source type, data type name, app package and stream name.
 */
public final class DataSource {

    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;
    private final int type;
    private final String appPackageName;
    private final String streamName;

    private DataSource(Builder builder) {
        this.dataType = builder.dataType;
        this.type = builder.type;
        this.appPackageName = builder.appPackageName;
        this.streamName = builder.streamName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getType() {
        return type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getStreamName() {
        return streamName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataSource)) return false;
        DataSource other = (DataSource) o;
        return type == other.type && dataType.getName().equals(other.dataType.getName())
                && String.valueOf(appPackageName).equals(String.valueOf(other.appPackageName))
                && streamName.equals(other.streamName);
    }

    @Override
    public int hashCode() {
        return (dataType.getName() + ":" + appPackageName + ":" + streamName).hashCode() * 31 + type;
    }

    public static final class Builder {
        private DataType dataType;
        private int type = -1;
        private String appPackageName;
        private String streamName = "";

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAppPackageName(String packageName) {
            this.appPackageName = packageName;
            return this;
        }

        public Builder setAppPackageName(Context context) {
            return setAppPackageName(context.getPackageName());
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName == null ? "" : streamName;
            return this;
        }

        public DataSource build() {
            if (dataType == null) throw new IllegalStateException("Must set data type");
            if (type < 0) throw new IllegalStateException("Must set data source type");
            return new DataSource(this);
        }
    }
}
