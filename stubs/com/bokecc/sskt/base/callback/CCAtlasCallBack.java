/* Stand-in for the classroom SDK's result callback (not the real SDK). */
package com.bokecc.sskt.base.callback;

public interface CCAtlasCallBack<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String error);
}
