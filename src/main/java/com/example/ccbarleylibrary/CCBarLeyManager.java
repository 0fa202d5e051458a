/*
 * Runs the hand-raising and mic-queue ("mai") workflow of a live classroom on top of the shared
 * CCAtlasClient, and keeps the client's stream lists and an RTC live-transcoding layout in step
 * with it. Public request methods first check conditions such as role, room-live state or lianmai
 * mode, then call BarLeyApi and report through a CCBarLeyCallBack, appending a timestamped line to
 * CCApi.log on the way. Server pushes arrive through the listener objects registered in the
 * constructor; they replace mRoomContext, drop messages whose timestamp is not newer than
 * lastTimestamp, and turn each user's previous/current lianmai status pair into calls on the app's
 * listeners. Remote streams are matched to online users by stream id and moved in or out of
 * mAllRemoteStreams, mSubableRemoteStreams and mNotifyRemoteStreams, while uidMap and mixedUid
 * decide the tiles sent to the RTC engine.
 */
package com.example.ccbarleylibrary;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.bean.UserSettingResult;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnBarLeyClientObserver;
import com.bokecc.sskt.base.callback.OnBarLeyListener;
import com.bokecc.sskt.base.callback.OnDoubleTeacherSpeakDown;
import com.bokecc.sskt.base.callback.OnUserSyncMessageListener;
import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyResponse;
import com.bokecc.sskt.base.util.CollectCrashToFile;
import com.bokecc.sskt.base.util.LogUtil;
import com.bokecc.sskt.base.util.ParseUtil;

