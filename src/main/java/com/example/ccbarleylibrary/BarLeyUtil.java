/*
 * Static helpers that check and unpack JSON replies from the co-hosting (lianmai) server. Every
 * public parser first rejects null or empty text and logs the raw body through checkJsonData. The
 * result-checking parsers then call getJsonObj, which turns a FAIL or unrecognised result into an
 * ApiException. parseUserId skips that check and reads userId directly.
 */
package com.example.ccbarleylibrary;

import android.text.TextUtils;

import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BarLeyUtil {
    private static final String TAG = BarLeyUtil.class.getSimpleName();

    /**
     * Throws so the class cannot be created even through reflection, since all members are static.
     */
    private BarLeyUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws a JSONException tagged with the caller's method name when the text is null or empty.
     * Otherwise it logs the raw body at info level when isLog is set.
     */
    private static void checkJsonData(String method, String jsonData, boolean isLog) throws JSONException {
        if (TextUtils.isEmpty(jsonData)) {
            throw new JSONException("[ " + method + " ] json data is empty");
        }
        if (isLog) {
            LogUtil.i(TAG, jsonData);
        }
    }

    private static JSONObject getJsonObj(String data) throws JSONException, ApiException{
        if(TextUtils.isEmpty(data)){
            throw new JSONException("[ " + data + " ] json data is empty");
        }
        JSONObject json = new JSONObject(data);
        // getString throws JSONException when the result key is missing, so a body without that
        // key never reaches the switch.
        String result = json.getString("result");
        switch (result){
            case "OK":
                return json;
            case "FAIL":
                // Falls back through errorMsg, string and reason, then uses the whole body. For
                // example, {"result":"FAIL","reason":"busy"} gives an ApiException with the
                // message busy.
                String msg = json.optString("errorMsg");
                if(TextUtils.isEmpty(msg)){
                    msg = json.optString("string");
                }
                if(TextUtils.isEmpty(msg)){
                    msg = json.optString("reason");
                }
                if(TextUtils.isEmpty(msg)){
                    msg = data;
                }
                throw new ApiException(msg);
            default:
                throw new ApiException("unknown error");
        }
    }

    /**
     * 解析连麦返回的json数据
     *
     * @param jsonData 连麦服务端返回的json数据
     * @throws JSONException json数据为空或没有result时抛出
     * @throws ApiException 服务端返回失败时抛出
     */
    public static void parseLianmaiJson(String jsonData) throws JSONException, ApiException {
        checkJsonData("parseLianmaiJson", jsonData, true);
        getJsonObj(jsonData);
    }

    /**
     * 解析userId
     *
     * @param jsonData json数据
     * @return 返回json数据中的userId
     * @throws JSONException 抛出JSON异常
     */
    public static String parseUserId(String jsonData) throws JSONException {
        checkJsonData("parseUserId", jsonData, true);
        JSONObject jsonObject = new JSONObject(jsonData);
        return jsonObject.getString("userId");
    }

    /**
     * 设置主播端视频比特率
     *
     * @param json 主播端视频比特率返回json数据
     * @throws Exception 数据为空或服务端返回失败时抛出
     */
    public static void parsePresenterBitrateChangeResult(String json) throws Exception {
        checkJsonData("parsePresenterBitrateChangeResult", json, true);
        getJsonObj(json);
    }

}
