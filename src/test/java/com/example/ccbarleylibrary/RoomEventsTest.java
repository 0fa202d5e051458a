/*
 * Drives the manager through pushes on the client's listener fields and checks what reaches its
 * listeners. setUp records every mic-status, invite, stream-offer and stream-listener event as a
 * short tag in one list, and keeps the latest user list and speak queue. Each test can then
 * compare the whole event order as one string. Stream tests go through the client's remote-stream
 * list and its barley observer. Layout tests read the transcoding users and publish URLs from the
 * worker thread's RtcEngine. Effects that need a request to the API server are awaited with
 * Classroom.waitFor.
 */
package com.example.ccbarleylibrary;

import static com.example.ccbarleylibrary.Classroom.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCStream;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.CCUserSetting;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.bean.UserSettingResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomEventsTest {
    private Classroom room;
    private CCBarLeyManager manager;
    private CCAtlasClient client;
    /** What the listeners heard, in order: "up<pre>", "down", "invite", "cancel", "offer <user>", "removed <user>", "listener <user>". */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private ArrayList<CCUser> userList;
    private ArrayList<CCUser> queue;

    @Before
    public void setUp() throws Exception {
        room = new Classroom();
        manager = room.manager;
        client = room.client;
        manager.setOnNotifyMaiStatusLisnter(new CCBarLeyManager.OnNotifyMaiStatusLisnter() {
            @Override
            public void onUpMai(int status) {
                heard.add("up" + status);
            }

            @Override
            public void onDownMai() {
                heard.add("down");
            }
        });
        manager.setOnNotifyInviteListener(new CCBarLeyManager.OnNotifyInviteListener() {
            @Override
            public void onInvite() {
                heard.add("invite");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        client.mClientObserver = new CCAtlasClient.StreamObserver() {
            @Override
            public void onStreamAllowSub(SubscribeRemoteStream stream) {
                heard.add("offer " + stream.getUserId());
            }

            @Override
            public void onStreamRemoved(SubscribeRemoteStream stream) {
                heard.add("removed " + stream.getUserId());
            }
        };
        manager.setOnStreamListener(stream -> heard.add("listener " + stream.getUserId()));
        manager.setOnUserListUpdateListener(users -> userList = users);
        manager.setOnQueueMaiUpdateListener(users -> queue = users);
    }

    /** A stream published under that RTC uid, whose id is the uid. */
    private CCStream stream(String userId, int uid, int type, boolean local, boolean screen) {
        // The type and the local and screen flags go straight to CCStream; the last argument is
        // false in every stream here.
        return new CCStream(String.valueOf(uid), userId, "Name " + userId, uid, type, local, screen, false);
    }

    private RtcEngine engine() {
        return client.getWorkerThread().getRtcEngine();
    }

    /**
     * Finds the transcoding tile for that uid, or gives null once the stream is removed from the
     * layout.
     */
    private LiveTranscoding.TranscodingUser tile(int uid) {
        for (LiveTranscoding.TranscodingUser user : engine().liveTranscoding.getUsers()) {
            if (user.uid == uid) return user;
        }
        return null;
    }

    @Test
    public void startRegistersTheListenersAndRoomContextReachesTheUserList() {
        room.join("s1", 1);
        // Joining is expected to have set these listener fields on the client.
        assertNotNull(client.mBarLeyClientObserver);
        assertNotNull(client.mUserSyncMessageListener);
        assertNotNull(client.mDoubleTeacherSpeakDown);
        assertNotNull(client.mAgeListener);
        room.push(user("t1", 0, 0, ""), user("s1", 1, 1, ""));
        assertEquals(2, userList.size());
        // The user list keeps the push order and copies status and name from the JSON.
        assertEquals("t1", userList.get(0).getUserId());
        assertEquals(1, userList.get(1).getLianmaiStatus());
        assertEquals("Name s1", userList.get(1).getUserName());
    }

    @Test
    public void roomContextMovesTheOwnUserAndOffersStreamsOfSpeakers() {
        room.join("s1", 1);
        client.mAllRemoteStreams.add(stream("teacher-0001", 1001, 0, false, false));
        // First push: s1 is approved (2), which gives up0. The on-mic teacher is matched to stream
        // 1001 through its streamId and offered under t1, not the stream's own user id. The second
        // push, with s1 now on the mic, adds nothing. The third drops t1 and returns s1 to 0,
        // giving removed t1 and then down.
        room.push(user("s1", 1, 2, ""), user("t1", 0, 3, "1001"));
        room.push(user("s1", 1, 3, "5005"), user("t1", 0, 3, "1001"));
        room.push(user("s1", 1, 0, ""));
        assertEquals("[up0, offer t1, listener t1, removed t1, down]", heard.toString());
    }

    @Test
    public void speakQueueNotifiesInviteCancelUpDownAndStreams() {
        room.join("s1", 1);
        client.mAllRemoteStreams.add(stream("student-0002", 2002, 0, false, false));
        client.mAllRemoteStreams.add(stream("student-0003", 3003, 0, false, false));
        room.push(user("s1", 1, 0, ""), user("s2", 1, 3, "2002"));
        // s2 leaving the mic removes its stream and s1 invited gives invite; s1 back to 0 gives
        // cancel; inviting again and adding s3 on the mic gives invite and the offer of s3. The
        // accepted and on-mic pushes together add up4, and the final drop to 0 gives down.
        room.queue(user("s1", 1, 4, ""), user("s2", 1, 0, ""));
        room.queue(user("s1", 1, 0, ""), user("s2", 1, 0, ""));
        room.queue(user("s1", 1, 4, ""), user("s2", 1, 0, ""), user("s3", 1, 3, "3003"));
        room.queue(user("s1", 1, 5, ""), user("s3", 1, 3, "3003"));
        room.queue(user("s1", 1, 3, "5005"), user("s3", 1, 3, "3003"));
        room.queue(user("s1", 1, 0, ""), user("s3", 1, 3, "3003"));
        assertEquals("[offer s2, listener s2, invite, removed s2, cancel, invite, offer s3, listener s3, up4, down]",
                heard.toString());
        // The queue field holds only the last queue push: s1 at status 0 and s3.
        assertEquals(2, queue.size());
        assertEquals(0, queue.get(0).getLianmaiStatus());
    }

    @Test
    public void speakModeAndHandupPushesReachTheirListeners() {
        List<String> got = new ArrayList<>();
        manager.setOnSpeakModeUpdateListener(mode -> got.add("mode " + mode));
        manager.setOnHandupListener((userId, up) -> got.add(userId + " " + up));
        // Mode and handup values are expected to pass to the listeners unchanged.
        client.mBarLeyListener.onUpdate(3);
        client.mBarLeyListener.onHandup("s2", true);
        assertEquals("[mode 3, s2 true]", got.toString());
    }

    @Test
    public void kickOutPushForcesOutOrLeavesTheRoom() {
        room.join("s1", 1);
        List<String> got = new ArrayList<>();
        manager.setOnKickOutListener(new CCBarLeyManager.OnKickOutListener() {
            @Override
            public void onKickOut() {
                got.add("kicked");
            }

            @Override
            public void onForceOut() {
                got.add("forced");
            }
        });
        // byother 1 reports forced and keeps the interact bean. byother 0 reports kicked and
        // clears it.
        client.mBarLeyListener.onKickOut("{\"userId\":\"s1\",\"byother\":1}");
        assertNotNull(client.getInteractBean());
        client.mBarLeyListener.onKickOut("{\"userId\":\"s1\",\"byother\":0}");
        assertNull(client.getInteractBean());
        assertEquals("[forced, kicked]", got.toString());
    }

    @Test
    public void allowKickOutTakesTheOwnUserDown() {
        room.join("s1", 1);
        room.push(user("s1", 1, 3, "5005"));
        client.mBarLeyListener.onAllowKickOut();
        // Waiting for the down request ensures the manager has acted before the event list is
        // read.
        room.waitForRequest("api/user/speak/down");
        assertEquals("[down]", heard.toString());
    }

    @Test
    public void doubleTeacherSpeakDownTakesTheOwnSpeakerDown() {
        room.join("s1", 1);
        room.push(user("s1", 1, 3, "5005"));
        client.mDoubleTeacherSpeakDown.doubleTeacherSpeakDown();
        // Expects down and then a queue fetch in which s1 comes first.
        Classroom.waitFor(() -> heard.contains("down") && queue != null);
        assertEquals("s1", queue.get(0).getUserId());
    }

    @Test
    public void switchSettingReplacesTheSettingAndKeepsChatAndDrawOnReset() throws Exception {
        room.push(user("s1", 1, 0, ""), user("s2", 1, 0, ""));
        CCUserSetting noVideo = new CCUserSetting(new JSONObject("{\"audio\":true}"));
        // A reset replaces s1's setting yet keeps chat and draw allowed, although the new setting
        // names only audio. A video switch with an empty setting is expected to leave s2's chat
        // off.
        client.mBarLeyListener.switchSetting(new UserSettingResult("s1", noVideo, "reset"));
        client.mBarLeyListener.switchSetting(new UserSettingResult("s2", new CCUserSetting(null), "video"));
        CCUserSetting s1 = userList.get(0).getUserSetting();
        assertFalse(s1.isAllowVideo());
        assertTrue(s1.isAllowAudio() && s1.isAllowChat() && s1.isAllowDraw());
        assertFalse(userList.get(1).getUserSetting().isAllowChat());
    }

    @Test
    public void localStreamReportsTheSpeakResult() {
        room.join("s1", 1);
        // Takes s1 through applying and teacher approval to status 2. The local stream then sends
        // the speak result, and the server moves s1 from 2 to 3.
        assertEquals("OK", Classroom.call(manager::handsup));
        room.join("t1", 0);
        assertEquals("OK", Classroom.call(r -> manager.certainHandup("s1", r)));
        room.join("s1", 1);
        client.setLocalStreamId("5005");
        client.mBarLeyClientObserver.onStreamAdded(stream("student-0001", 5005, 0, true, false));
        Classroom.waitFor(() -> room.status("s1") == 3);
        room.join("a1", 4);
        // For an assistant (role 4), the local stream is expected to fill the client's assistant
        // status text (room, user, 1, stream id) instead. No listener event is heard in the whole
        // test.
        client.mBarLeyClientObserver.onStreamAdded(stream("assistant-01", 5005, 0, true, false));
        assertEquals(room.roomId + " a1 1 5005", client.mAssistantSpeakStatus);
        assertEquals("[]", heard.toString());
    }

    @Test
    public void screenAndSpeakerStreamsAreOfferedAndRemoved() {
        room.join("t1", 0);
        room.push(user("t1", 0, 3, "1001"), user("s2", 1, 3, "2002"));
        CCStream screen = stream("screen-0001", 4004, 0, false, true);
        CCStream speaker = stream("student-0002", 2002, 0, false, false);
        // The screen stream is offered under the id isScreen, and the speaker stream is matched to
        // s2 through streamId 2002.
        client.mBarLeyClientObserver.onStreamAdded(screen);
        client.mBarLeyClientObserver.onStreamAdded(speaker);
        // A speaker's tile is expected to be 144 high, and removing the stream drops it from the
        // layout.
        assertEquals(144, tile(2002).height);
        client.mBarLeyClientObserver.onStreamRemoved(speaker);
        assertNull(tile(2002));
        assertEquals("[offer isScreen, listener isScreen, offer s2, listener s2, removed s2]", heard.toString());
    }

    @Test
    public void userSyncFetchesTheSpeakContextThreeSecondsLater() {
        room.join("s1", 1);
        assertEquals("OK", Classroom.call(manager::handsup));
        long sent = System.currentTimeMillis();
        // Classroom.now keeps this time newer than any earlier push.
        client.mUserSyncMessageListener.OnUserSyncMessageReceived(Classroom.now());
        Classroom.waitFor(() -> queue != null);
        // The fetch is expected at least 3000 ms after the message. The server's speakcontext
        // reply lists s1 at status 1 from the earlier handsup.
        assertTrue(System.currentTimeMillis() - sent >= 3000);
        assertEquals("s1", queue.get(0).getUserId());
        assertEquals(1, queue.get(0).getLianmaiStatus());
    }

    @Test
    public void joiningTheChannelSetsTheLayoutAndPublishesToTheCdn() {
        room.join("t1", 0);
        // s4 has only an id, so the push must cope with missing fields.
        room.push(user("t1", 0, 3, "7"), user("s2", 1, 3, "2002"), user("s3", 1, 3, "3003"), "{\"id\":\"s4\"}");
        client.mBarLeyClientObserver.onStreamAdded(stream("student-0002", 2002, 0, false, false));
        client.mBarLeyClientObserver.onStreamAdded(stream("student-0003", 3003, 0, false, false));
        // Joining the channel with uid 7 puts the own tile first: x 426 and the full 720 height.
        // Each student tile is 256 wide, and the tile for 3003 starts at y 576, one 144-high tile
        // above the bottom.
        client.mAgeListener.onJoinChannelListener(7);
        LiveTranscoding.TranscodingUser own = engine().liveTranscoding.getUsers().get(0);
        assertEquals(7, own.uid);
        assertEquals(426, own.x);
        assertEquals(720, own.height);
        assertEquals(256, tile(2002).width);
        assertEquals(720 - 144, tile(3003).y);
        assertEquals("rtmp://cdn.invalid/live/" + room.roomId,
                engine().publishStreamUrls.get(engine().publishStreamUrls.size() - 1));
        client.mBarLeyClientObserver.onStreamAdded(stream("mix", 99, 2, false, false));
        // With a type-2 stream present, joining again gives the first tile the full 1280 width.
        client.mAgeListener.onJoinChannelListener(7);
        assertEquals(1280, engine().liveTranscoding.getUsers().get(0).width);
        client.mBarLeyClientObserver.onStreamRemoved(stream("mix", 99, 2, false, false));
        client.mBarLeyClientObserver.onStreamRemoved(stream("student-0002", 2002, 0, false, false));
        client.mBarLeyClientObserver.onStreamRemoved(stream("student-0003", 3003, 0, false, false));
    }

    @Test
    public void oldPushesAreIgnoredInviteShownOnceAndOwnStreamNotOffered() {
        room.join("s1", 1);
        client.mAllRemoteStreams.add(stream("student-0001", 5005, 0, false, false));
        // late is built first, so its time is older than the push below. The manager is expected
        // to ignore it and keep status 3.
        String late = Classroom.users(user("s1", 1, 1, ""));
        room.push(user("s1", 1, 3, "5005"));
        client.mBarLeyListener.onRoomContext(late);
        assertEquals(3, userList.get(0).getLianmaiStatus());
        // s1 invited twice, with an empty queue in between, is expected to give a single invite.
        // The own stream 5005 in the remote list is never offered.
        room.queue(user("s1", 1, 4, ""));
        room.queue();
        room.queue(user("s1", 1, 4, ""));
        assertEquals("[invite]", heard.toString());
    }
}
