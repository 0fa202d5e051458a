/*
 * Stand-in for the classroom SDK's client (not the real SDK): it holds the room state that the real
 * client gets on joining, keeps the listeners it is given in public fields where a caller can reach
 * them, and keeps the stream lists and the stream observer that the room's pushes are matched against.
 */
package com.bokecc.sskt.base;

import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnBarLeyClientObserver;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherSpeakDown;
import com.bokecc.sskt.base.callback.OnUserSyncMessageListener;

import org.json.JSONException;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;

public class CCAtlasClient {

    private static final CCAtlasClient INSTANCE = new CCAtlasClient();

    public static CCAtlasClient getInstance() {
        return INSTANCE;
    }

    /** Receives the remote streams that may be subscribed to, and those that went away. */
    public interface StreamObserver {
        void onStreamAllowSub(SubscribeRemoteStream stream);

        void onStreamRemoved(SubscribeRemoteStream stream);
    }

    public interface OnAGEListener {
        void onRemoteVideoListener(int uid);

        void onJoinChannelListener(int uid);

        void onUserOfflineListener(int uid);
    }

    /** Owns the RTC engine that the class is pushed through. */
    public static class WorkerThread {
        private final RtcEngine rtcEngine = new RtcEngine();

        public RtcEngine getRtcEngine() {
            return rtcEngine;
        }
    }

    public final ArrayList<SubscribeRemoteStream> mNotifyRemoteStreams = new ArrayList<>();
    public final ArrayList<SubscribeRemoteStream> mSubableRemoteStreams = new ArrayList<>();
    public final ArrayList<CCStream> mAllRemoteStreams = new ArrayList<>();
    public StreamObserver mClientObserver;

    public OnBarLeyClientObserver mBarLeyClientObserver;
    public OnBarLeyListener mBarLeyListener;
    public OnUserSyncMessageListener mUserSyncMessageListener;
    public OnDoubleTeacherSpeakDown mDoubleTeacherSpeakDown;
    public OnAGEListener mAgeListener;

    /** What kickOut, dealUserSync and assistantUpdateSpeakStatus were given, newest last. */
    public final ArrayList<String> mKickedUserIds = new ArrayList<>();
    public long mSyncTimestamp;
    public String mAssistantSpeakStatus;

    private final WorkerThread workerThread = new WorkerThread();
    private CCInteractBean interactBean;
    private int role;
    private boolean roomLive;
    private String domainUrl = "";
    private String localStreamId = "";

    /** Enters a room as the given user: the state that the real client receives when it joins. */
    public void join(CCInteractBean interactBean, int role, boolean roomLive) {
        this.interactBean = interactBean;
        this.role = role;
        this.roomLive = roomLive;
    }

    /** The API server's address; read once, when the library first sends a request. */
    public void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    /** The id under which the own camera stream is published. */
    public void setLocalStreamId(String localStreamId) {
        this.localStreamId = localStreamId;
    }

    /** The stand-in hands every speak push to the registered listeners, so there is nothing to switch. */
    public void isBarLeyClass(boolean barLeyClass) {
    }

    public CCInteractBean getInteractBean() {
        return interactBean;
    }

    public int getRole() {
        return role;
    }

    public boolean isRoomLive() {
        return roomLive;
    }

    public String getRoomId() {
        return interactBean.getRoom().getRoomId();
    }

    public String getUserId() {
        return interactBean.getUserId();
    }

    public String getUserIdInPusher() {
        return interactBean.getUserId();
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public String getLocalStreamId() {
        return localStreamId;
    }

    public String getCameraStreamId() {
        return localStreamId;
    }

    public WorkerThread getWorkerThread() {
        return workerThread;
    }

    public void setOnBarLeyClientObserver(OnBarLeyClientObserver observer) {
        mBarLeyClientObserver = observer;
    }

    public void setOnBarLeyListener(OnBarLeyListener listener) {
        mBarLeyListener = listener;
    }

    public void setUserSyncMessageListener(OnUserSyncMessageListener listener) {
        mUserSyncMessageListener = listener;
    }

    public void setDoubleTeacherSpeakDownListener(OnDoubleTeacherSpeakDown listener) {
        mDoubleTeacherSpeakDown = listener;
    }

    public void setOnAgeListener(OnAGEListener listener) {
        mAgeListener = listener;
    }

    /** Leaves the room: its streams are dropped and the own user is no longer in it. */
    public void leave(CCAtlasCallBack<Void> callBack) {
        mNotifyRemoteStreams.clear();
        mSubableRemoteStreams.clear();
        mAllRemoteStreams.clear();
        interactBean = null;
        if (callBack != null) callBack.onSuccess(null);
    }

    /** A raised or lowered hand, which the room hands back to every member as a hand-up push. */
    public void handup(boolean hand, String userId) throws JSONException {
        if (mBarLeyListener != null) mBarLeyListener.onHandup(userId, hand);
    }

    public void kickOut(String userId) throws JSONException {
        mKickedUserIds.add(userId);
    }

    public void dealUserSync(long timestamp) {
        mSyncTimestamp = timestamp;
    }

    public void assistantUpdateSpeakStatus(String userId, String roomId, String published, String streamId,
                                           CCAtlasCallBack<Void> callBack) {
        mAssistantSpeakStatus = roomId + " " + userId + " " + published + " " + streamId;
    }
}
