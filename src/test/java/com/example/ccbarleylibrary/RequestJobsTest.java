/*
 * Exercises each request method of the manager against the local API server, checking both the
 * callback text and the mic status the server recorded. Every test builds a fresh Classroom, so
 * each starts in a new room where unknown users have status 0. Switching the acting user means
 * calling join again before the next request. The refusal tests pin a fixed failure message for
 * the wrong role, the wrong speak mode and the wrong live state, and for a mic count of 1.
 */
package com.example.ccbarleylibrary;

import static com.example.ccbarleylibrary.Classroom.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {
    private Classroom room;
    private CCBarLeyManager manager;

    @Before
    public void setUp() throws Exception {
        room = new Classroom();
        manager = room.manager;
    }

    /**
     * Joins as student (role 1) and applies; the server moves the student from status 0 to 1.
     */
    private void apply(String studentId) {
        room.join(studentId, 1);
        assertEquals("OK", call(manager::handsup));
    }

    /**
     * The invited student need not have joined, because the server starts any unknown user at
     * status 0 and moves it to 4.
     */
    private void invite(String studentId) {
        room.join("t1", 0);
        assertEquals("OK", call(r -> manager.inviteUserSpeak(studentId, r)));
    }

    @Test
    public void handsupQueuesTheStudent() {
        apply("s1");
        assertEquals(1, room.status("s1"));
    }

    @Test
    public void handsUpCancelWithdrawsAndTellsTheListener() {
        apply("s1");
        // The push marks s1 as applied (status 1). handsUpCancelRefusedOnceApprovedOrOnTheMic
        // shows the pushed status decides whether cancel is allowed. The listener is expected to
        // get the id and the name from this push.
        room.push(Classroom.user("s1", 1, 1, ""));
        List<String> cancelled = new ArrayList<>();
        manager.setOnCancelHandUpListener((userId, userName) -> cancelled.add(userId + "/" + userName));
        assertEquals("OK", call(manager::handsUpCancel));
        assertEquals(0, room.status("s1"));
        assertEquals("[s1/Name s1]", cancelled.toString());
    }

    @Test
    public void cancleInviteUserSpeakWithdrawsThatUsersInvitation() {
        invite("s2");
        assertEquals("OK", call(r -> manager.cancleInviteUserSpeak("s2", r)));
        assertEquals(0, room.status("s2"));
    }

    @Test
    public void refuseTeacherInviteWithdrawsTheInvitation() {
        invite("s1");
        room.join("s1", 1);
        // Refusing moves s1 from 4 to 0. A second refusal fails because the server does not allow
        // that move from status 0.
        assertEquals("OK", call(manager::refuseTeacherInvite));
        assertEquals(0, room.status("s1"));
        assertEquals("user s1 is in status 0, cannot move to 0", call(manager::refuseTeacherInvite));
    }

    @Test
    public void kickUserFromSpeakTakesTheUserDown() {
        apply("s2");
        room.join("t1", 0);
        assertEquals("OK", call(r -> manager.kickUserFromSpeak("s2", r)));
        assertEquals(0, room.status("s2"));
    }

    @Test
    public void handsDownTakesTheOwnUserDown() {
        apply("s1");
        assertEquals("OK", call(manager::handsDown));
        assertEquals(0, room.status("s1"));
    }

    @Test
    public void studentHandupReachesTheHandupListener() {
        // Studenthandup needs speak mode 3 (mode 1 is refused below). Each call reaches the handup
        // listener with the user id and the flag, in call order.
        room.join("s1", 1, true, 3, 4);
        List<String> hands = new ArrayList<>();
        manager.setOnHandupListener((userId, isHandUp) -> hands.add(userId + "=" + isHandUp));
        assertEquals("OK", call(r -> manager.Studenthandup(true, r)));
        assertEquals("OK", call(r -> manager.Studenthandup(false, r)));
        assertEquals("[s1=true, s1=false]", hands.toString());
    }

    @Test
    public void certainHandupApprovesTheApplicant() {
        apply("s2");
        room.join("t1", 0);
        assertEquals("OK", call(r -> manager.certainHandup("s2", r)));
        // The approval moves the applicant from 1 to 2.
        assertEquals(2, room.status("s2"));
    }

    @Test
    public void inviteUserSpeakInvitesThatUser() {
        invite("s2");
        assertEquals(4, room.status("s2"));
    }

    @Test
    public void acceptTeacherInviteAcceptsTheInvitation() {
        invite("s1");
        room.join("s1", 1);
        assertEquals("OK", call(manager::acceptTeacherInvite));
        // Accepting moves s1 from invited (4) to accepted (5).
        assertEquals(5, room.status("s1"));
    }

    @Test
    public void setSpeakModeSetsTheClassTypeBeforeTheClassIsLive() {
        // Joined as teacher while not live. setSpeakMode returns true at once and sends the room
        // update asynchronously, so the test waits for the request before reading the setting.
        // Mode 0 is expected to be stored as classtype 2.
        room.join("t1", 0, false, 1, 4);
        assertTrue(manager.setSpeakMode(0, null));
        room.waitForRequest("own/api/room/update");
        assertEquals("2", room.setting("classtype"));
    }

    @Test
    public void kickUserFromRoomHandsTheUserToTheClient() {
        room.join("t1", 0);
        assertTrue(manager.kickUserFromRoom("s2"));
        // The kicked id is expected to be the last one appended to the client's list.
        assertEquals("s2", room.client.mKickedUserIds.get(room.client.mKickedUserIds.size() - 1));
    }

    @Test
    public void changeMainStreamInSigleTemplateSetsWhomTheClassFollows() {
        room.join("t1", 0);
        assertEquals("OK", call(r -> manager.changeMainStreamInSigleTemplate("s2", r)));
        assertEquals("s2", room.setting("is_follow"));
    }

    @Test
    public void failedHandsupReportsTheReasonAndCancels() {
        // s1 stays invited (4), so handsup's move from 0 to 1 fails and the server's reason comes
        // back as the failure text. The manager is expected to cancel on its own afterwards,
        // moving 4 to 0 later, hence the waitFor.
        invite("s1");
        room.join("s1", 1);
        assertEquals("user s1 is in status 4, cannot move to 1", call(manager::handsup));
        Classroom.waitFor(() -> room.status("s1") == 0);
    }

    @Test
    public void requestsRefusedWithoutPermission() {
        room.join("t1", 0);
        // As teacher, the student-only requests are refused with one message. After joining as s1,
        // the teacher-only requests get the same message and kickUserFromRoom returns false.
        assertEquals("没有权限", call(manager::handsup));
        assertEquals("没有权限", call(manager::refuseTeacherInvite));
        assertEquals("没有权限", call(manager::acceptTeacherInvite));
        assertEquals("没有权限", call(r -> manager.Studenthandup(true, r)));
        room.join("s1", 1);
        assertEquals("没有权限", call(r -> manager.cancleInviteUserSpeak("s2", r)));
        assertEquals("没有权限", call(r -> manager.kickUserFromSpeak("s2", r)));
        assertEquals("没有权限", call(r -> manager.certainHandup("s2", r)));
        assertEquals("没有权限", call(r -> manager.inviteUserSpeak("s2", r)));
        assertFalse(manager.kickUserFromRoom("s2"));
        room.join("s1", 1, false, 1, 4);
        Classroom.Reply reply = new Classroom.Reply();
        // setSpeakMode reports a refusal both ways: it returns false and also calls onFailure on
        // the given callback.
        assertFalse(manager.setSpeakMode(1, reply));
        assertEquals("没有权限", reply.await());
    }

    @Test
    public void requestsRefusedInTheWrongSpeakMode() {
        // Mode 0 refuses the teacher's invite, approve and cancel-invite and the student's accept
        // and refuse. Mode 1 refuses Studenthandup, which needs mode 3.
        room.join("t1", 0, true, 0, 4);
        assertEquals("当前模式不支持该操作", call(r -> manager.cancleInviteUserSpeak("s2", r)));
        assertEquals("当前模式不支持该操作", call(r -> manager.certainHandup("s2", r)));
        assertEquals("当前模式不支持该操作", call(r -> manager.inviteUserSpeak("s2", r)));
        room.join("s1", 1, true, 0, 4);
        assertEquals("当前模式不支持该操作", call(manager::refuseTeacherInvite));
        assertEquals("当前模式不支持该操作", call(manager::acceptTeacherInvite));
        room.join("s1", 1, true, 1, 4);
        assertEquals("当前模式不支持该操作", call(r -> manager.Studenthandup(true, r)));
    }

    @Test
    public void requestsRefusedOutsideTheirLiveState() {
        // Not live refuses every speak request. Live refuses setSpeakMode, which gets its own
        // message.
        room.join("t1", 0, false, 1, 4);
        assertEquals("直播未开始", call(r -> manager.cancleInviteUserSpeak("s2", r)));
        assertEquals("直播未开始", call(r -> manager.certainHandup("s2", r)));
        assertEquals("直播未开始", call(r -> manager.inviteUserSpeak("s2", r)));
        room.join("s1", 1, false, 3, 4);
        assertEquals("直播未开始", call(manager::handsup));
        assertEquals("直播未开始", call(manager::refuseTeacherInvite));
        assertEquals("直播未开始", call(manager::acceptTeacherInvite));
        assertEquals("直播未开始", call(r -> manager.Studenthandup(true, r)));
        room.join("t1", 0, true, 1, 4);
        Classroom.Reply reply = new Classroom.Reply();
        assertFalse(manager.setSpeakMode(1, reply));
        assertEquals("直播中不支持该操作", reply.await());
    }

    @Test
    public void handsupRefusedWhileTheMicIsClosed() {
        // A maximum mic count of 1 is expected to refuse handsup, while the default 4 allows it.
        room.join("s1", 1, true, 1, 1);
        assertEquals("老师已关闭连麦功能", call(manager::handsup));
    }

    @Test
    public void handsUpCancelRefusedOnceApprovedOrOnTheMic() {
        room.join("s1", 1);
        // Approved (2) and on the mic (3) give two different refusal messages.
        room.push(Classroom.user("s1", 1, 2, ""));
        assertEquals("正在上麦", call(manager::handsUpCancel));
        room.push(Classroom.user("s1", 1, 3, "5005"));
        assertEquals("已经上麦成功", call(manager::handsUpCancel));
    }
}
