/*
 * Runs as a background loop that announces one route, made of a source path and a destination URL,
 * by POSTing an FST-serialised EO to the keikai endpoint under the given base URL. Registration
 * repeats every three seconds whether or not the last attempt worked, so a route keeps being
 * refreshed for as long as the thread runs. Failed attempts are logged and retried.
 */
package leigh.esp.keikai.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import leigh.eo.EO;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.nustaq.serialization.FSTObjectOutput;

public class KeikaiClient implements Runnable {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(KeikaiClient.class);

    public static final String SRC_URI = "srcUri";
    public static final String DST_URI = "dstUri";

    private static final long REGISTER_INTERVAL_MS = 3000;

    private final String keikaiBaseUrl;
    private final String srcUri;
    private final String dstUrl;

    public KeikaiClient(String keikaiBaseUrl, String srcUri, String dstUrl) {
        this.keikaiBaseUrl = keikaiBaseUrl;
        this.srcUri = srcUri;
        this.dstUrl = dstUrl;
    }

    @Override
    public void run() {
        try {
            // Only an interrupt ends this loop; an interrupt that lands during register leaves the
            // flag set, so the following sleep throws at once.
            while (true) {
                try {
                    register();
                } catch (IOException e) {
                    logger.warn("Could not register with keikai, trying again.", e);
                }
                Thread.sleep(REGISTER_INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            // Catching InterruptedException cleared the flag, so it is set again for whoever owns
            // the thread.
            Thread.currentThread().interrupt();
        }
    }

    private void register() throws IOException {
        EO route = new EO();
        route.setValue(SRC_URI, srcUri);
        route.setValue(DST_URI, dstUrl);

        HttpURLConnection connection = (HttpURLConnection) new URL(keikaiBaseUrl + "/keikai/v1").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Closing the FST stream flushes and ends the request body before the status is read.
        try (FSTObjectOutput out = new FSTObjectOutput(connection.getOutputStream())) {
            out.writeObject(route);
        }
        // Any status other than 200 becomes an IOException, which run logs before waiting for the
        // next attempt.
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status != 200) {
            throw new IOException("Keikai answered " + status);
        }
    }
}
