/*
 * Checks request signing against the stub server. The user.init body sent at init passes
 * server.signOk, and an InitRequest whose body has its game_id changed is refused with
 * CODE_SIGN_ERROR.
 */
package com.belvilio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvilio.SdkTestBase;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.data.request.report.InitRequest;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.stubs.server.GameServer;

import org.junit.Test;

/** The sign the SDK puts on a request body is what the game server checks. */
public class RequestSignTest extends SdkTestBase {

    @Test
    public void signedBodyIsAcceptedAndAChangedBodyIsRefused() {
        UnlockSDK.init(activity, null);
        waitFor(() -> !server.calls("user.init").isEmpty());
        assertTrue(server.signOk(server.calls("user.init").get(0).params));

        Request changed = new InitRequest(app) {
            @Override
            public String getBody() {
                // Only the body text is changed, so a refusal shows that the server checks the
                // sign against the body itself.
                return super.getBody().replace("game_id=" + GAME_ID, "game_id=2002");
            }
        };
        // HttpUtils.request sends the altered request directly, and the raw reply is parsed to
        // read its error code.
        ServerResponse reply = new ServerResponse(HttpUtils.request(changed));

        assertEquals(GameServer.CODE_SIGN_ERROR, reply.getError().getCode());
    }
}
