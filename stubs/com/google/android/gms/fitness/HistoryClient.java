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

public class HistoryClient {

    private final Context context;

    HistoryClient(Context context) {
        this.context = context;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        return StoreCalls.answer(() -> FitStore.readData(context, request));
    }

    public Task<Void> insertData(DataSet dataSet) {
        return StoreCalls.run(() -> FitStore.insertData(context, dataSet));
    }

    public Task<Void> updateData(DataUpdateRequest request) {
        return StoreCalls.run(() -> FitStore.updateData(context, request));
    }

    public Task<Void> deleteData(DataDeleteRequest request) {
        return StoreCalls.run(() -> FitStore.deleteData(context, request));
    }
}
