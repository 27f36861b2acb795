// Stand-in for Google Fit's SessionReadResponse (play-services-fitness is not served): the sessions
// a SessionReadRequest selected, and for each the data sets of the types it asked for.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionReadResponse {

    private final List<Session> sessions;
    private final Map<Session, List<DataSet>> dataSets;
    private final Status status;

    /** Made by the stand-in's store when it answers a session read. */
    public SessionReadResponse(List<Session> sessions, Map<Session, List<DataSet>> dataSets, Status status) {
        this.sessions = sessions;
        this.dataSets = dataSets;
        this.status = status;
    }

    public List<Session> getSessions() {
        return new ArrayList<>(sessions);
    }

    /** All data sets read for this session. */
    public List<DataSet> getDataSet(Session session) {
        List<DataSet> sets = dataSets.get(session);
        if (sets == null) {
            throw new IllegalArgumentException("Attempting to read data for session " + session.getIdentifier()
                    + " which was not returned");
        }
        return new ArrayList<>(sets);
    }

    /** The session's data sets of this type (one per data source; empty when it has no such data). */
    public List<DataSet> getDataSet(Session session, DataType dataType) {
        List<DataSet> result = new ArrayList<>();
        for (DataSet set : getDataSet(session)) {
            if (set.getDataType().equals(dataType)) result.add(set);
        }
        return result;
    }

    public Status getStatus() {
        return status;
    }
}
