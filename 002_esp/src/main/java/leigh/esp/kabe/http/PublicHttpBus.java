/*
 * Runs the public web server and registers a Link23Door bound to the given KabeServer for the
 * prefix /, so the server's registered services decide how each request is answered. The server
 * builds it in its constructor, and nothing listens until start is called, which KabeServer does
 * only after registering its services.
 */
package leigh.esp.kabe.http;

import java.util.HashSet;

import leigh.esp.kabe.KabeServer;
import leigh.esp.kabe.ServiceBus;
import leigh.mecha.fabric.LiteralMessageSubscription;
import leigh.mecha.http.server.WebServer;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class PublicHttpBus implements ServiceBus {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(PublicHttpBus.class);

    private final WebServer webserver;

    public PublicHttpBus(KabeServer kabe, int port) {
        this.webserver = new WebServer(port, 128);
        setupLink23Door(kabe, this.webserver);
    }

    private void setupLink23Door(KabeServer kabe, WebServer webserver) {
        HashSet<String> prefixes = new HashSet<String>();
        prefixes.add("/");
        Link23Door webFrontDoor = new Link23Door(prefixes, kabe);
        webserver.getWebPipeline().getServicePipeline().getSubscriptionBase().subscribe(new LiteralMessageSubscription(webFrontDoor, "service"));
    }

    @Override
    public void start() {
        this.webserver.start();
    }
}
