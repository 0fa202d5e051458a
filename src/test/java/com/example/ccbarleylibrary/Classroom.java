/*
 * Shared fixture for the manager tests. One HTTP API server is started lazily and kept in a static
 * field for the whole test JVM, while each Classroom takes a new room id so server state from
 * earlier tests stays apart. The constructor empties the client's stream lists and observer, takes
 * the manager singleton and pushes an empty room context. join then swaps the acting user, and
 * push and queue feed JSON user lists to the client's barley listener. call and Reply turn the
 * asynchronous callbacks into a returned string, and waitFor polls for effects that arrive on
 * other threads.
 */
package com.example.ccbarleylibrary;

import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCInteractBean;

import apiserver.ClassroomApiServer;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** A fresh room on the API server stand-in, the client stand-in cleared and the manager started on it. */
final class Classroom {
    /**
     * Static so it outlives each test instance; the domain URL is set only when the server is
     * first started.
     */
    private static ClassroomApiServer server;
    private static int rooms;
    private static long lastTime;

    final CCAtlasClient client = CCAtlasClient.getInstance();
    /**
     * The first Classroom gets room1, the next room2, and so on.
     */
    final String roomId = "room" + (++rooms);
    final CCBarLeyManager manager;

    Classroom() throws IOException {
        if (server == null) {
            server = ClassroomApiServer.start();
            client.setDomainUrl(server.url());
        }
        client.mNotifyRemoteStreams.clear();
        client.mSubableRemoteStreams.clear();
        client.mAllRemoteStreams.clear();
        client.mClientObserver = null;
        manager = CCBarLeyManager.getInstance();
        // Pushes an empty user list straight away.
        push();
    }

    /** Enters the room as that user, live, in speak mode 1 with up to 4 on the mic. */
    CCInteractBean join(String userId, int role) {
        return join(userId, role, true, 1, 4);
    }

    CCInteractBean join(String userId, int role, boolean live, int mode, int maxMai) {
        CCInteractBean bean = new CCInteractBean(roomId, userId, "Name " + userId);
        bean.setLianmaiMode(mode);
        bean.setRoomMaxMaiCount(maxMai);
        // RoomEventsTest expects this exact URL as the engine's latest publish URL.
        bean.setAgoRtmpCdn("rtmp://cdn.invalid/live/" + roomId);
        client.join(bean, role, live);
        return bean;
    }

    /**
     * Keeps timestamps strictly increasing. If two calls fall in the same millisecond 1000, they
     * return 1000 and then 1001. RoomEventsTest relies on a push built later carrying a newer
     * time.
     */
    static synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    /**
     * Every permission in setting is true; streamId is the RTC uid as text, or empty when not
     * publishing.
     */
    static String user(String id, int role, int status, String streamId) {
        return "{\"id\":\"" + id + "\",\"name\":\"Name " + id + "\",\"role\":" + role + ",\"status\":" + status
                + ",\"streamId\":\"" + streamId + "\",\"setting\":{\"video\":true,\"audio\":true,\"draw\":true,\"chat\":true}}";
    }

    static String users(String... users) {
        return "{\"time\":" + now() + ",\"onlineUsers\":[" + String.join(",", users) + "]}";
    }

    /** A room-context push of these users. */
    void push(String... users) {
        client.mBarLeyListener.onRoomContext(users(users));
    }

    /** A speak-queue push of these users. */
    void queue(String... users) {
        client.mBarLeyListener.onQueueMai(users(users));
    }

    int status(String userId) {
        return server.status(roomId, userId);
    }

    String setting(String key) {
        return server.setting(roomId, key);
    }

    /** Runs a request job and gives "OK" or the failure it reported. */
    static String call(Consumer<CCBarLeyCallBack<Void>> job) {
        Reply reply = new Reply();
        job.accept(reply);
        return reply.await();
    }

    /** Waits until the server has received a request on that path for this room. */
    void waitForRequest(String path) {
        waitFor(() -> {
            synchronized (server.requests) {
                for (String request : server.requests) {
                    // Matches the recorded "path {params}" text. The path must be followed by a
                    // space, and the room id by a comma or closing brace, so room1 does not also
                    // match room10.
                    if (request.startsWith(path + " ") && request.matches(".*roomid=" + roomId + "[,}].*")) return true;
                }
            }
            return false;
        });
    }

    static void waitFor(Callable<Boolean> condition) {
        try {
            // Polls up to 500 times at 20 ms, about ten seconds, then checks once more so a
            // timeout fails as an assertion.
            for (int i = 0; i < 500 && !condition.call(); i++) Thread.sleep(20);
            assertTrue(condition.call());
        } catch (Exception e) {
            // Wraps exceptions from the condition or an interrupted sleep. assertTrue's
            // AssertionError is an Error, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    static final class Reply implements CCBarLeyCallBack<Void> {
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callback may run on a different thread from the one calling await.
         */
        private volatile String result;

        @Override
        public void onSuccess(Void aVoid) {
            result = "OK";
            done.countDown();
        }

        @Override
        public void onFailure(String error) {
            result = error;
            done.countDown();
        }

        String await() {
            try {
                // The latch's timeout result is ignored: after ten seconds with no callback, await
                // returns null, which then fails the caller's comparison.
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return result;
        }
    }
}
