// Stand-in for Google Fit's SessionsClient (play-services-fitness is not served and its server is
// not here): reads and records sessions in the stand-in's store on the device. Each call is
// answered at once with a completed Task.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.request.FitStore;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;

public class SessionsClient {

    private final Context context;

    SessionsClient(Context context) {
        this.context = context;
    }

    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        return StoreCalls.answer(() -> FitStore.readSession(context, request));
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        return StoreCalls.run(() -> FitStore.insertSession(context, request));
    }
}
