/*
 * Forwards a request to a remote HTTP server as a GET and returns the reply in the encoding the
 * client asked for. The local path prefix is stripped and the rest is appended to the remote base
 * URL, and the remote status is copied. The body is then either copied unchanged or, for jnl,
 * decoded from a stream of FST-serialized EO objects and written as newline-separated JSON. When
 * done, both the remote content stream and the client output are closed.
 */
package leigh.esp.kabe.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import leigh.eo.EO;
import leigh.eo.json.JsonOutput;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.nustaq.serialization.FSTObjectInput;

/**
 * A general proxy service.
 */
public class ProxyService implements Service {
    private final static MechaLogger logger = MechaLoggerFactory.getLogger(ProxyService.class);
    private final CloseableHttpClient httpClient;
    private final String remoteBaseUrl;
    private final int prefixLength;
    /**
     * Fixed when the proxy is constructed and returned unchanged by lastKnownGood.
     */
    private final Instant lastKnownGood = Instant.now();
    private final String path;

    @Override
    public String toString() {
        return "ProxyService{" +
                "httpClient=" + httpClient +
                ", remoteBaseUrl='" + remoteBaseUrl + '\'' +
                ", prefixLength=" + prefixLength +
                ", lastKnownGood=" + lastKnownGood +
                ", path='" + path + '\'' +
                '}';
    }

    public ProxyService(CloseableHttpClient httpClient, String remoteBaseUrl, String gridPrefix) {
        this.httpClient = httpClient;
        this.remoteBaseUrl = remoteBaseUrl;
        this.prefixLength = gridPrefix.length();
        this.path = gridPrefix;
    }

    @Override
    public void handleClientRequest(ClientRequest clientRequest) throws IOException, ClassNotFoundException {
        // The path is taken to begin with the prefix the service was registered under. For
        // example, with prefix /grid/a (length 7), the path /grid/a/x/y becomes /x/y and is
        // fetched from remoteBaseUrl followed by /x/y.
        String requestPath = clientRequest.getPath().substring(prefixLength);
        HttpGet get = new HttpGet(remoteBaseUrl + requestPath);
        try (CloseableHttpResponse response = httpClient.execute(get)) {
            // The upstream status is passed on as-is before the body encoding is chosen.
            clientRequest.setStatus(response.getStatusLine().getStatusCode());
            HttpEntity entity = response.getEntity();

            switch (clientRequest.getOutputEncoding()) {
                case Link23Door.PARAM_ENC_RAW:
                    IOUtils.copy(entity.getContent(), clientRequest.getOutputStream());
                    break;
                case Link23Door.PARAM_ENC_JNL:
                    boolean transcoded = false;
                    // Only application/fst has a transcoder. Any other media type, including the
                    // library default used when the remote sends none, leaves transcoded false.
                    switch (ContentType.getOrDefault(entity).getMimeType()) {
                        case "application/fst":
                            clientRequest.setContentType("application/json");
                            FSTObjectInput objIn = new FSTObjectInput(entity.getContent(), EO_FST); // TODO: buffer reads?
                            // Objects are read until readObject returns null. Each becomes one
                            // JSON line and is flushed at once, so the client receives results as
                            // they are decoded.
                            while (true) {
                                EO obj = (EO) objIn.readObject();
                                if (obj == null) {
                                    break;
                                }
                                JsonOutput out = new JsonOutput(clientRequest.getOutputStream());    // TODO: buffered output?
                                out.writeEo(obj);
                                clientRequest.getOutputStream().write('\n');
                                clientRequest.getOutputStream().flush();
                            }
                            transcoded = true;
                    }
                    if (!transcoded) {
                        clientRequest.setContentType("text/plain");
                        clientRequest.setStatus(400);
                        clientRequest.getOutputStream().write("Could not find transcoder.".getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                default:
                    clientRequest.setStatus(400);
                    clientRequest.getOutputStream().write("Invalid encoding specified.".getBytes(StandardCharsets.UTF_8));
                    break;
            }
            // Closing the remote content stream ends the entity before try-with-resources closes
            // the response; closing the client stream ends the reply.
            entity.getContent().close();
            clientRequest.getOutputStream().close();
        }
    }

    @Override
    public Instant lastKnownGood() {
        return lastKnownGood;
    }

    @Override
    public String getPath() {
        return path;
    }
}
