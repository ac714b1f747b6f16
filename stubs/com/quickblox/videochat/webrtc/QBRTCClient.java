// Stand-in for the QuickBlox WebRTC SDK's client: creates call sessions and remembers them in order.
package com.quickblox.videochat.webrtc;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class QBRTCClient {
    private static final QBRTCClient INSTANCE = new QBRTCClient();
    private final List<QBRTCSession> sessions = new ArrayList<>();

    public static QBRTCClient getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized QBRTCSession createNewSessionWithOpponents(List<Integer> opponents,
            QBRTCTypes.QBConferenceType type) {
        QBRTCSession session = new QBRTCSession(opponents, type);
        sessions.add(session);
        return session;
    }

    /** Every session created so far, oldest first (a copy). */
    public synchronized List<QBRTCSession> getSessions() {
        return new ArrayList<>(sessions);
    }
}
