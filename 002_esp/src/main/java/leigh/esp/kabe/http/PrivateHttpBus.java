/*
 * Runs a separate web server whose one subscribed handler is TokeiService, for paths under /tokei.
 * Unlike the public bus, it does not route through KabeServer's service registry. The server is
 * built in the constructor and only listens once start is called.
 */
package leigh.esp.kabe.http;

import java.util.HashSet;

import leigh.esp.kabe.ServiceBus;
import leigh.esp.tokei.TokeiService;
import leigh.mecha.fabric.LiteralMessageSubscription;
import leigh.mecha.http.server.WebServer;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class PrivateHttpBus implements ServiceBus {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(PrivateHttpBus.class);

    private final WebServer webserver;

    public PrivateHttpBus(int port) {
        this.webserver = new WebServer(port, 128);
        setupTokeiDoor(this.webserver);
    }

    private void setupTokeiDoor(WebServer webserver) {
        HashSet<String> prefixes = new HashSet<>();
        prefixes.add("/tokei");
        TokeiService door = new TokeiService(prefixes);
        webserver.getWebPipeline().getServicePipeline().getSubscriptionBase().subscribe(new LiteralMessageSubscription(door, "service"));
    }

    @Override
    public void start() {
        this.webserver.start();
    }
}
