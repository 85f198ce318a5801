package apistub;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule for tests against the server stand-in: starts {@link ApiServer} on a free loopback port
 * before each test (pointing the app at it) and stops it after.
 * {@code @Rule public ApiServerRule api = new ApiServerRule();} then {@code api.server().store}.
 */
public class ApiServerRule extends ExternalResource {

    private ApiServer server;

    @Override
    protected void before() {
        server = ApiServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ApiServer server() {
        return server;
    }
}
