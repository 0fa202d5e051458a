/* Stand-in for the classroom SDK's HTTP callback (not the real SDK). */
package com.bokecc.sskt.base.net;

public interface EasyCallback {
    void onResponse(EasyCall call, EasyResponse response);

    void onFailure(EasyCall call, Throwable t);
}
