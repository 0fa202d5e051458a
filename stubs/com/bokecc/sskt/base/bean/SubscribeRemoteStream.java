/* Stand-in for the classroom SDK's subscribable stream (not the real SDK): a stream with what its user may do. */
package com.bokecc.sskt.base.bean;

public class SubscribeRemoteStream {
    private CCStream remoteStream;
    private int userRole;
    private String userId;
    private String userName;
    private boolean allowVideo;
    private boolean allowAudio;
    private boolean allowDraw;
    private boolean setupTeacher;
    private boolean lock;

    public CCStream getRemoteStream() {
        return remoteStream;
    }

    public void setRemoteStream(CCStream remoteStream) {
        this.remoteStream = remoteStream;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    public void setAllowAudio(boolean allowAudio) {
        this.allowAudio = allowAudio;
    }

    public void setAllowDraw(boolean allowDraw) {
        this.allowDraw = allowDraw;
    }

    public void setSetupTeacher(boolean setupTeacher) {
        this.setupTeacher = setupTeacher;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
