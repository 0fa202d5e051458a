/* Stand-in for the classroom SDK's room bean (not the real SDK): the own user and the room's settings. */
package com.bokecc.sskt.base.bean;

public class CCInteractBean {

    public static class Room {
        private final String roomId;

        Room(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomId() {
            return roomId;
        }
    }

    private final Room room;
    private final String userId;
    private final String userName;
    private int lianmaiMode;
    private int roomMaxMaiCount;
    private String agoRtmpCdn = "";

    public CCInteractBean(String roomId, String userId, String userName) {
        this.room = new Room(roomId);
        this.userId = userId;
        this.userName = userName;
    }

    public Room getRoom() {
        return room;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getLianmaiMode() {
        return lianmaiMode;
    }

    public void setLianmaiMode(int lianmaiMode) {
        this.lianmaiMode = lianmaiMode;
    }

    public int getRoomMaxMaiCount() {
        return roomMaxMaiCount;
    }

    public void setRoomMaxMaiCount(int roomMaxMaiCount) {
        this.roomMaxMaiCount = roomMaxMaiCount;
    }

    public String getAgoRtmpCdn() {
        return agoRtmpCdn;
    }

    public void setAgoRtmpCdn(String agoRtmpCdn) {
        this.agoRtmpCdn = agoRtmpCdn;
    }
}
