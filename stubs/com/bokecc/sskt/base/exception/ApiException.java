/* Stand-in for the classroom SDK's exception (not the real SDK): the API server refused a request. */
package com.bokecc.sskt.base.exception;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
