// Stand-in for the QuickBlox WebRTC SDK's call session: records opponents, type and whether it started.
// A call starts only for a caller logged in to the chat service, which carries the call signalling.
package com.quickblox.videochat.webrtc;

import com.quickblox.chat.QBChatService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QBRTCSession {
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType type;
    private volatile Map<String, String> userInfo;
    private volatile Integer callerId;

    QBRTCSession(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        this.opponents = new ArrayList<>(opponents);
        this.type = type;
    }

    public List<Integer> getOpponents() { return opponents; }
    public QBRTCTypes.QBConferenceType getConferenceType() { return type; }

    public void startCall(Map<String, String> userInfo) {
        if (!QBChatService.getInstance().isLoggedIn()) return;
        callerId = QBChatService.getInstance().getUser().getId();
        this.userInfo = userInfo == null ? new HashMap<String, String>() : userInfo;
    }

    public boolean isStarted() { return userInfo != null; }
    public Integer getCallerID() { return callerId; }
}
