// Stand-in for the Bugtags agent's HttpInstrumentation (io.bugtags.agent.instrumentation), written
// for this build: it runs the request on the client it is handed and records nothing.
package io.bugtags.agent.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public class HttpInstrumentation {

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