import io.agora.rtc.live.LiveTranscoding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CCBarLeyManager {

    private BarLeyApi api;
    private CCAtlasClient atlasClient;
    /**
     * Set to true when onQueueMai reports this user's own up-mic transition, and back to false on
     * the down-mic paths that notify notifyMaiStatusListener.
     */
    private boolean onMai;
    private OnNotifyMaiStatusLisnter notifyMaiStatusListener;
    private OnNotifyInviteListener notifyInviteListener;
    private OnQueueMaiUpdateListener queueMaiUpdateListener;
    /**
     * Keeps onInvite from firing more than once per invitation; onQueueMai sets it when it reports
     * an invite and clears it whenever this user's own status in a queue push is anything other
     * than 4.
     */
    private boolean inviteShown = false;
    private OnUserListUpdateListener userListUpdateListener;
    private OnSpeakModeUpdateListener speakModeUpdateListener;
    private OnHandupListener handupListener;
    private OnKickOutListener kickOutListener;
    private OnCancelHandUpListener cancelHandUpListener;
    private OnStreamListener streamListener;

    /**
     * Replaced as a whole by each accepted room-context push and null until the first one arrives.
     * Most handlers return early on null, but doubleTeacherSpeakDown and onAllowKickOut iterate
     * its user list directly, so they expect a context to be present already.
     */
    private volatile RoomContext mRoomContext;
    /**
     * Timestamp of the newest server message applied. onRoomContext and onQueueMai need a strictly
     * larger value, applyQueueJson also accepts an equal one, and the delayed sync task skips its
     * fetch once this has reached the pushed time.
     */
    private long lastTimestamp;

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * single manager is created lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        private static CCBarLeyManager INSTANCE = new CCBarLeyManager();
    }

    public static CCBarLeyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Java runs the instance field initializers, which include the five listener objects, before
     * this constructor body, so registerListeners passes fully built objects to the client. The
     * client is also told this is a bar-ley class before any listener is attached.
     */
    private CCBarLeyManager() {
        atlasClient = CCAtlasClient.getInstance();
        atlasClient.isBarLeyClass(true);
        api = BarLeyApi.getInstance();
        registerListeners();
    }

    private void registerListeners() {
        atlasClient.setOnBarLeyClientObserver(barLeyClientObserver);
        atlasClient.setOnBarLeyListener(barLeyListener);
        atlasClient.setUserSyncMessageListener(userSyncMessageListener);
        atlasClient.setDoubleTeacherSpeakDownListener(doubleTeacherSpeakDownListener);
        atlasClient.setOnAgeListener(ageListener);
    }

    /**
     * Only the join-channel event has an effect; the remote-video and user-offline events are
     * accepted and ignored.
     */
    private CCAtlasClient.OnAGEListener ageListener = new CCAtlasClient.OnAGEListener() {
        @Override
        public void onRemoteVideoListener(int uid) {

        }

        @Override
        public void onJoinChannelListener(int uid) {
            // localUid has to be stored before the layout call, because setLiveTranscodingLayout
            // places localUid either as the main picture or as the side slot.
            localUid = uid;
            setLiveTranscodingLayout(true);
            publishUrl();
        }

        @Override
        public void onUserOfflineListener(int uid) {

        }
    };

    /**
     * Reacts to a server request to take this user off the mic: it looks for the user's own entry
     * with status 3 and sends the same down-mic request as handsDown.
     */
    private OnDoubleTeacherSpeakDown doubleTeacherSpeakDownListener = new OnDoubleTeacherSpeakDown() {
        @Override
        public void doubleTeacherSpeakDown() {
            for (CCUser user : mRoomContext.getOnLineUsers()) {
                // Matches on the interact bean's user id, so only this client's own entry triggers
                // the request; other users at status 3 are left alone.
                if (user.getUserId().equals(atlasClient.getInteractBean().getUserId()) && user.getLianmaiStatus() == 3) {
                    //自己下麦
                    handsDown(new CCBarLeyCallBack<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // onMai is reset only when a mai-status listener is registered,
                            // because both steps sit inside the same null check; the queue
                            // listener then receives the current online list.
                            if (notifyMaiStatusListener != null) {
                                onMai = false;
                                notifyMaiStatusListener.onDownMai();
                            }
                            if (queueMaiUpdateListener != null) {
                                queueMaiUpdateListener.onUpdateBarLeyStatus(mRoomContext.getOnLineUsers());
                            }
                        }

                        @Override
                        public void onFailure(String s) {

                        }
                    });
                }
            }
        }
    };

    /**
     * 学生举手上麦
     *
     * @param callBack 结果返回
     */
    public void handsup(CCBarLeyCallBack<Void> callBack) {
        // Only role 1 may join the queue. The checks run in a fixed order, so a caller with
        // another role gets "没有权限" even when the room is not live.
        if (atlasClient.getRole() != 1) {
            if (callBack != null) callBack.onFailure("没有权限");
            return;
        }
        if (!atlasClient.isRoomLive()) {
            if (callBack != null) callBack.onFailure("直播未开始");
            return;
        }

        // A room whose maximum mai count is 1 or less is treated as having lianmai switched off,
        // e.g. a count of 1 is rejected before any network call.
        if (atlasClient.getInteractBean().getRoomMaxMaiCount() <= 1) {
            if (callBack != null) callBack.onFailure("老师已关闭连麦功能");
            return;
        }
        api.requestQueueMai(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                // When callBack is null the response is neither logged nor parsed, so a failed
                // result in that case does not lead to the follow-up cancel request.
                if (callBack != null) {
                    try {
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: requestQueuemai: " + ParseUtil.getJsonObj(response.string()).getString("result"));
                        // Any JSONException or ApiException thrown while logging or parsing lands
                        // in the catch below, which reports the message and then withdraws the
                        // queue entry with a null callback, so the outcome of that withdrawal is
                        // not observed.
                        BarLeyUtil.parseLianmaiJson(response.string());
                        callBack.onSuccess(null);
                    } catch (JSONException | ApiException e) {
                        callBack.onFailure(e.getMessage());
                        // 如果申请连麦失败，则调用取消申请连麦的接口
                        api.cancelQueueMai(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), null);
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null) callBack.onFailure(t.getMessage());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: requestQueuemai: " + t.getMessage());

                // 如果申请连麦失败，则调用取消申请连麦的接口
                api.cancelQueueMai(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), null);
            }

        });
    }

    /**
     * 老师或者助教取消邀请连麦
     */
    public void cancleInviteUserSpeak(String userId, final CCBarLeyCallBack<Void> callBack) {
        // Rejected in lianmai mode 0 and for role 1, then for a room that is not live; only after
        // all three checks does it cancel the target user's queue entry.
        if (atlasClient.getInteractBean().getLianmaiMode() == 0) {
            if (callBack != null) callBack.onFailure("当前模式不支持该操作");
            return;
        }
        if (atlasClient.getRole() == 1) {
            if (callBack != null) callBack.onFailure("没有权限");
            return;
        }
        if (!atlasClient.isRoomLive()) {
            if (callBack != null) callBack.onFailure("直播未开始");
            return;
        }

        cancelLianMaiRequest(userId, callBack);
    }

    /**
     * 主动拒绝老师的邀请上麦
     */
    public void refuseTeacherInvite(final CCBarLeyCallBack<Void> callBack) {
        // Rejects roles 0 and 4 and mode 0, then withdraws the caller's own queue entry through
        // the same request used by teachers to cancel an invitation.
        if (atlasClient.getInteractBean().getLianmaiMode() == 0) {
            if (callBack != null) callBack.onFailure("当前模式不支持该操作");
            return;
        }
        if (atlasClient.getRole() == 0 || atlasClient.getRole() == 4) {
            if (callBack != null) callBack.onFailure("没有权限");
            return;
        }
        if (!atlasClient.isRoomLive()) {
            if (callBack != null) callBack.onFailure("直播未开始");
            return;
        }

        cancelLianMaiRequest(atlasClient.getInteractBean().getUserId(), callBack);
    }

    /**
     * 取消举手
     */
    public void handsUpCancel(final CCBarLeyCallBack<Void> callBack) {
        // Looks up the caller by getUserIdInPusher and refuses to cancel while their status is 2
        // or 3. If mRoomContext or its user list is null, the method returns without calling
        // callBack at all.
        if (mRoomContext != null) {
            if (mRoomContext.getOnLineUsers() != null) {
                for (CCUser user : mRoomContext.getOnLineUsers()) {
                    if (user.getUserId().equals(atlasClient.getUserIdInPusher())) {
                        if (user.getLianmaiStatus() == 2) {
                            if (callBack != null) callBack.onFailure("正在上麦");
                            return;
                        } else if (user.getLianmaiStatus() == 3) {
                            if (callBack != null) callBack.onFailure("已经上麦成功");
                            return;
                        }
                    }
                }
                // Reached when no matching entry blocks the cancel, including when the caller has
                // no entry in the online list.
                cancelHandUpRequest(atlasClient.getInteractBean().getUserId(), callBack);
            }
        }
    }


    /**
     * Withdraws the caller's own queue entry, taking the id from the interact bean. On a
     * successful parse it notifies cancelHandUpListener with the caller's id and name before
     * callBack.onSuccess, and writes the log line afterwards.
     */
    private void cancelHandUpRequest(String userid, final CCBarLeyCallBack<Void> callBack) {
        api.cancelQueueMai(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                // Everything in the response path, including the cancelHandUpListener call,
                // depends on callBack being non-null.
                if (callBack != null) {
                    try {
                        BarLeyUtil.parseLianmaiJson(response.string());
                        if (cancelHandUpListener != null) {
                            cancelHandUpListener.OnCancelHandUp(atlasClient.getInteractBean().getUserId(), atlasClient.getInteractBean().getUserName());
                        }
                        callBack.onSuccess(null);
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: cancelHandUp: " + ParseUtil.getJsonObj(response.string()).getString("result"));
                    } catch (JSONException | ApiException e) {
                        callBack.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null)
                    callBack.onFailure(t.getMessage());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: cancelHandUp: " + t.getMessage());
            }
        });
    }

    /**
     * Same request as cancelHandUpRequest but for any given user id and without notifying
     * cancelHandUpListener; used by both the teacher-side cancel and the student-side refusal.
     */
    private void cancelLianMaiRequest(String userId, final CCBarLeyCallBack<Void> callBack) {
        api.cancelQueueMai(userId, atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {

                if (callBack != null) {
                    try {
                        BarLeyUtil.parseLianmaiJson(response.string());
                        callBack.onSuccess(null);
                        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: cancleLianMai: " + ParseUtil.getJsonObj(response.string()).getString("result"));
                    } catch (JSONException | ApiException e) {
                        callBack.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null)
                    callBack.onFailure(t.getMessage());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: cancleLianMai: " + t.getMessage());
            }
        });
    }

    /**
     * 老师或者助教将学生踢下麦
     */
    public void kickUserFromSpeak(@NonNull String userId, final CCBarLeyCallBack<Void> callBack) {
        // Only roles 0 and 4 may take another user off the mic; any other role is refused locally
        // without a network call.
        if (atlasClient.getRole() == 0 || atlasClient.getRole() == 4) {
            downMaiRequest(userId, callBack);
        } else {
            if (callBack != null) callBack.onFailure("没有权限");
        }
    }

    /**
     * 我主动下麦
     */
    public void handsDown(final CCBarLeyCallBack<Void> callBack) {
        // Role 4 returns here without calling callBack, so the caller receives neither success nor
        // failure.
        if (atlasClient.getRole() == 4) {
            return;
        }
        downMaiRequest(atlasClient.getInteractBean().getUserId(), callBack);
    }


    /**
     * Unlike the cancel helpers, this parses and logs the response whether or not callBack is
     * null; success means the "result" field could be read.
     */
    private void downMaiRequest(String userId, final CCBarLeyCallBack<Void> callBack) {
        api.downMai(userId, atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: downMai: " + ParseUtil.getJsonObj(response.string()).getString("result"));
                    if (callBack != null)
                        callBack.onSuccess(null);
                } catch (JSONException e) {
                    if (callBack != null) callBack.onFailure(e.getMessage());
                } catch (ApiException e) {
                    if (callBack != null) callBack.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null)
                    callBack.onFailure(t.getMessage());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: downMai: " + t.getMessage());
            }
        });
    }

    /**
     * 学生申请或者取消发言
     */
    public void Studenthandup(boolean hand, final CCBarLeyCallBack<Void> callBack) {
        // Needs a role other than 0 or 4, lianmai mode exactly 3 and a live room. The hand-up
        // itself is sent through the client's handup call, not BarLeyApi, and success is reported
        // as soon as that call returns without a JSONException.
        if (atlasClient.getRole() == 0 || atlasClient.getRole() == 4) {
            if (callBack != null) callBack.onFailure("没有权限");
            return;
        }
        if (atlasClient.getInteractBean().getLianmaiMode() != 3) {
            if (callBack != null) callBack.onFailure("当前模式不支持该操作");
            return;
        }
        if (!atlasClient.isRoomLive()) {
            if (callBack != null) callBack.onFailure("直播未开始");
            return;
        }

        try {
            atlasClient.handup(hand, atlasClient.getInteractBean().getUserId());
            if (callBack != null)
                callBack.onSuccess(null);
        } catch (JSONException e) {
            if (callBack != null) callBack.onFailure(e.getMessage());
        }
        // Written after the send attempt whether it succeeded or failed, but not for requests
        // rejected by the checks above, which return earlier.
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: Studenthandup");
    }

    /**
     * 确认同意其他人上麦
     */
    public void certainHandup(String userId, final CCBarLeyCallBack<Void> callBack) {
        // Approves another user's request: mode 0 and role 1 are rejected, then the room must be
        // live. The request carries the room id, the approver's own id and the target user id, in
        // that order.
        if (atlasClient.getInteractBean().getLianmaiMode() == 0) {
            if (callBack != null) callBack.onFailure("当前模式不支持该操作");
            return;
        }

        if (atlasClient.getRole() == 1) {
            if (callBack != null) callBack.onFailure("没有权限");
            return;
        }

        if (!atlasClient.isRoomLive()) {
            if (callBack != null) callBack.onFailure("直播未开始");
            return;
        }

        api.certainHandup(atlasClient.getRoomId(), atlasClient.getInteractBean().getUserId(), userId, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: certainHandup: " + ParseUtil.getJsonObj(response.string()).getString("result"));
                    if (callBack != null)
                        callBack.onSuccess(null);
                } catch (JSONException e) {
                    if (callBack != null) callBack.onFailure(e.getMessage());
                } catch (ApiException e) {
                    if (callBack != null) callBack.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null)
                    callBack.onFailure(t.getMessage());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: certainHandup: " + t.getMessage());
            }
        });
    }

    /**
     * 老师或者助教邀请其他学生连麦
     */
    public void inviteUserSpeak(String userId, final CCBarLeyCallBack<Void> callBack) {
        // Same checks and argument order as certainHandup (room id, inviter's id, invited user
        // id); success only means the server's "result" field could be read.
        if (atlasClient.getInteractBean().getLianmaiMode() == 0) {
            if (callBack != null) callBack.onFailure("当前模式不支持该操作");
            return;
        }
        if (atlasClient.getRole() == 1) {
            if (callBack != null) callBack.onFailure("没有权限");
            return;
        }
        if (!atlasClient.isRoomLive()) {
            if (callBack != null) callBack.onFailure("直播未开始");
            return;
        }

        api.inviteUserSpeak(atlasClient.getRoomId(), atlasClient.getInteractBean().getUserId(), userId, new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: inviteUserLianMai: " + ParseUtil.getJsonObj(response.string()).getString("result"));
                    if (callBack != null)
                        callBack.onSuccess(null);
                } catch (JSONException e) {
                    if (callBack != null) callBack.onFailure(e.getMessage());
                } catch (ApiException e) {
                    if (callBack != null) callBack.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null)
                    callBack.onFailure(t.getMessage());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: inviteUserLianMai: " + t.getMessage());
            }
        });

    }

    /**
     * 学生收到老师的邀请上麦后，发送同意上麦给服务器
     */
    public void acceptTeacherInvite(final CCBarLeyCallBack<Void> callBack) {
        // Student side of an invitation: roles 0 and 4 and mode 0 are rejected, then the caller's
        // own id and the room id are sent.
        if (atlasClient.getInteractBean().getLianmaiMode() == 0) {
            if (callBack != null) callBack.onFailure("当前模式不支持该操作");
            return;
        }
        if (atlasClient.getRole() == 0 || atlasClient.getRole() == 4) {
            if (callBack != null) callBack.onFailure("没有权限");
            return;
        }
        if (!atlasClient.isRoomLive()) {
            if (callBack != null) callBack.onFailure("直播未开始");
            return;
        }
        api.acceptInvite(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: acceptInvite: " + ParseUtil.getJsonObj(response.string()).getString("result"));
                    if (callBack != null)
                        callBack.onSuccess(null);
                } catch (JSONException e) {
                    if (callBack != null) callBack.onFailure(e.getMessage());
                } catch (ApiException e) {
                    if (callBack != null) callBack.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                if (callBack != null)
                    callBack.onFailure(t.getMessage());
                CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: acceptInvite: " + t.getMessage());
            }
        });
    }

    /**
     * 老师或者助教可以切换模式
     */
    public boolean setSpeakMode(int lianmaiMode, final CCBarLeyCallBack<Void> callBack) {
        // Mode changes are allowed only while the room is not live; the log line is written before
        // the role check, so refused role calls are logged too.
        if (atlasClient.isRoomLive()) {
            if (callBack != null) callBack.onFailure("直播中不支持该操作");
            return false;
        }
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setSpeakMode");

        if (atlasClient.getRole() == 0 || atlasClient.getRole() == 4) {
            String barLeyMode = null;
            // Maps the caller's mode to the server value: 0 becomes "2", 1 becomes "1", and every
            // other value, e.g. 2 or 7, becomes "3".
            if (lianmaiMode == 0) {
                barLeyMode = "2";
            } else if (lianmaiMode == 1) {
                barLeyMode = "1";
            } else {
                barLeyMode = "3";
            }

            // The request is sent with a null callback, so callBack only ever receives failures
            // from the local checks; a return value of true just means the request was issued.
            api.updateSpeakMode(barLeyMode, atlasClient.getRoomId(), atlasClient.getInteractBean().getUserId(), null);
        } else {
            if (callBack != null) callBack.onFailure("没有权限");
            return false;
        }
        return true;
    }

    /**
     * Used as a set of uids to tile in the transcoded picture: each key maps to itself. Remote
     * streams add and remove their uid here, and setLiveTranscodingLayout adds or removes localUid
     * depending on mixedUid.
     */
    private Map<Integer, Integer> uidMap = new HashMap<Integer, Integer>();

    /**
     * Receives stream add and remove events from the client and sorts each stream into mixed,
     * local, screen-share or lianmai handling.
     */
    private OnBarLeyClientObserver barLeyClientObserver = new OnBarLeyClientObserver() {

        @Override
        public void onStreamAdded(CCStream remoteStream) {
            LogUtil.i("ContentValues", "onStreamAdded");
            // A stream whose user id is shorter than 10 characters, e.g. "12345", has its
            // getUserInfo value stored as mixedUid; any other stream has its value added to uidMap
            // for tiling.
            if (remoteStream.getUserid().length() < 10) {
                mixedUid = remoteStream.getUserInfo();
            } else {
                uidMap.put(remoteStream.getUserInfo(), remoteStream.getUserInfo());
            }

            // Branches are tested in this order, so a stream of type 2 is only logged even if it
            // is also local or a screen stream.
            if (remoteStream.getStreamType() == 2) {
                LogUtil.i("ContentValues", "current RemoteStream is RemoteMixedStream");
            } else if (remoteStream.isRemoteIsLocal()) {
                LogUtil.i("ContentValues", "current RemoteStream is local stream" + atlasClient.getLocalStreamId() + "--->");
                if (atlasClient.getRole() == 4) {
                    // For this client's own stream the speak status "1" and camera stream id are
                    // reported, through the assistant variant for role 4 and through BarLeyApi for
                    // the others.
                    atlasClient.assistantUpdateSpeakStatus(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), "1", atlasClient.getCameraStreamId(), null);
                } else {
                    api.updateSpeakStatus(atlasClient.getInteractBean().getUserId(), atlasClient.getRoomId(), "1", atlasClient.getCameraStreamId(), null);
                }
            } else if (remoteStream.isScreenStream()) {
                // Screen streams get a synthetic entry with role 1, user id "isScreen" and audio
                // and video allowed, rather than being matched to an online user.
                SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                subscribeRemoteStream.setRemoteStream(remoteStream);
                subscribeRemoteStream.setUserRole(1);
                subscribeRemoteStream.setUserId("isScreen");
                subscribeRemoteStream.setUserName("共享桌面");
                subscribeRemoteStream.setAllowVideo(true);
                subscribeRemoteStream.setAllowAudio(true);

                // Added to both lists without the duplicate-id check that
                // judgeAndNotifyStreamComing performs, and even when mClientObserver is null.
                atlasClient.mNotifyRemoteStreams.add(subscribeRemoteStream);
                atlasClient.mSubableRemoteStreams.add(subscribeRemoteStream);


                if (atlasClient.mClientObserver != null) {
                    LogUtil.i("ContentValues", "notify from atlas");
                    atlasClient.mClientObserver.onStreamAllowSub(subscribeRemoteStream);
                    // streamListener fires only inside the mClientObserver check, so an app with
                    // no client observer gets no stream notification here.
                    if (streamListener != null) streamListener.OnGetStreamListener(subscribeRemoteStream);
                }
            } else {
                LogUtil.i("ContentValues", "onStreamAdded current RemoteStream is lianmai stream [ " + remoteStream.getStreamId() + " ]");
                // Type 0 tells judgeAndNotifyStreamComing to match by the stream itself rather
                // than by a user's status.
                judgeAndNotifyStreamComing(0, remoteStream, null);
            }
        }

        /**
         * 当流退出时触发
         */
        @Override
        public void onStreamRemoved(CCStream remoteStream) {

            // Mirrors onStreamAdded: a short user id clears mixedUid, which makes the next layout
            // put localUid in the side slot; otherwise the uid leaves uidMap.
            if (remoteStream.getUserid().length() < 10) {
                mixedUid = 0;
            } else {
                uidMap.remove(remoteStream.getUserInfo());
            }

            if (atlasClient.getRole() == 0) {
                // Role 0 rebuilds the layout with isComputer false before the stream lists are
                // cleaned, so the new layout is based on the trimmed uidMap.
                setLiveTranscodingLayout(false);
            }
            if (remoteStream.isRemoteIsLocal()) {
                // 如果是本地
                LogUtil.i("ContentValues", "current RemoteStream is local stream");
            } else {
                judgeAndNotifyStreamRemoved(0, remoteStream, null);
            }
        }

        @Override
        public void onStreamError(String streamid, String msg) {

        }

        /**
         * 服务器断线
         */
        @Override
        public void onServerDisconnected() {
        }
    };


    private OnBarLeyListener barLeyListener = new OnBarLeyListener() {
        @Override
        public void onRoomContext(String roomContextJson) {
            try {
                ArrayList<CCUser> oldUsers = null;
                if (mRoomContext != null)
                    oldUsers = mRoomContext.getOnLineUsers();

                final long timestamp = ParseUtil.parseTimestamp(roomContextJson);
                // Duplicate or out-of-order pushes are dropped: with lastTimestamp 1000, a push
                // stamped 1000 is ignored and one stamped 1001 is applied.
                if (timestamp <= lastTimestamp) {
                    return;
                }
                lastTimestamp = timestamp;
                atlasClient.dealUserSync(timestamp);

                mRoomContext = ParseUtil.parseRoomContext(roomContextJson, mRoomContext, atlasClient.getInteractBean());
                removeStaleStreams(oldUsers);

                for (CCUser user : mRoomContext.getOnLineUsers()) {
                    Log.i("ContentValues", "wdh----->onRoomContext: " + user.getUserSetting().isAllowVideo() + "---->" + user.getUserId());
                    // onUpMai fires for this user's own entry, if their role is not 0, when status
                    // moved to 2 from 0, 1 or 4 and isUpmai is false; the previous status is
                    // passed on. Unlike onQueueMai, status 5 and the onMai flag are not handled
                    // here.
                    if (user.getUserRole() != 0 && atlasClient.getInteractBean() != null && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) && user.getLianmaiStatus() == 2 && (user.getLianmaiStatusPre() == 0 || user.getLianmaiStatusPre() == 1 || user.getLianmaiStatusPre() == 4) && notifyMaiStatusListener != null && user.isUpmai() == false) {
                        notifyMaiStatusListener.onUpMai(user.getLianmaiStatusPre());
                    }
                    // A move from status 3 to 0 for this user's own entry clears onMai and reports
                    // onDownMai.
                    if (user.getUserRole() != 0 && atlasClient.getInteractBean() != null && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) && user.getLianmaiStatus() == 0 && user.getLianmaiStatusPre() == 3 && notifyMaiStatusListener != null) {
                        onMai = false;
                        notifyMaiStatusListener.onDownMai();
                    }

                    // Each user now at status 3 is offered to the stream matcher, which skips this
                    // user's own entry and stream ids already in the notify list.
                    if (user.getLianmaiStatus() == 3) {
                        Log.i("ContentValues", "wdh--222--->onRoomContext: " + user.getUserSetting().isAllowVideo());
                        judgeAndNotifyStreamComing(1, null, user);
                    }
                }
                // The user list listener receives the new list only after all status transitions
                // of this push have been handled.
                if (userListUpdateListener != null) {
                    userListUpdateListener.onUpdateUserList(mRoomContext.getOnLineUsers());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onQueueMai(String queueJson) {
            try {
                // Queue pushes are dropped, without advancing lastTimestamp, until a room context
                // and interact bean exist, because the parse needs the current user list.
                if (mRoomContext == null || mRoomContext.getOnLineUsers() == null || atlasClient.getInteractBean() == null) {
                    return;
                }
                ArrayList<CCUser> oldUsers = mRoomContext.getOnLineUsers();

                final long timestamp = ParseUtil.parseTimestamp(queueJson);
                if (timestamp <= lastTimestamp) {
                    return;
                }
                lastTimestamp = timestamp;
                atlasClient.dealUserSync(timestamp);

                // The parsed list replaces the context's list before removeStaleStreams runs, so
                // users missing from it count as gone.
                ArrayList<CCUser> onLineUsers = ParseUtil.parseOnLineUsers(queueJson, mRoomContext.getOnLineUsers());
                mRoomContext.setOnLineUsers(onLineUsers);

                removeStaleStreams(oldUsers);
                for (CCUser user : onLineUsers) {
                    if (user.getLianmaiStatus() == 3) {
                        judgeAndNotifyStreamComing(1, null, user);
                    }

                    // Any own status other than 4 ends an invitation, allowing the next 0-to-4
                    // move to show a new invite.
                    if (atlasClient.getInteractBean() != null && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) && user.getLianmaiStatus() != 4) {
                        inviteShown = false;
                    }

                    //邀请我连麦
                    if (atlasClient.getInteractBean() != null && user.getLianmaiStatusPre() == 0 && user.getLianmaiStatus() == 4 && user.getUserId().equals(atlasClient.getInteractBean().getUserId())) {
                        // Repeated pushes while the status stays 4 do not call onInvite again,
                        // since inviteShown stays true until the status changes.
                        if (inviteShown == false) {
                            inviteShown = true;
                            if (notifyInviteListener != null) {
                                notifyInviteListener.onInvite();
                            }
                        }
                    }

                    //取消邀请连麦
                    if (atlasClient.getInteractBean() != null && user.getLianmaiStatusPre() == 4 && user.getLianmaiStatus() == 0 && user.getUserId().equals(atlasClient.getInteractBean().getUserId())) {
                        if (notifyInviteListener != null) {
                            notifyInviteListener.onCancel();
                        }
                    }

                    //该用户已下麦
                    if (user.getLianmaiStatusPre() == 3 && user.getLianmaiStatus() == 0) {
                        // Unlike the other checks, this runs for every user, so any user moving
                        // from 3 to 0 has their stream withdrawn.
                        judgeAndNotifyStreamRemoved(1, null, user);
                    }

                    //在收到同意后，主动上麦
                    if (atlasClient.getInteractBean() != null && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) && (user.getLianmaiStatus() == 2 || user.getLianmaiStatus() == 5) &&
                            (user.getLianmaiStatusPre() == 0 || user.getLianmaiStatusPre() == 1 || user.getLianmaiStatusPre() == 4) && notifyMaiStatusListener != null && user.isUpmai() == false) {
                        // Covers statuses 2 and 5 reached from 0, 1 or 4, and also sets onMai,
                        // which the room-context handler does not.
                        notifyMaiStatusListener.onUpMai(user.getLianmaiStatusPre());
                        onMai = true;
                    }

                    //老师或者助教将我踢下麦，我的状态变为Canel
                    if (atlasClient.getInteractBean() != null && user.getUserId().equals(atlasClient.getInteractBean().getUserId()) && user.getLianmaiStatus() == 0 && user.getLianmaiStatusPre() == 3 && notifyMaiStatusListener != null) {
                        onMai = false;
                        notifyMaiStatusListener.onDownMai();
                    }
                }

                // The listener receives the full online list, not only queued users.
                if (queueMaiUpdateListener != null)
                    queueMaiUpdateListener.onUpdateBarLeyStatus(onLineUsers);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onUpdate(int updateType) {
            if (speakModeUpdateListener != null) {
                speakModeUpdateListener.onBarLeyMode(updateType);
            }


        }

        @Override
        public void onHandup(String userid, boolean isHandUp) {
            if (handupListener != null) {
                handupListener.onHandupStatus(userid, isHandUp);
            }
        }

        @Override
        public void onKickOut(String kicked) {
            try {
                // Pushes without a user id are ignored.
                String kickOutUserId = BarLeyUtil.parseUserId(kicked);

                if (TextUtils.isEmpty(kickOutUserId)) {
                    return;
                }

                JSONObject object = new JSONObject(kicked);
                String byOther = "byother";
                // With "byother" equal to 1 the listener gets onForceOut and the client does not
                // leave; otherwise the client leaves first and onKickOut fires only if leaving
                // succeeds, with failures ignored.
                if (!object.isNull(byOther) && object.getInt(byOther) == 1) {
                    if (kickOutListener != null) {
                        kickOutListener.onForceOut();
                    }
                } else {
                    atlasClient.leave(new CCAtlasCallBack<Void>() {
                        @Override
                        public void onSuccess(Void aBoolean) {
                            if (kickOutListener != null) {
                                kickOutListener.onKickOut();
                            }
                        }

                        @Override
                        public void onFailure(int i, String s) {

                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAllowKickOut() {
            for (CCUser user : mRoomContext.getOnLineUsers()) {
                if (atlasClient.getInteractBean().getUserId().equals(user.getUserId()) && user.getUserRole() != 0 && user.getUserRole() != 4) {
                    handsDown(null);
                    if (user.getLianmaiStatus() == 3) {
                        if (notifyMaiStatusListener != null) {
                            notifyMaiStatusListener.onDownMai();
                        }

                    }

                }
            }
        }

        @Override
        public void switchSetting(UserSettingResult userSettingResult) {
            if (mRoomContext == null || mRoomContext.getOnLineUsers() == null) {
                return;
            }
            for (CCUser user : mRoomContext.getOnLineUsers()) {
                if (user.getUserId().equals(userSettingResult.getUserId())) {
                    boolean allowChat = user.getUserSetting().isAllowChat();
                    boolean allowDraw = user.getUserSetting().isAllowDraw();
                    user.setUserSetting(userSettingResult.getUserSetting());
                    // On a "reset" change the new settings replace the old ones but chat and draw
                    // permissions are kept, e.g. a user allowed to chat keeps that permission even
                    // if the reset settings disallow it.
                    if (userSettingResult.getChanged().equals("reset")) {
                        user.getUserSetting().setAllowChat(allowChat);
                        user.getUserSetting().setAllowDraw(allowDraw);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Withdraws the notified stream of each user who was at status 3 in the old list and is
     * missing from the new one; membership uses CCUser.equals through contains.
     */
    private void removeStaleStreams(ArrayList<CCUser> oldUsers) {

        if (mRoomContext == null || mRoomContext.getOnLineUsers() == null) {
            return;
        }

        if (oldUsers != null && oldUsers.size() > 0) {
            for (CCUser user : oldUsers) {
                if (!mRoomContext.getOnLineUsers().contains(user)) {
                    if (user.getLianmaiStatus() == 3) {
                        for (SubscribeRemoteStream subscribeRemoteStream : atlasClient.mNotifyRemoteStreams) {
                            if (subscribeRemoteStream.getUserId().equals(user.getUserId())) {
                                atlasClient.mNotifyRemoteStreams.remove(subscribeRemoteStream);
                                if (atlasClient.mClientObserver != null) {
                                    atlasClient.mClientObserver.onStreamRemoved(subscribeRemoteStream);
                                }
                                // Stopping right after the removal matters: continuing a for-each
                                // loop over the list just modified would throw
                                // ConcurrentModificationException on the next step.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 有新流过来时，判断是否需要订阅，如果需要订阅，则通过mClientObserver回调给上层
     */
    private synchronized void judgeAndNotifyStreamComing(int type, CCStream stream, CCUser streamUser) {
        Log.i("ContentValues", "wdh----->judgeAndNotifyStreamComing: " + (mRoomContext == null ? 0 : mRoomContext.hashCode()));
        if (mRoomContext == null || mRoomContext.getOnLineUsers() == null) {
            return;
        }
        // This client's own entry is never subscribed to, since it is its own local stream.
        if (streamUser != null && atlasClient.getInteractBean() != null && atlasClient.getInteractBean().getUserId().equals(streamUser.getUserId())) {
            return;
        }
        if (type == 0) {
            // A stream flagged by getHasImprove is accepted on its own data with role 0, without
            // needing a matching online user.
            if (stream.getHasImprove()) {
                for (SubscribeRemoteStream subscribeRemoteStream : atlasClient.mNotifyRemoteStreams) {
                    // Stream ids already in mNotifyRemoteStreams are skipped, so the same stream
                    // reported by both a stream event and a status push is announced only once.
                    if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(stream.getStreamId())) {
                        return;
                    }
                }
                SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                subscribeRemoteStream.setRemoteStream(stream);
                subscribeRemoteStream.setUserRole(0);
                subscribeRemoteStream.setUserId(stream.getUserid());
                subscribeRemoteStream.setUserName(stream.getUserName());
                subscribeRemoteStream.setAllowVideo(stream.hasVideo());
                subscribeRemoteStream.setAllowAudio(stream.hasAudio());

                // The entry goes into the subscribable list first, but into the notify list only
                // when an observer exists to be told.
                atlasClient.mSubableRemoteStreams.add(subscribeRemoteStream);
                if (atlasClient.mClientObserver != null) {
                    LogUtil.i("ContentValues", "wdh--->notify from atlas");
                    atlasClient.mNotifyRemoteStreams.add(subscribeRemoteStream);
                    atlasClient.mClientObserver.onStreamAllowSub(subscribeRemoteStream);
                    if (streamListener != null) streamListener.OnGetStreamListener(subscribeRemoteStream);
                }

            } else {
                for (SubscribeRemoteStream subscribeRemoteStream : atlasClient.mNotifyRemoteStreams) {
                    if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(stream.getStreamId())) {
                        return;
                    }
                }

                // Otherwise the stream must match an online user's non-empty stream id, and the
                // entry copies that user's role, name, permissions and lock state.
                for (CCUser user : mRoomContext.getOnLineUsers()) {
                    if (!TextUtils.isEmpty(user.getStreamId())) {
                        if (stream.getStreamId().equals(user.getStreamId())) {
                            SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                            subscribeRemoteStream.setRemoteStream(stream);
                            subscribeRemoteStream.setUserRole(user.getUserRole());
                            subscribeRemoteStream.setUserId(user.getUserId());
                            subscribeRemoteStream.setUserName(user.getUserName());
                            subscribeRemoteStream.setAllowVideo(user.getUserSetting().isAllowVideo());
                            subscribeRemoteStream.setAllowAudio(user.getUserSetting().isAllowAudio());
                            subscribeRemoteStream.setAllowDraw(user.getUserSetting().isAllowDraw());
                            subscribeRemoteStream.setSetupTeacher(user.getUserSetting().isSetupTeacher());
                            subscribeRemoteStream.setLock(user.isLock());

                            atlasClient.mSubableRemoteStreams.add(subscribeRemoteStream);
                            if (atlasClient.mClientObserver != null) {
                                LogUtil.i("ContentValues", "wdh--->notify from atlas");
                                atlasClient.mNotifyRemoteStreams.add(subscribeRemoteStream);
                                atlasClient.mClientObserver.onStreamAllowSub(subscribeRemoteStream);
                                if (streamListener != null) streamListener.OnGetStreamListener(subscribeRemoteStream);

                                // For role 0 the layout is rebuilt, with isComputer true when the
                                // user's platform is 0 and false for any other platform.
                                if (atlasClient.getRole() == 0) {
                                    if (user.getPlatForm() == 0) {
                                        setLiveTranscodingLayout(true);

                                    } else {
                                        setLiveTranscodingLayout(false);
                                    }

                                }

                            }
                        }
                    }
                }
            }
        } else {
            // Status-driven path: a user with no stream id yet is ignored until a later push
            // supplies one.
            if (TextUtils.isEmpty(streamUser.getStreamId())) {
                return;
            }
            for (SubscribeRemoteStream subscribeRemoteStream : atlasClient.mNotifyRemoteStreams) {
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(streamUser.getStreamId())) {
                    return;
                }
            }
            for (CCStream remoteStream : atlasClient.mAllRemoteStreams) {
                if (null != stream && stream.getHasImprove()) {
                    SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                    subscribeRemoteStream.setRemoteStream(remoteStream);
                    subscribeRemoteStream.setUserRole(0);
                    subscribeRemoteStream.setUserId(remoteStream.getUserid());
                    subscribeRemoteStream.setUserName(remoteStream.getUserName());
                    subscribeRemoteStream.setAllowVideo(remoteStream.hasVideo());
                    subscribeRemoteStream.setAllowAudio(remoteStream.hasAudio());

                    atlasClient.mSubableRemoteStreams.add(subscribeRemoteStream);
                    if (atlasClient.mClientObserver != null) {
                        LogUtil.i("ContentValues", "wdh--->notify from pusher");
                        atlasClient.mNotifyRemoteStreams.add(subscribeRemoteStream);
                        atlasClient.mClientObserver.onStreamAllowSub(subscribeRemoteStream);
                        if (streamListener != null) streamListener.OnGetStreamListener(subscribeRemoteStream);
                    }
                } else {
                    // The user's stream id is looked up among all known remote streams; if the RTC
                    // stream has not arrived yet, nothing is added and the stream event will match
                    // it later.
                    if (streamUser.getStreamId().equals(remoteStream.getStreamId())) {
                        SubscribeRemoteStream subscribeRemoteStream = new SubscribeRemoteStream();
                        subscribeRemoteStream.setRemoteStream(remoteStream);
                        subscribeRemoteStream.setUserRole(streamUser.getUserRole());
                        subscribeRemoteStream.setUserId(streamUser.getUserId());
                        subscribeRemoteStream.setUserName(streamUser.getUserName());
                        subscribeRemoteStream.setAllowVideo(streamUser.getUserSetting().isAllowVideo());
                        subscribeRemoteStream.setAllowAudio(streamUser.getUserSetting().isAllowAudio());
                        subscribeRemoteStream.setAllowDraw(streamUser.getUserSetting().isAllowDraw());
                        subscribeRemoteStream.setSetupTeacher(streamUser.getUserSetting().isSetupTeacher());
                        subscribeRemoteStream.setLock(streamUser.isLock());

                        atlasClient.mSubableRemoteStreams.add(subscribeRemoteStream);
                        if (atlasClient.mClientObserver != null) {
                            LogUtil.i("ContentValues", "wdh--->notify from pusher");
                            atlasClient.mNotifyRemoteStreams.add(subscribeRemoteStream);
                            atlasClient.mClientObserver.onStreamAllowSub(subscribeRemoteStream);
                            if (streamListener != null) streamListener.OnGetStreamListener(subscribeRemoteStream);
                            if (atlasClient.getRole() == 0) {
                                if (streamUser.getPlatForm() == 0) {
                                    setLiveTranscodingLayout(true);
                                } else {
                                    setLiveTranscodingLayout(false);
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Type 0 removes by the stream's id from all three lists; type 1 finds the user's notified
     * entry first and uses its stream id for the other two lists.
     */
    private synchronized void judgeAndNotifyStreamRemoved(int type, CCStream stream, CCUser user) {

        if (type == 0) {
            // Each list loses at most its first matching entry; the break also keeps the index
            // loop from skipping an element after the removal shifts the list.
            for (int i = 0; i < atlasClient.mAllRemoteStreams.size(); i++) {
                if (atlasClient.mAllRemoteStreams.get(i).getStreamId().equals(stream.getStreamId())) {
                    atlasClient.mAllRemoteStreams.remove(i);
                    break;
                }
            }
            for (int j = 0; j < atlasClient.mSubableRemoteStreams.size(); j++) {
                if (stream.getStreamId().equals(atlasClient.mSubableRemoteStreams.get(j).getRemoteStream().getStreamId())) {
                    atlasClient.mSubableRemoteStreams.remove(j);
                    break;
                }
            }

            for (int i = 0; i < atlasClient.mNotifyRemoteStreams.size(); i++) {
                SubscribeRemoteStream subscribeRemoteStream = atlasClient.mNotifyRemoteStreams.get(i);
                if (subscribeRemoteStream.getRemoteStream().getStreamId().equals(stream.getStreamId())) {
                    // The notify entry is removed only when an observer can be told, yet the
                    // method returns either way.
                    if (atlasClient.mClientObserver != null) {
                        atlasClient.mNotifyRemoteStreams.remove(i);
                        atlasClient.mClientObserver.onStreamRemoved(subscribeRemoteStream);
                    }
                    return;
                }
            }
        } else {
            String streamId = null;
            for (SubscribeRemoteStream subscribeRemoteStream : atlasClient.mNotifyRemoteStreams) {

                // streamId is taken from the matched entry even when no observer is set, so the
                // other two lists are still cleaned.
                if (subscribeRemoteStream.getUserId().equals(user.getUserId())) {
                    if (atlasClient.mClientObserver != null) {
                        atlasClient.mNotifyRemoteStreams.remove(subscribeRemoteStream);
                        atlasClient.mClientObserver.onStreamRemoved(subscribeRemoteStream);
                    }
                    streamId = subscribeRemoteStream.getRemoteStream().getStreamId();
                    break;
                }
            }
            if (!TextUtils.isEmpty(streamId)) {
                for (int i = 0; i < atlasClient.mAllRemoteStreams.size(); i++) {
                    if (atlasClient.mAllRemoteStreams.get(i).getStreamId().equals(streamId)) {
                        atlasClient.mAllRemoteStreams.remove(i);
                        break;
                    }
                }
                for (int j = 0; j < atlasClient.mSubableRemoteStreams.size(); j++) {
                    if (streamId.equals(atlasClient.mSubableRemoteStreams.get(j).getRemoteStream().getStreamId())) {
                        atlasClient.mSubableRemoteStreams.remove(j);
                        break;
                    }
                }
            }
        }
    }


    /**
     * 接收举手上麦队列信息
     */
    private void applyQueueJson(String speakJson) {
        try {
            final long timestamp = ParseUtil.parseTimestamp(speakJson);
            // 如果出现timestamp小于lastTimestamp的情况,则直接丢弃后获取到的speakJson
            if (timestamp < lastTimestamp) {
                return;
            }
            lastTimestamp = timestamp;
            ArrayList<CCUser> users = ParseUtil.parseOnLineUsers(speakJson, null);
            if (queueMaiUpdateListener != null)
                queueMaiUpdateListener.onUpdateBarLeyStatus(users);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private OnUserSyncMessageListener userSyncMessageListener = new OnUserSyncMessageListener() {
        @Override
        public void OnUserSyncMessageReceived(long timestamp) {
            scheduleUserSync(timestamp);
        }
    };

    /**
     * Each sync message starts its own Timer thread; the task cancels that timer first so the
     * thread ends after this single run.
     */
    private void scheduleUserSync(final long timestamp) {
        // 3s执行timertask任务，用于请求举手上麦人员信息
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // If a newer or equal push arrived during the 3 s wait, e.g. lastTimestamp 5000
                // for a message stamped 5000, the fetch is skipped.
                if (lastTimestamp >= timestamp) {
                    return;
                }

                // The response's "data" object is handed to applyQueueJson, which applies its own
                // timestamp check; network failures are ignored.
                api.fetchSpeakUsers(atlasClient.getRoomId(), atlasClient.getUserId(), new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, EasyResponse response) {
                        try {
                            // 命令信息
                            JSONObject jsonObject = new JSONObject(response.string());
                            // 上麦人员信息
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            applyQueueJson(dataJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {

                    }
                });
            }
        }, 3000);
    }

    /**
     * 老师或者助教将学生踢出房间
     */
    public boolean kickUserFromRoom(@NonNull String userId) {
        // 写入日志
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: kickUserFromRoom");
        // Only roles 0 and 4 may remove a user; true means the kick message was sent without a
        // JSONException, false covers both refusal and that error.
        if (atlasClient.getRole() == 0 || atlasClient.getRole() == 4) {
            try {
                atlasClient.kickOut(userId);
                return true;
            } catch (JSONException e) {
                LogUtil.e("ContentValues", e.getMessage());
            }
        }
        return false;
    }

    /**
     * 监听当前麦的状态
     */
    public interface OnNotifyMaiStatusLisnter {
        /**
         * 收到上麦提醒
         */
        void onUpMai(int status);

        /**
         * 下麦提醒
         */
        void onDownMai();
    }

    /**
     * Each setter keeps a single listener, replacing the previous one, and passing null turns off
     * those notifications because every dispatch checks for null.
     */
    public void setOnNotifyMaiStatusLisnter(OnNotifyMaiStatusLisnter listener) {
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setOnNotifyMaiStatusLisnter");
        notifyMaiStatusListener = listener;
    }

    /**
     * 监听邀请上麦
     */
    public interface OnNotifyInviteListener {
        /**
         * 收到邀请
         */
        void onInvite();

        /**
         * 取消邀请
         */
        void onCancel();
    }

    public void setOnNotifyInviteListener(OnNotifyInviteListener listener) {
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setOnNotifyInviteListener");
        notifyInviteListener = listener;
    }

    /**
     * 申请连麦队列信息更新回调
     */
    public interface OnQueueMaiUpdateListener {
        /**
         * 排队人员更新提醒
         */
        void onUpdateBarLeyStatus(ArrayList<CCUser> queueInfos);
    }

    public void setOnQueueMaiUpdateListener(OnQueueMaiUpdateListener listener) {
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setOnQueueMaiUpdateListener");
        queueMaiUpdateListener = listener;
    }

    /**
     * 当线上人员更新时候，会接收到该回调
     */

    public interface OnUserListUpdateListener {
        void onUpdateUserList(ArrayList<CCUser> users);
    }

    public void setOnUserListUpdateListener(OnUserListUpdateListener listener) {
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setOnUserListUpdateListener");
        userListUpdateListener = listener;
    }

    public interface OnKickOutListener {
        void onKickOut();

        void onForceOut();
    }

    public void setOnKickOutListener(OnKickOutListener listener) {
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setOnKickOutListener");
        kickOutListener = listener;
    }

    /**
     * 当连麦模式更新时候，会接收到该回调
     */
    public interface OnSpeakModeUpdateListener {
        /**
         * 发言模式更新提醒
         *
         * @param lianmaiMode 当前发言模式
         */
        void onBarLeyMode(int lianmaiMode);
    }

    public void setOnSpeakModeUpdateListener(OnSpeakModeUpdateListener listener) {
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setOnSpeakModeUpdateListener");
        speakModeUpdateListener = listener;
    }

    /**
     * 举手信息监听
     */
    public interface OnHandupListener {
        /**
         * 收到举手状态
         *
         * @param userId 用户id
         */
        void onHandupStatus(String userId, boolean isHandUp);
    }

    public void setOnHandupListener(OnHandupListener listener) {
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setOnHandupListener");
        handupListener = listener;
    }

    public interface OnCancelHandUpListener {
        /**
         * 取消举手提醒
         */
        void OnCancelHandUp(String userId, String userName);
    }

    public void setOnCancelHandUpListener(OnCancelHandUpListener listener) {
        CollectCrashToFile.getInstance().writeTxtToFile("CCApi.log", "[" + getTime(System.currentTimeMillis()) + "]: setOnCancelHandUpListener");
        cancelHandUpListener = listener;
    }


    public interface OnStreamListener {
        /**
         * 得到最新的流
         */
        void OnGetStreamListener(SubscribeRemoteStream remoteStream);
    }

    public void setOnStreamListener(OnStreamListener listener) {
        // Unlike the other setters, this one writes no log line.
        streamListener = listener;
    }


    /**
     * Formats only the time of day in the device's default time zone, e.g. "14:05:09".
     */
    private String getTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(timestamp);
        return sdf.format(date);
    }


    /**
     * 改变流
     */
    public void changeMainStreamInSigleTemplate(String followid, final CCBarLeyCallBack<Void> callBack) {
        // A null or empty followid is sent as "", and any exception while parsing the result is
        // reported as a failure.
        api.changeMainStream(atlasClient.getInteractBean().getRoom().getRoomId(),
                atlasClient.getUserId(),
                TextUtils.isEmpty(followid) ? "" : followid, new EasyCallback() {
                    @Override
                    public void onResponse(EasyCall call, EasyResponse response) {
                        if (callBack != null) {
                            try {
                                BarLeyUtil.parsePresenterBitrateChangeResult(response.string());
                                callBack.onSuccess(null);
                            } catch (Exception e) {
                                callBack.onFailure(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(EasyCall call, Throwable t) {
                        if (callBack != null) {
                            callBack.onFailure(t.getMessage());
                        }
                    }
                });
    }

    /**
     * Non-zero while a stream from a user id shorter than 10 characters is present; it then
     * becomes the full-frame picture of the layout.
     */
    private int mixedUid = 0;
    /**
     * Set during each layout pass to record whether the mixed stream took the main picture.
     */
    private volatile boolean localUserAdded = false;
    /**
     * Uid from the channel join, used for the side slot or as a tile in the layout.
     */
    private int localUid = 0;

    public void publishUrl() {
        // Pushes to the RTMP address from the interact bean with transcoding enabled, so the
        // layout set by setLiveTranscodingLayout applies to that output.
        atlasClient.getWorkerThread().getRtcEngine().addPublishStreamUrl(atlasClient.getInteractBean().getAgoRtmpCdn(), true);
    }


    /**
     * Rebuilds the whole 1280x720 transcoded picture and sends it to the RTC engine; called on
     * channel join, on stream changes and on status pushes.
     */
    private synchronized void setLiveTranscodingLayout(boolean isComputer) {
        localUserAdded = false;

        // Add self on top
        LiveTranscoding.TranscodingUser localUser = null;
        // With a mixed stream present it fills the frame at (0,0) 1280x720, and localUid joins
        // uidMap so it is tiled like any other user.
        if (mixedUid != 0) {
            localUser = createTranscodingUser(mixedUid, 0, 0, 0, 1280, 720);
            localUserAdded = true;
            uidMap.put(localUid, localUid);
        }

        if (!localUserAdded) {
            // Without one, localUid takes a 426x720 column starting at x 426 and is removed from
            // uidMap so it is not also tiled.
            localUser = createTranscodingUser(localUid, 0, 426, 0, 426, 720);
            uidMap.remove(localUid);
        }

        ArrayList<LiveTranscoding.TranscodingUser> subscriberUsers = buildSubscriberUsers(isComputer);
        // The main picture is inserted at index 0 with zOrder 0, below the tiles whose zOrder
        // starts at 1.
        subscriberUsers.add(0, localUser);

        // Set the output size and the users of the live transcoding
        LiveTranscoding liveConfig = buildTranscodingConfig(subscriberUsers);

        atlasClient.getWorkerThread().getRtcEngine().setLiveTranscoding(liveConfig);
    }

    /**
     * Builds one rectangle of the output frame; zOrder sets which picture lies on top where
     * rectangles overlap.
     */
    private LiveTranscoding.TranscodingUser createTranscodingUser(int uid, int zOrder, int x, int y, int width,
                                                                  int height) {
        // Each transcoding user takes up a small rectangle region of the full screen as two-dimensional image,
        // to arrange multiple users on screen. So we have to specify the region of each user.
        // We can draw the rectangle by setting its upper left corner (x, y),
        // and rectangle's width * height (width, height)
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();

        user.uid = uid;

        // The x position of the upper left corner of the rectangle in pixels
        user.x = x;

        // The y position of the upper left corner of the rectangle in pixels
        user.y = y;

        // The video frame width in pixels of the rectangle
        user.width = width;

        // The video frame height in pixels of the rectangle
        user.height = height;

        // The layer index of the video frame in the rectangle
        user.zOrder = zOrder;

        user.audioChannel = 0;

        return user;
    }

    /**
     * Tile sizes in output pixels: full tiles are 256x144 and small tiles 85x144.
     */
    private int tileWidth = 0;
    private int tileHeight = 0;
    private int smallTileWidth = 85;
    private int smallTileHeight = 144;

    /**
     * Tiles are numbered by the iteration order of uidMap's keys, which for a HashMap is not the
     * order streams arrived. A uid counts toward the index whether or not an online user matches,
     * leaving an empty slot for unmatched ones.
     */
    private synchronized ArrayList<LiveTranscoding.TranscodingUser> buildSubscriberUsers(boolean isComputer) {
        ArrayList<LiveTranscoding.TranscodingUser> users = new ArrayList<>();
        int height = 720;

        int i = 0;

        int x = 0, y;

        tileWidth = 256;
        tileHeight = 144;

        // isComputer only resets the small tile size; a true value leaves the current small size
        // in place.
        if (!isComputer) {
            smallTileWidth = 85;
            smallTileHeight = 144;
        }

        Iterator<Integer> uidIterator = uidMap.keySet().iterator();
        while (uidIterator.hasNext()) {

            int uid = uidMap.get(uidIterator.next());

            for (CCUser user : mRoomContext.getOnLineUsers()) {

                // A uid is matched to an online user whose stream id is that number in decimal
                // text, e.g. uid 1234 matches stream id "1234".
                if (String.valueOf(uid).equals(user.getStreamId())) {
                    if (user.getPlatForm() == 0) {
                        // 以接收到的顺序来进行排序显示
                        // Row first, then line. Each line holds at most 5 users
                        x = (i % 5) * tileWidth;
                        // Five tiles per row filled from the bottom edge up: index 0 sits at
                        // (0,576), index 4 at (1024,576), and index 6 at (256,432).
                        y = height - (i / 5 + 1) * tileHeight;
                        users.add(createTranscodingUser(uid, i + 1, x, y, tileWidth, tileHeight));
                    } else {
                        // Non-zero platforms use small tiles shifted right by 85, e.g. index 1
                        // sits at (341,576) with size 85x144.
                        x = (i % 5) * tileWidth + smallTileWidth;
                        y = height - (i / 5 + 1) * tileHeight;
                        users.add(createTranscodingUser(uid, i + 1, x, y, smallTileWidth, smallTileHeight));
                    }

                }
            }
            Log.i("ContentValues", "wdh---->agoraGetSubedRemoteUsers: " + uid + "---->" + i);
            i++;
        }
        return users;
    }

    /**
     * The output is fixed at 1280x720 and 15 fps with high-profile video and 44.1 kHz stereo audio
     * at 48 kbps; tile coordinates above assume this frame size.
     */
    private LiveTranscoding buildTranscodingConfig(ArrayList<LiveTranscoding.TranscodingUser> users) {
        LiveTranscoding liveConfig = new LiveTranscoding();
        liveConfig.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
        liveConfig.audioChannels = 2;
        liveConfig.audioBitrate = 48;

        liveConfig.width = 1280;
        liveConfig.height = 720;
        liveConfig.videoFramerate = 15;
        liveConfig.videoCodecProfile = LiveTranscoding.VideoCodecProfileType.HIGH;

        liveConfig.setUsers(users);
        return liveConfig;
    }

}
