/*
 * Answers an echo-style request: the body is read as one FST-serialized EO object, and when its
 * replyBytes field is a positive integer the reply is that many 'A' bytes sent as text/plain. It
 * is registered at /eko/v1, and lastKnownGood returns the current time, so KabeServer's staleness
 * check never drops it.
 */
package leigh.esp.eko;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import leigh.eo.EO;
import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.nustaq.serialization.FSTObjectInput;

public class EkoService implements Service {
    private final static MechaLogger logger = MechaLoggerFactory.getLogger(EkoService.class);

    public EkoService() {
    }

    @Override
    public void handleClientRequest(ClientRequest clientRequest) throws IOException {
        try {
            FSTObjectInput foi = new FSTObjectInput(clientRequest.getInputStream(), EO_FST);
            EO request = (EO) foi.readObject();
            // A missing field or a zero or negative count leaves the body empty with the default
            // status; for example, replyBytes 3 writes "AAA".
            Integer replyBytes = request.getValueInteger("replyBytes");
            if (replyBytes != null && replyBytes > 0) {
                clientRequest.setContentType("text/plain");
                OutputStream os = clientRequest.getOutputStream();
                for (int i = 0; i < replyBytes; ++i) {
                    os.write('A');
                }
            }
        } catch (ClassNotFoundException | IOException e) {
            logger.warn("Malformed request: e", e);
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
        return "/eko/v1";
    }

}
