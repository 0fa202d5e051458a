/*
 * Stand-in for the RTC media engine (not the real engine; no media is sent): it keeps the
 * transcoding layout and the CDN addresses that it is given, where a caller can read them.
 */
package io.agora.rtc;

import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;

public class RtcEngine {
    public LiveTranscoding liveTranscoding;
    public final ArrayList<String> publishStreamUrls = new ArrayList<>();

    public void setLiveTranscoding(LiveTranscoding transcoding) {
        liveTranscoding = transcoding;
    }

    public void addPublishStreamUrl(String url, boolean transcodingEnabled) {
        publishStreamUrls.add(url);
    }
}
