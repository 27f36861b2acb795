// Stand-in for Google Fit's SessionInsertRequest (play-services-fitness is not served): a session
// to record for the calling app.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Session;

public class SessionInsertRequest {

    final Session session;

    private SessionInsertRequest(Builder b) {
        session = b.session;
    }

    public static class Builder {
        private Session session;

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public SessionInsertRequest build() {
            if (session == null) throw new IllegalStateException("Must specify a valid session");
            return new SessionInsertRequest(this);
        }
    }
}
