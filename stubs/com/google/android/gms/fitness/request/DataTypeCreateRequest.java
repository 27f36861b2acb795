// Stand-in for Google Fit's DataTypeCreateRequest (play-services-fitness is not served): the name
// and fields of a custom data type for the calling app.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Field;

import java.util.ArrayList;
import java.util.List;

public class DataTypeCreateRequest {

    final String name;
    final List<Field> fields;

    private DataTypeCreateRequest(Builder b) {
        name = b.name;
        fields = new ArrayList<>(b.fields);
    }

    public static class Builder {
        private String name;
        private final List<Field> fields = new ArrayList<>();

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder addField(Field field) {
            fields.add(field);
            return this;
        }

        public DataTypeCreateRequest build() {
            return new DataTypeCreateRequest(this);
        }
    }
}
