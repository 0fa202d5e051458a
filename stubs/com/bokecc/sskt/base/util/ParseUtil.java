/*
 * Stand-in for the classroom SDK's parser (not the real SDK): reads the room's user list,
 * {"time":<ms>,"onlineUsers":[{"id":..,"name":..,"role":..,"status":..,"streamId":..,"platform":..,
 * "upmai":..,"lock":..,"setting":{..}}]}, and the API server's replies.
 */
package com.bokecc.sskt.base.util;

import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.exception.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ParseUtil {

    public static long parseTimestamp(String json) throws JSONException {
        return new JSONObject(json).getLong("time");
    }

    /** Each user's previous status is that of the same id in the old list, 0 when it is absent. */
    public static ArrayList<CCUser> parseOnLineUsers(String json, ArrayList<CCUser> oldUsers) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("onlineUsers");
        ArrayList<CCUser> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject user = array.getJSONObject(i);
            int statusPre = 0;
            if (oldUsers != null) {
                for (CCUser old : oldUsers) {
                    if (old.getUserId().equals(user.optString("id"))) statusPre = old.getLianmaiStatus();
                }
            }
            users.add(new CCUser(user, statusPre));
        }
        return users;
    }

    public static RoomContext parseRoomContext(String json, RoomContext oldContext, CCInteractBean interactBean)
            throws JSONException {
        RoomContext context = new RoomContext();
        context.setOnLineUsers(parseOnLineUsers(json, oldContext == null ? null : oldContext.getOnLineUsers()));
        return context;
    }

    /** The reply for "result":"OK"; any other reply throws with its reason. */
    public static JSONObject getJsonObj(String data) throws JSONException, ApiException {
        JSONObject json = new JSONObject(data);
        if (!"OK".equals(json.optString("result"))) {
            throw new ApiException(json.optString("reason", data));
        }
        return json;
    }
}
