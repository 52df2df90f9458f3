/*
 * Test base that gives each test a new ApiServer with ApiUrl pointed at it, and stops it
 * afterwards, so tests share no server state.
 */
package kr.co.evriren.evriren;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that talk to the API server stand-in: a fresh server for each test, the app's ApiUrl pointed at it. */
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
