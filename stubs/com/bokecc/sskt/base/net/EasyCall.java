/*
 * Stand-in for the classroom SDK's HTTP call (not the real SDK): runs the OkHttp call in the
 * background. A transport error or a reply other than 2xx goes to onFailure; a null callback is allowed.
 */
package com.bokecc.sskt.base.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class EasyCall {
    private final Call call;

    EasyCall(Call call) {
        this.call = call;
    }

    public void enqueue(final EasyCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (callback != null) callback.onFailure(EasyCall.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body = response.body().string();
                if (callback == null) return;
                if (response.isSuccessful()) {
                    callback.onResponse(EasyCall.this, new EasyResponse(body));
                } else {
                    callback.onFailure(EasyCall.this, new IOException("HTTP " + response.code() + ": " + body));
                }
            }
        });
    }
}
