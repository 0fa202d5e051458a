/*
 * Sends the co-hosting and room-setting HTTP requests as asynchronous calls on one shared client.
 * A lazily created singleton picks the base URL once, either CCAtlasClient's domain URL or a
 * built-in default host. Each request method builds a fresh parameter map and wraps it with the
 * endpoint path in EasyOptions. It then enqueues the call with the caller's EasyCallback and
 * returns the call object at once, so results arrive only through the callback.
 */
package com.example.ccbarleylibrary;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyOKHttp;
import com.bokecc.sskt.base.net.EasyOptions;

import java.util.HashMap;
import java.util.Map;

final class BarLeyApi {

    /**
     * Built once in the constructor, so its base URL stays fixed for the life of the singleton,
     * and a domain URL set on CCAtlasClient after first use is not picked up.
     */
    private EasyOKHttp httpClient;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the
     * JVM's class initialisation makes that creation happen once across threads.
     */
    private static final class SingletonHolder {
        static BarLeyApi instance = new BarLeyApi();
    }

    private BarLeyApi() {
        // An empty domain URL falls back to the default host.
        if (CCAtlasClient.getInstance().getDomainUrl().length() != 0) {
            httpClient = new EasyOKHttp.Builder()
                    .baseUrl(CCAtlasClient.getInstance().getDomainUrl())
                    .build();
        } else {
            httpClient = new EasyOKHttp.Builder()
                    .baseUrl("https://ccapi.csslcloud.net/")
                    .build();
        }
    }

    static BarLeyApi getInstance() {
        return SingletonHolder.instance;
    }

    private EasyOptions buildOptions(String path, Map<String, Object> params) {
        return new EasyOptions.OKHttpOptionsBuilder()
                .path(path)
                .params(params)
                .build();
    }

    /**
     * 发起连麦申请
     */
    EasyCall requestQueueMai(String userid, String roomid, EasyCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("userid", userid);
        // Current epoch milliseconds as a string. It is sent with every speak request but not with
        // fetchSpeakUsers or the room update calls.
        params.put("time", String.valueOf(System.currentTimeMillis()));

        // The same path goes both to createCall and into the options. enqueue is asynchronous, so
        // the returned call may still be running when this method returns.
        EasyCall call = httpClient.createCall("api/user/speak/request", buildOptions("api/user/speak/request", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 取消连麦
     */
    EasyCall cancelQueueMai(String userid, String roomid, EasyCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("userid", userid);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall call = httpClient.createCall("api/user/speak/cancel", buildOptions("api/user/speak/cancel", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 停止连麦
     * @param userid 用户的userid
     * @param roomid 房间的roomid
     */
    EasyCall downMai(String userid, String roomid, EasyCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("userid", userid);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall call = httpClient.createCall("api/user/speak/down", buildOptions("api/user/speak/down", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 上报推流状态
     */
    EasyCall updateSpeakStatus(String userid, String roomid, String publishResult, String streamId, EasyCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("userid", userid);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // Adds the publish outcome and the stream id to the usual room, user and time fields.
        params.put("published", publishResult);
        params.put("streamid", streamId);
        EasyCall call = httpClient.createCall("api/user/speak/result", buildOptions("api/user/speak/result", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 老师指定同意用户申请连麦的请求
     */
    EasyCall certainHandup(String roomid, String presenterId, String talkerId, EasyCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        // Teacher actions name both sides with presenter and talker instead of a single userid.
        params.put("presenter", presenterId);
        params.put("talker", talkerId);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall call = httpClient.createCall("api/user/speak/certain", buildOptions("api/user/speak/certain", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 老师邀请连麦的请求
     */
    EasyCall inviteUserSpeak(String roomid, String presenterId, String talkerId, EasyCallback callBack) {
        // Same parameters as certainHandup; only the endpoint differs.
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("presenter", presenterId);
        params.put("talker", talkerId);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall call = httpClient.createCall("api/user/speak/invite", buildOptions("api/user/speak/invite", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 用户收到老师邀请连麦后同意连麦
     */
    EasyCall acceptInvite(String userid, String roomid, EasyCallback callBack) {
        // Same fields as requestQueueMai, sent to the accept endpoint after an invitation.
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("userid", userid);
        params.put("time", String.valueOf(System.currentTimeMillis()));

        EasyCall call = httpClient.createCall("api/user/speak/accept", buildOptions("api/user/speak/accept", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 设置小班课和大班课
     */
    EasyCall updateSpeakMode( String lianmaiMode,String roomid, String userid,EasyCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        // Shares the own/api/room/update endpoint with changeMainStream. That API names the room
        // live_roomid and sends no time field.
        params.put("classtype", lianmaiMode);
        params.put("userid", userid);
        params.put("live_roomid", roomid);

        EasyCall call = httpClient.createCall("own/api/room/update", buildOptions("own/api/room/update", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 查询连麦状态
     */
    EasyCall fetchSpeakUsers(String roomId, String userId,EasyCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);


        EasyCall call = httpClient.createCall("api/room/speakcontext", buildOptions("api/room/speakcontext", params));
        call.enqueue(callBack);

        return call;
    }

    /**
     * 设置大班课的观看模式
     */
    EasyCall changeMainStream(String roomid, String userid,String followid,EasyCallback callBack) {
        Map<String, Object> params = new HashMap<>();
        // A null followid is sent as an empty string; only this key is guarded against null.
        params.put("is_follow", followid==null ? "" :followid);
        params.put("userid", userid);
        params.put("live_roomid", roomid);

        EasyCall call = httpClient.createCall("own/api/room/update", buildOptions("own/api/room/update", params));
        call.enqueue(callBack);

        return call;
    }
}
