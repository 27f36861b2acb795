// Stand-in for Google Fit's FitnessOptions (play-services-fitness is not served): the data types
// and session kinds an app asks to read or write, and the OAuth scopes that access implies.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FitnessOptions {

    public static final int ACCESS_WRITE = 1;

    private static final String SCOPE_PREFIX = "https://www.googleapis.com/auth/fitness.";

    private final List<Scope> impliedScopes;

    private FitnessOptions(Set<String> scopes) {
        impliedScopes = new ArrayList<>();
        for (String scope : scopes) impliedScopes.add(new Scope(scope));
    }

    public static Builder builder() {
        return new Builder();
    }

    /** One scope per area and access asked for, in the order first asked. */
    public List<Scope> getImpliedScopes() {
        return new ArrayList<>(impliedScopes);
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        private Builder() {
        }

        public Builder addDataType(DataType dataType, int access) {
            scopes.add(scope(area(dataType), access));
            return this;
        }

        public Builder accessActivitySessions(int access) {
            scopes.add(scope("activity", access));
            return this;
        }

        public Builder accessSleepSessions(int access) {
            scopes.add(scope("sleep", access));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }

        private static String scope(String area, int access) {
            return SCOPE_PREFIX + area + (access == ACCESS_WRITE ? ".write" : ".read");
        }

        /** The area whose scope covers the data type: body, location, sleep or activity. */
        private static String area(DataType type) {
            String name = type.getName();
            if (name.startsWith("com.google.heart_rate.") || name.startsWith("com.google.weight")
                    || name.startsWith("com.google.height") || name.startsWith("com.google.body.")) {
                return "body";
            }
            if (name.startsWith("com.google.distance.") || name.startsWith("com.google.speed")
                    || name.startsWith("com.google.location.")) {
                return "location";
            }
            if (name.startsWith("com.google.sleep.")) {
                return "sleep";
            }
            return "activity";
        }
    }
}
