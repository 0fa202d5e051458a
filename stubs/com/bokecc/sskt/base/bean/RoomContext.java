/* Stand-in for the classroom SDK's room context (not the real SDK): the users in the room. */
package com.bokecc.sskt.base.bean;

import java.util.ArrayList;

public class RoomContext {
    private ArrayList<CCUser> onLineUsers;

    public ArrayList<CCUser> getOnLineUsers() {
        return onLineUsers;
    }

    public void setOnLineUsers(ArrayList<CCUser> onLineUsers) {
        this.onLineUsers = onLineUsers;
    }
}
