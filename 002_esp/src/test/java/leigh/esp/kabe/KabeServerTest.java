/*
 * Starts KabeServer through main and tests it over HTTP on ports 8123 and 8124. The tests cover
 * the eko answer and its rejection of input, 404 and 500 answers, tokei in both encodings, a route
 * added through keikai and dropping a stale service. Request bodies are FST bytes built by a
 * helper, and every POST goes to port 8123. Routes registered by the running server's KeikaiClient
 * appear only after a delay, so tests that need tokei first poll until it answers.
 */
package leigh.esp.kabe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;

import leigh.eo.EO;
import leigh.esp.keikai.sdk.KeikaiClient;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

class KabeServerTest {
    private static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void startServer() throws Exception {
        // main returns while the servers may still be starting; the loop waits until both ports
        // accept a connection, counts any HTTP status as ready, and retries every 100 ms with no
        // upper limit.
        KabeServer.main(new String[0]);
        while (true) {
            try {
                get("http://localhost:8124/");
                get("http://localhost:8123/");
                return;
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    void ekoAnswersTheBytesAskedForAndRejectsWhatIsNotFst() throws Exception {
        EO request = new EO();
        // replyBytes 5 should come back as five A characters in a plain-text body.
        request.setValue("replyBytes", 5);
        HttpResponse<String> response = post("/eko/v1", fst(request));
        assertEquals(200, response.statusCode());
        assertEquals("text/plain", response.headers().firstValue("Content-Type").orElse(null));
        assertEquals("AAAAA", response.body());

        assertAnswer(400, "Invalid request.", post("/eko/v1", "not fst".getBytes()));
        // A well-formed FST stream holding a URI instead of an EO must be refused the same way as
        // bytes that are not FST at all.
        assertAnswer(400, "Invalid request.", post("/eko/v1", fst(URI.create("http://localhost/"))));
    }

    @Test
    void unroutedPathsAnswer404AndNinsho500() throws Exception {
        assertEquals(404, get("http://localhost:8123/nothing").statusCode());
        assertEquals(404, get("http://localhost:8124/elsewhere").statusCode());
        // A GET to /ninsho is expected to fail with 500, not 404.
        assertEquals(500, get("http://localhost:8123/ninsho").statusCode());
    }

    @Test
    void tokeiIsReachedThroughThePublicBus() throws Exception {
        HttpResponse<String> jnl = awaitTokei();
        assertEquals("application/json", jnl.headers().firstValue("Content-Type").orElse(null));
        // The jnl form is JSON whose time field must parse as an ISO-8601 instant.
        Instant.parse(new JSONObject(jnl.body().trim()).getString("time"));

        // Without _enc the body is an FST-encoded EO, read here with a default FST configuration.
        byte[] raw = http.send(HttpRequest.newBuilder(URI.create("http://localhost:8123/tokei")).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        EO tokei = (EO) new FSTObjectInput(new ByteArrayInputStream(raw)).readObject();
        Instant.parse(tokei.getValueString("time"));

        assertAnswer(400, "Invalid encoding specified.", get("http://localhost:8123/tokei?_enc=bogus"));
    }

    @Test
    void tokeiRouteOutlivesTenSecondsWhileKeikaiClientRuns() throws Exception {
        awaitTokei();
        // Twelve seconds is longer than the ten-second limit checked by the stale-service test, so
        // a 200 here means the route was registered again in the meantime.
        Thread.sleep(12_000);
        assertEquals(200, get("http://localhost:8123/tokei?_enc=jnl").statusCode());
    }

    @Test
    void keikaiRoutesToARemoteThatDoesNotAnswerFst() throws Exception {
        EO route = new EO();
        route.setValue(KeikaiClient.SRC_URI, "/ekoroute");
        route.setValue(KeikaiClient.DST_URI, "http://localhost:8123/eko/v1");
        // Registers /ekoroute to forward to eko on the same server, as KeikaiClient would.
        assertEquals(200, post("/keikai/v1", fst(route)).statusCode());

        // The route answers, but neither encoding succeeds: jnl is refused for lack of a
        // transcoder, and raw yields the same message eko gives to invalid requests.
        assertAnswer(400, "Could not find transcoder.", get("http://localhost:8123/ekoroute?_enc=jnl"));
        assertAnswer(400, "Invalid request.", get("http://localhost:8123/ekoroute?_enc=raw"));
        // The keikai endpoint refuses non-FST bytes and non-EO FST with the same message as eko.
        assertAnswer(400, "Invalid request.", post("/keikai/v1", "not fst".getBytes()));
        assertAnswer(400, "Invalid request.", post("/keikai/v1", fst(URI.create("http://localhost/"))));
    }

    @Test
    void aServiceNotHealthyForTenSecondsIsDropped() {
        // This KabeServer instance is separate from the one main started.
        KabeServer kabe = new KabeServer();
        kabe.updateService(new Service() {
            @Override
            public void handleClientRequest(ClientRequest clientRequest) {
            }

            @Override
            public Instant lastKnownGood() {
                // Eleven seconds old is past the ten-second limit, so looking up a path under
                // /stale gives null.
                return Instant.now().minusSeconds(11);
            }

            @Override
            public String getPath() {
                return "/stale";
            }
        });
        assertNull(kabe.getService("/stale/time"));
    }

    private static HttpResponse<String> awaitTokei() throws Exception {
        // Polls every 200 ms for as long as the answer is 404, for at most 20 s; any other status
        // ends the wait and must then be 200.
        Instant deadline = Instant.now().plus(Duration.ofSeconds(20));
        HttpResponse<String> response;
        do {
            Thread.sleep(200);
            response = get("http://localhost:8123/tokei?_enc=jnl");
        } while (response.statusCode() == 404 && Instant.now().isBefore(deadline));
        assertEquals(200, response.statusCode());
        return response;
    }

    private static void assertAnswer(int status, String body, HttpResponse<String> response) {
        assertEquals(status, response.statusCode());
        assertEquals(body, response.body());
    }

    private static HttpResponse<String> get(String url) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(String path, byte[] body) throws Exception {
        // The target is always port 8123, whatever path is given.
        return http.send(HttpRequest.newBuilder(URI.create("http://localhost:8123" + path))
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Uses a default FST configuration rather than Service.EO_FST, so it can encode classes the
     * server refuses, such as URI.
     */
    private static byte[] fst(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FSTObjectOutput out = new FSTObjectOutput(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }
}
