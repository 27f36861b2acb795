// Stand-in for Google Fit's ConfigClient (play-services-fitness is not served and its server is
// not here): reads and creates the app's custom data types, kept in the stand-in's store.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.request.FitStore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {

    /** Fit's status code for a data type that does not exist. */
    private static final int DATA_TYPE_NOT_FOUND = 5003;

    private final Context context;

    ConfigClient(Context context) {
        this.context = context;
    }

    /** The custom data type of this name; fails when it was never created. */
    public Task<DataType> readDataType(String dataTypeName) {
        try {
            DataType type = FitStore.readDataType(context, dataTypeName);
            if (type == null) {
                return Tasks.forException(new ApiException(new Status(DATA_TYPE_NOT_FOUND,
                        "Data type not found: " + dataTypeName)));
            }
            return Tasks.forResult(type);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DataType> createCustomDataType(DataTypeCreateRequest request) {
        return StoreCalls.answer(() -> FitStore.createCustomDataType(context, request));
    }
}
