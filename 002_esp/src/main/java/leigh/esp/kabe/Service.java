/*
 * Describes a request handler known by a path that reports when it was last healthy; its shared
 * FST configuration's verifier accepts only EO, LinkedHashMap and java.time classes.
 */
package leigh.esp.kabe;

import java.io.IOException;
import java.io.Serializable;
import java.time.Instant;
import java.util.LinkedHashMap;

import leigh.eo.EO;

import org.nustaq.serialization.FSTConfiguration;

public interface Service extends Serializable {
    FSTConfiguration EO_FST = FSTConfiguration.createDefaultConfiguration().setVerifier(type ->
            type == EO.class || type == LinkedHashMap.class || type.getPackageName().equals("java.time"));

    void handleClientRequest(ClientRequest clientRequest) throws IOException, ClassNotFoundException;

    Instant lastKnownGood();

    String getPath();
}
