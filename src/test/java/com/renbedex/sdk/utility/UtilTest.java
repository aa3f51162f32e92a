/*
 * Checks the SDK's JSON and error helpers. Util.convertToObject returns JSON numbers, integers
 * included, as Double, and gives null for an empty or non-JSON body. It also maps a Transaction
 * with fractional-second timestamps and a nested enum list of RealmString, and convertToJSON
 * writes dates back in ISO form. Util.dateFromString rejects plain ids and bare millisecond
 * counts. Error.getErrorFromServerResponse builds an Error from a status and a parsed body, and a
 * body that parses to null gives UNKNOWN_ERROR.
 */
package com.renbedex.sdk.utility;

import com.renbedex.sdk.backend.datastore.esl.RealmString;
import com.renbedex.sdk.backend.datastore.esl.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void serverJsonKeepsNumbersAsDoublesAndDatesAsInstants() {
        Map<?, ?> list = Util.convertToObject("{\"count\":2,\"results\":[{\"size\":1024}]}", Map.class);
        assertEquals(2.0, list.get("count"));
        assertEquals(1024.0, ((Map<?, ?>) ((List<?>) list.get("results")).get(0)).get("size"));
        // An empty string and an HTML gateway page both come back as null rather than throwing.
        assertNull(Util.convertToObject("", Map.class));
        assertNull(Util.convertToObject("<html>Bad gateway</html>", Map.class));

        Transaction transaction = Util.convertToObject("{\"id\":\"pk-1\",\"updated\":\"2024-05-01T10:00:00.250Z\",\"due\":\"2024-05-03T00:00:00Z\","
                + "\"documents\":[{\"id\":\"doc-1\",\"approvals\":[{\"id\":\"apr-1\",\"fields\":[{\"id\":\"fld-rate\",\"type\":\"INPUT\","
                + "\"validation\":{\"required\":true,\"enum\":[\"Hourly\",\"Daily\"]}}]}]}]}", Transaction.class);
        // The fraction of a second survives parsing: the expected millisecond count ends in 250.
        assertEquals(1714557600250L, transaction.getUpdated().getTime());
        List<String> choices = new ArrayList<>();
        for (RealmString choice : transaction.getDocuments().first().getApprovals().first().getFields().first().getValidation().getEnum()) {
            choices.add(choice.getValue());
        }
        assertEquals("[Hourly, Daily]", choices.toString());
        assertTrue(Util.convertToJSON(transaction), Util.convertToJSON(transaction).contains("\"due\":\"2024-05-03T00:00:00Z\""));

        assertNull(Util.dateFromString("pk-consulting"));
        // A bare millisecond count is not read as a date.
        assertNull(Util.dateFromString("1700000000000"));
        assertEquals(1714521600000L, Util.dateFromString("2024-05-01T00:00:00Z").getTime());
    }

    @Test
    public void serverErrorBodiesBecomeErrors() {
        Error deleted = Error.getErrorFromServerResponse(403, body("{\"code\":403,\"messageKey\":\"error.forbidden.cannotAccessDeletedPkg\",\"message\":\"Package gone.\"}"));
        // toString joins the status, the message key and the message in this layout.
        assertEquals("Error (403) : (error.forbidden.cannotAccessDeletedPkg) : Package gone.", deleted.toString());
        assertTrue(Error.getErrorFromServerResponse(401, body("{\"code\":401,\"messageKey\":\"error.unauthorised.noSession\",\"reason\":\"senderExpiryRedirect\"}"))
                .isUnAuthorizedSessionErrorForSender());
        assertTrue(Error.getErrorFromServerResponse(401, body("{\"code\":401,\"messageKey\":\"error.unauthorised.incorrectUsernameOrPassword\"}"))
                .isAuthError());
        // The HTML body parses to null, which still yields an Error, coded UNKNOWN_ERROR.
        assertEquals(Error.UNKNOWN_ERROR, Error.getErrorFromServerResponse(502, body("<html>Bad gateway</html>")).getCode());
    }

    /**
     * Parses a JSON body into the map that getErrorFromServerResponse takes, or into null when the
     * text is not JSON.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(String json) {
        return Util.convertToObject(json, Map.class);
    }
}
