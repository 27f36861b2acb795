// Part of the Google Fit stand-in (play-services-fitness is not served and its server is not here):
// not a library class. How the clients answer: each call to the stand-in's store is made at once
// and handed back as a completed Task, failed when the store throws.
package com.google.android.gms.fitness;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.function.Supplier;

final class StoreCalls {

    private StoreCalls() {
    }

    static <T> Task<T> answer(Supplier<T> call) {
        try {
            return Tasks.forResult(call.get());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    /** A store call that answers nothing: a Task of Void. */
    static Task<Void> run(Runnable call) {
        return answer(() -> {
            call.run();
            return null;
        });
    }
}
