/* Stand-in for the classroom SDK's user setting (not the real SDK): what a user may do in the room. */
package com.bokecc.sskt.base.bean;

import org.json.JSONObject;

public class CCUserSetting {
    private final boolean allowVideo;
    private final boolean allowAudio;
    private final boolean setupTeacher;
    private boolean allowDraw;
    private boolean allowChat;

    /** Reads video, audio, draw, chat and teacher; a missing object or key is false. */
    public CCUserSetting(JSONObject setting) {
        JSONObject json = setting == null ? new JSONObject() : setting;
        allowVideo = json.optBoolean("video");
        allowAudio = json.optBoolean("audio");
        allowDraw = json.optBoolean("draw");
        allowChat = json.optBoolean("chat");
        setupTeacher = json.optBoolean("teacher");
    }

    public boolean isAllowVideo() {
        return allowVideo;
    }

    public boolean isAllowAudio() {
        return allowAudio;
    }

    public boolean isAllowDraw() {
        return allowDraw;
    }

    public void setAllowDraw(boolean allowDraw) {
        this.allowDraw = allowDraw;
    }

    public boolean isAllowChat() {
        return allowChat;
    }

    public void setAllowChat(boolean allowChat) {
        this.allowChat = allowChat;
    }

    public boolean isSetupTeacher() {
        return setupTeacher;
    }
}
