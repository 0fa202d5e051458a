/* Stand-in for the classroom SDK's request options (not the real SDK): the path and the form params. */
package com.bokecc.sskt.base.net;

import java.util.Map;

public class EasyOptions {
    final String path;
    final Map<String, Object> params;

    private EasyOptions(String path, Map<String, Object> params) {
        this.path = path;
        this.params = params;
    }

    public static class OKHttpOptionsBuilder {
        private String path;
        private Map<String, Object> params;

        public OKHttpOptionsBuilder path(String path) {
            this.path = path;
            return this;
        }

        public OKHttpOptionsBuilder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public EasyOptions build() {
            return new EasyOptions(path, params);
        }
    }
}
