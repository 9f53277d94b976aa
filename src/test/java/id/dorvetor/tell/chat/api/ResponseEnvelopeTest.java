/*
 * Checks the reply envelope parser: "result_code" becomes the state's status, "message" its title,
 * and "values" is kept as JSON text in the message for the caller to parse again. A reply without
 * "result_code" throws JSONException instead of getting a default status.
 */
package id.dorvetor.tell.chat.api;

import static org.junit.Assert.assertEquals;

import id.dorvetor.tell.state.TellState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ResponseEnvelopeTest {

    private static TellState parse(String body) throws Exception {
        return TellApiClient.RequestHelper.parseResponse(TellApiClient.helper, new JSONObject(body));
    }

    @Test
    public void envelopeGivesStatusTitleAndValuesAsText() throws Exception {
        TellState state = parse("{\"result_code\":200,\"message\":\"OK\",\"values\":[{\"id\":\"1\"}]}");

        assertEquals(200, state.getStatus());
        assertEquals("OK", state.getTitle());
        assertEquals("1", new JSONArray(state.getMessage()).getJSONObject(0).getString("id"));
    }

    @Test(expected = JSONException.class)
    public void withoutResultCodeTheReplyIsUnreadable() throws Exception {
        parse("{\"message\":\"OK\",\"values\":\"x\"}");
    }
}
