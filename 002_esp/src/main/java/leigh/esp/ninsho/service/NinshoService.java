/*
 * Service at /ninsho that answers every request with status 500 and writes no body, while
 * lastKnownGood reports the current time.
 */
package leigh.esp.ninsho.service;

import java.io.IOException;
import java.time.Instant;

import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.Service;

public class NinshoService implements Service {

    @Override
    public void handleClientRequest(ClientRequest clientRequest) throws IOException {
        clientRequest.setStatus(500);
    }

    @Override
    public Instant lastKnownGood() {
        return Instant.now();
    }

    @Override
    public String getPath() {
        return "/ninsho";
    }
}
