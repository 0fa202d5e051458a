/*
 * Checks the static BarLeyUtil parsers against hand-written JSON. A result of OK passes silently,
 * failing results throw ApiException carrying a message, and empty or null input throws
 * JSONException. The failure helper turns any outcome into one string, so each case is a single
 * comparison.
 */
package com.example.ccbarleylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bokecc.sskt.base.exception.ApiException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarLeyUtilTest {

    /**
     * Gives "no error" when parsing passes, or else the exception's simple class name and message
     * joined by a colon.
     */
    private static String failure(String json) {
        try {
            BarLeyUtil.parsePresenterBitrateChangeResult(json);
            return "no error";
        } catch (Exception e) {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
    }

    @Test
    public void parsePresenterBitrateChangeResultAcceptsOkAndReportsFailures() {
        assertEquals("no error", failure("{\"result\":\"OK\"}"));
        // The cases fix the order in which the message is chosen: errorMsg first, then string,
        // then reason, then the whole JSON text when none is present. A result that is neither OK
        // nor FAIL gives the fixed text "unknown error".
        assertEquals("ApiException: e1", failure("{\"result\":\"FAIL\",\"errorMsg\":\"e1\",\"string\":\"s\",\"reason\":\"r\"}"));
        assertEquals("ApiException: s", failure("{\"result\":\"FAIL\",\"string\":\"s\",\"reason\":\"r\"}"));
        assertEquals("ApiException: r", failure("{\"result\":\"FAIL\",\"reason\":\"r\"}"));
        assertEquals("ApiException: {\"result\":\"FAIL\"}", failure("{\"result\":\"FAIL\"}"));
        assertEquals("ApiException: unknown error", failure("{\"result\":\"MAYBE\"}"));
        // Empty input is rejected as a JSONException whose message puts the method name in
        // brackets.
        assertEquals("JSONException: [ parsePresenterBitrateChangeResult ] json data is empty", failure(""));
    }

    @Test
    public void parseLianmaiJsonRejectsEmptyInputAndFailures() throws Exception {
        BarLeyUtil.parseLianmaiJson("{\"result\":\"OK\"}");
        try {
            BarLeyUtil.parseLianmaiJson("{\"result\":\"FAIL\",\"reason\":\"r\"}");
            fail();
        } catch (ApiException expected) {
            assertEquals("r", expected.getMessage());
        }
        try {
            // Null is treated like empty input and must give JSONException, not
            // NullPointerException.
            BarLeyUtil.parseLianmaiJson(null);
            fail();
        } catch (JSONException expected) {
            assertEquals("[ parseLianmaiJson ] json data is empty", expected.getMessage());
        }
    }

    @Test
    public void parseUserIdReadsTheUserId() throws Exception {
        assertEquals("s1", BarLeyUtil.parseUserId("{\"userId\":\"s1\",\"byother\":0}"));
        try {
            // A missing userId key must throw JSONException instead of returning an empty or null
            // id.
            BarLeyUtil.parseUserId("{\"byother\":0}");
            fail();
        } catch (JSONException expected) {
        }
    }
}
