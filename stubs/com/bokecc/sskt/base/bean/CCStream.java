/*
 * Stand-in for the classroom SDK's stream (not the real SDK): a stream in the room, published by a
 * user under an RTC uid. Type 2 is the room's mixed stream; the stand-in's streams carry video and audio.
 */
package com.bokecc.sskt.base.bean;

public class CCStream {
    private final String streamId;
    private final String userid;
    private final String userName;
    private final int userInfo;
    private final int streamType;
    private final boolean remoteIsLocal;
    private final boolean screenStream;
    private final boolean hasImprove;

    public CCStream(String streamId, String userid, String userName, int userInfo, int streamType,
                    boolean remoteIsLocal, boolean screenStream, boolean hasImprove) {
        this.streamId = streamId;
        this.userid = userid;
        this.userName = userName;
        this.userInfo = userInfo;
        this.streamType = streamType;
        this.remoteIsLocal = remoteIsLocal;
        this.screenStream = screenStream;
        this.hasImprove = hasImprove;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserName() {
        return userName;
    }

    /** The RTC uid that the stream is published under. */
    public int getUserInfo() {
        return userInfo;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean isRemoteIsLocal() {
        return remoteIsLocal;
    }

    public boolean isScreenStream() {
        return screenStream;
    }

    public boolean getHasImprove() {
        return hasImprove;
    }

    public boolean hasVideo() {
        return true;
    }

    public boolean hasAudio() {
        return true;
    }
}
