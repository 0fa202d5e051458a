/* Stand-in for the classroom SDK's HTTP client (not the real SDK): one OkHttp client for one base URL. */
package com.bokecc.sskt.base.net;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class EasyOKHttp {
    private final OkHttpClient client = new OkHttpClient();
    private final String baseUrl;

    private EasyOKHttp(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static class Builder {
        private String baseUrl;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public EasyOKHttp build() {
            return new EasyOKHttp(baseUrl);
        }
    }

    /** A POST of the options' params, form-encoded, to the base URL plus the options' path. */
    public EasyCall createCall(String tag, EasyOptions options) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : options.params.entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder().url(baseUrl + options.path).tag(tag).post(form.build()).build();
        return new EasyCall(client.newCall(request));
    }
}
