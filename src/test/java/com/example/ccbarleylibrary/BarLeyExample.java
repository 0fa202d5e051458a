/*
 * Walks one student through the speak flow from start to finish and prints what comes back. It
 * starts the local HTTP API server, points the shared client at it, and joins room r1 as s1 in
 * speak mode 1 with at most four on the mic. It then applies to speak and waits on a latch for
 * either callback. Next it registers a queue listener, delivers a user-sync message and waits for
 * the fetched queue. Each latch waits at most ten seconds, and nothing is asserted.
 */
package com.example.ccbarleylibrary;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ClassroomApiServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The library in use: student s1 joins room r1 on the API server stand-in, applies to speak, and
 * then sees the speak queue that the manager fetches after a user-sync message.
 * Run with: mvn -B test -Dtest=BarLeyExample
 */
@RunWith(RobolectricTestRunner.class)
public class BarLeyExample {

    @Test
    public void run() throws Exception {
        ClassroomApiServer server = ClassroomApiServer.start();
        CCAtlasClient client = CCAtlasClient.getInstance();
        client.setDomainUrl(server.url());
        CCInteractBean room = new CCInteractBean("r1", "s1", "Ann");
        room.setLianmaiMode(1);
        room.setRoomMaxMaiCount(4);
        // Role 1 joins as a student; in RequestJobsTest a role-0 user is refused handsup.
        client.join(room, 1, true);

        CCBarLeyManager manager = CCBarLeyManager.getInstance();
        final CountDownLatch replied = new CountDownLatch(1);
        manager.handsup(new CCBarLeyCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                System.out.println("handsup: applied to speak");
                replied.countDown();
            }

            @Override
            public void onFailure(String error) {
                System.out.println("handsup failed: " + error);
                replied.countDown();
            }
        });
        replied.await(10, TimeUnit.SECONDS);

        final CountDownLatch fetched = new CountDownLatch(1);
        // Set before the sync message is delivered, so the fetch that follows has a listener to
        // reach.
        manager.setOnQueueMaiUpdateListener(users -> {
            for (CCUser user : users) {
                System.out.println("queue: " + user.getUserId() + " status " + user.getLianmaiStatus());
            }
            fetched.countDown();
        });
        // Invokes the client's listener field directly to simulate the push, with the current time
        // as its timestamp.
        client.mUserSyncMessageListener.OnUserSyncMessageReceived(System.currentTimeMillis());
        System.out.println("user-sync delivered; the queue is fetched in 3 s");
        fetched.await(10, TimeUnit.SECONDS);
        server.stop();
    }
}
