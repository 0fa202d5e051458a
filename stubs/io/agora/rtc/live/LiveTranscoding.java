/* Stand-in for the RTC engine's live transcoding layout (not the real engine): the mixed picture and its tiles. */
package io.agora.rtc.live;

import java.util.ArrayList;

public class LiveTranscoding {

    public enum AudioSampleRateType { TYPE_44100 }

    public enum VideoCodecProfileType { HIGH }

    /** One user's tile in the mixed picture. */
    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int audioChannel;
    }

    public AudioSampleRateType audioSampleRate;
    public int audioChannels;
    public int audioBitrate;
    public int width;
    public int height;
    public int videoFramerate;
    public VideoCodecProfileType videoCodecProfile;
    private ArrayList<TranscodingUser> users = new ArrayList<>();

    public ArrayList<TranscodingUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<TranscodingUser> users) {
        this.users = users;
    }
}
