/*
 * Handles registration requests at /keikai/v1 by decoding the request body as one FST-serialized
 * EO that carries a destination URL and a source URI. A ProxyService is built from them, shares
 * the server's egress client, and is passed to the KabeServer through updateService. If decoding
 * fails, the reply is a 400 with a short text body.
 */
package leigh.esp.keikai.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import leigh.eo.EO;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.KabeServer;
import leigh.esp.kabe.Service;
import leigh.esp.kabe.http.ProxyService;
import leigh.esp.keikai.sdk.KeikaiClient;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.nustaq.serialization.FSTObjectInput;

public class KeikaiService implements Service {

    private static final MechaLogger logger = MechaLoggerFactory.getLogger(KeikaiService.class);

    private final KabeServer kabe;

    public KeikaiService(KabeServer kabe) {
        this.kabe = kabe;
    }

    @Override
    public void handleClientRequest(ClientRequest clientRequest) throws IOException {
        try {
            FSTObjectInput objectInput = new FSTObjectInput(clientRequest.getInputStream(), EO_FST);
            EO request = (EO) objectInput.readObject();
            // The keys come from KeikaiClient, so the sender and this reader share the same field
            // names.
            String dstUrl = request.getValueString(KeikaiClient.DST_URI);
            String srcUri = request.getValueString(KeikaiClient.SRC_URI);

            Service service = new ProxyService(kabe.getEgressClient(), dstUrl, srcUri);
            kabe.updateService(service);
        } catch (ClassNotFoundException | IOException e) {
            logger.warn("Malformed request: e", e);
            // If writing this body throws an IOException, it escapes the catch and reaches the
            // caller through the throws clause.
            clientRequest.setStatus(400);
            clientRequest.getOutputStream().write("Invalid request.".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public Instant lastKnownGood() {
        return Instant.now();
    }

    @Override
    public String getPath() {
        return "/keikai/v1";
    }
}
