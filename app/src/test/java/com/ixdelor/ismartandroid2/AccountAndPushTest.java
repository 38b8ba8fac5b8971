/*
 * Robolectric tests that drive RemoteUserService calls against the account server that
 * StartTest.accountServer() opens before each test and that is closed after it. Every reply in a
 * test goes to one shared Replies handler, which keeps the replies in arrival order. Each test
 * waits for a reply before it makes the next call, so the n-th reply always belongs to the n-th
 * call. Replies.next(n) does that waiting, requires status 200 and parses the body as JSON.
 */
package com.ixdelor.ismartandroid2;

import static com.ixdelor.ismartandroid2.NetworkCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.StartTest;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AccountServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountAndPushTest {
    private AccountServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = StartTest.accountServer();
    }

    @After
    public void tearDown() {
        // Closes the server opened in setUp so that it does not outlive the test.
        server.close();
    }

    /**
     * Collects replies: "status body" per success, "failed" per transport error.
     */
    static class Replies extends AsyncHttpResponseHandler {
        /**
         * The test thread reads this list while the handler callbacks add to it, which is why a
         * copy-on-write list is used.
         */
        final List<String> got = new CopyOnWriteArrayList<String>();

        @Override
        public void onSuccess(int statusCode, String content) {
            got.add(statusCode + " " + content);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            got.add("failed");
        }

        /**
         * The index n is 1-based and counts every reply so far, failures included. For example, a
         * reply of "200 {\"result\":true}" fails no check, and substring(4) drops the four
         * characters "200 " before parsing.
         */
        JSONObject next(int n) throws Exception {
            await(() -> got.size() >= n);
            String r = got.get(n - 1);
            assertTrue(r, r.startsWith("200 "));
            return JSONObject.parseObject(r.substring(4));
        }
    }

    @Test
    public void loginChecksThePasswordOfARegisteredAccount() throws Exception {
        Replies r = new Replies();
        // The first registration of a name succeeds. Registering the same name again, with any
        // password, is expected to answer errno 100003.
        RemoteUserService.Register("ann", "secret1", "ann@home", r);
        assertTrue(r.next(1).getBoolean("result"));
        RemoteUserService.Register("ann", "other", "x@home", r);
        assertEquals(100003, r.next(2).getIntValue("errno"));

        // A wrong password gives result false. The right one gives AllowLogin and the Email stored
        // at registration.
        RemoteUserService.CheckLogin("ann", 1, "wrong", "", 0, "", r);
        assertFalse(r.next(3).getBoolean("result"));
        RemoteUserService.CheckLogin("ann", 1, "secret1", "", 0, "", r);
        JSONObject ok = r.next(4);
        assertTrue(ok.getBoolean("result"));
        assertTrue(ok.getJSONObject("value").getBoolean("AllowLogin"));
        assertEquals("ann@home", ok.getJSONObject("value").getString("Email"));
    }

    @Test
    public void uploadedConfigurationIsDownloadedInTheSession() throws Exception {
        Replies r = new Replies();
        RemoteUserService.DownloadUserConfiguration(r);
        // This call is made before any register or login and is expected to get 401. next() would
        // fail on a non-200 reply, so the raw list is checked here instead.
        await(() -> r.got.size() == 1);
        assertTrue(r.got.get(0).startsWith("401 "));

        RemoteUserService.Register("bob", "pw", "bob@home", r);
        // The registration reply only moves the index on. The 200 replies that follow show that
        // the session opened by Register is what allows the configuration calls.
        r.next(2);
        RemoteUserService.DownloadUserConfiguration(r);
        // Nothing has been uploaded yet, so the download reports result false.
        assertFalse(r.next(3).getBoolean("result"));
        RemoteUserService.UploadUserConfiguration("{\"rooms\":[{\"name\":\"hall\"}]}", "57", r);
        assertTrue(r.next(4).getBoolean("result"));
        RemoteUserService.DownloadUserConfiguration(r);
        JSONObject value = r.next(5).getJSONObject("value");
        // The version was sent as the string "57" but comes back as the integer ClientVersion 57.
        assertEquals(57, value.getIntValue("ClientVersion"));
        // The configuration is returned as a JSON string, so it has to be parsed a second time to
        // reach the room name.
        assertEquals("hall", JSONObject.parseObject(value.getString("Configuration"))
                .getJSONArray("rooms").getJSONObject(0).getString("name"));
    }
}
