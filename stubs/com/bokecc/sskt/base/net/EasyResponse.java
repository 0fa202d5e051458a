/* Stand-in for the classroom SDK's HTTP reply (not the real SDK): the body, read once and kept. */
package com.bokecc.sskt.base.net;

public class EasyResponse {
    private final String body;

    EasyResponse(String body) {
        this.body = body;
    }

    public String string() {
        return body;
    }
}
