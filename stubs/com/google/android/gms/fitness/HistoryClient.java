// Stand-in for Google Fit's HistoryClient (play-services-fitness is not served and its server is
// not here): reads, inserts, updates and deletes data points in the stand-in's store on the device
// (filesDir/fit-store.json). Each call is answered at once with a completed Task.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.request.FitStore;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {

    private final Context context;

    HistoryClient(Context context) {
        this.context = context;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        try {
            return Tasks.forResult(FitStore.readData(context, request));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> insertData(DataSet dataSet) {
        try {
            FitStore.insertData(context, dataSet);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> updateData(DataUpdateRequest request) {
        try {
            FitStore.updateData(context, request);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> deleteData(DataDeleteRequest request) {
        try {
            FitStore.deleteData(context, request);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
