package leigh.esp.kabe;

import java.io.IOException;
import java.io.Serializable;
import java.time.Instant;

public interface Service extends Serializable {
    void handleClientRequest(ClientRequest clientRequest) throws IOException, ClassNotFoundException;

    Instant lastKnownGood();

    String getPath();
}
