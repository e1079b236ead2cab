/*
 * Answers each prefixed web request with an FST stream holding an EO whose time key is the current
 * Instant, followed by a null object, and then stops further handling. Construction also starts
 * the registration client.
 */
package leigh.esp.tokei;

import java.time.Instant;
import java.util.Set;

import leigh.eo.EO;
import leigh.esp.keikai.sdk.KeikaiClient;
import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.http.server.PrefixedHandler;
import leigh.mecha.http.server.WebTransaction;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.nustaq.serialization.FSTObjectOutput;

/**
 * Registers path /tokei with keikai on port 8123, pointing to port 8124.
 */
public class TokeiService extends PrefixedHandler {

    private static final MechaLogger logger = MechaLoggerFactory.getLogger(TokeiService.class);

    public TokeiService(Set<String> pathPrefixes) {
        super(pathPrefixes);
        KeikaiClient keikaiClient = new KeikaiClient("http://localhost:8123", "/tokei", "http://localhost:8124/tokei");
        // The client runs as a Runnable on its own thread, so the constructor returns without
        // waiting for registration to finish.
        new Thread(keikaiClient).start();
    }

    @Override
    public HandlerStatus handlePrefixedWebRequest(WebTransaction request) throws Throwable {
        request.httpServletResponse.setContentType("application/fst");
        EO tokei = new EO();
        tokei.setValue("time", Instant.now());

        FSTObjectOutput fst = new FSTObjectOutput(request.httpServletResponse.getOutputStream());
        fst.writeObject(tokei);
        // A reader that decodes two objects from this response gets the EO and then null.
        fst.writeObject(null);
        fst.close();

        return HandlerStatus.BREAK;
    }
}
