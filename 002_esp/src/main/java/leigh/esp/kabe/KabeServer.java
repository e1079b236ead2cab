/*
 * Hosts the services. The constructor builds a pooled outbound HTTP client and two HTTP buses,
 * public on port 8123 and private on 8124. runDangerously registers the built-in services and then
 * starts the buses. Services sit in a path-prefix map guarded by a read-write lock. The public bus
 * calls handle, which finds the service with the longest matching prefix, drops it if it is stale,
 * and otherwise passes the request to it. updateService may be called at any time to add or
 * replace a service.
 */
package leigh.esp.kabe;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import leigh.BuildVersion;
import leigh.esp.eko.EkoService;
import leigh.esp.kabe.http.PrivateHttpBus;
import leigh.esp.kabe.http.PublicHttpBus;
import leigh.esp.keikai.service.KeikaiService;
import leigh.esp.ninsho.service.NinshoService;
import leigh.mecha.lang.DangerousRunnable;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;
import leigh.mecha.util.NumberUtil;
import leigh.mecha.util.RuntimeMonitor;
import leigh.mecha.util.UniversalJob;

import nl.basjes.collections.prefixmap.ASCIIPrefixMap;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class KabeServer implements DangerousRunnable {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(KabeServer.class);
    private final ArrayList<ServiceBus> serviceBuses = new ArrayList<>();

    /**
     * Keyed by each service's getPath. A lookup picks the longest registered prefix of the request
     * path, so /eko/v1/x reaches the service at /eko/v1.
     */
    private final ASCIIPrefixMap<Service> services = new ASCIIPrefixMap<>(false);
    private final ReentrantReadWriteLock serviceLock = new ReentrantReadWriteLock();

    private final CloseableHttpClient egressClient;

    public KabeServer() {
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        // The pool allows up to 10000 open connections in total and 128 to any one route; the
        // client is shared through getEgressClient.
        cm.setMaxTotal(10000);
        cm.setDefaultMaxPerRoute(128);

        egressClient = HttpClientBuilder
                .create()
                .setConnectionManager(cm)
                .build();
        serviceBuses.add(new PublicHttpBus(this, 8123));
        serviceBuses.add(new PrivateHttpBus(8124));
    }

    public static void main(String[] args) throws Exception {
        KabeServer kabe = new KabeServer();
        Thread t = new Thread(kabe);
        t.start();
        t.join();
    }

    @Override
    public void runDangerously() throws Exception {
        logger.info("\n         _           _            _      \n        /\\ \\        / /\\         /\\ \\    \n       /  \\ \\      / /  \\       /  \\ \\   \n      / /\\ \\ \\    / / /\\ \\__   / /\\ \\ \\  \n     / / /\\ \\_\\  / / /\\ \\___\\ / / /\\ \\_\\ \n    / /_/_ \\/_/  \\ \\ \\ \\/___// / /_/ / / \n   / /____/\\      \\ \\ \\     / / /__\\/ /  \n  / /\\____\\/  _    \\ \\ \\   / / /_____/   \n / / /______ /_/\\__/ / /  / / /          \n/ / /_______\\\\ \\/___/ /  / / /           \n\\/__________/ \\_____\\/   \\/_/            \n                                   ");
        UniversalJob.banner(logger, BuildVersion.ESP_PROD_STR);
        logger.info("Hardware Configuration: [CPU cores: {}] [RAM max: {}]", Runtime.getRuntime().availableProcessors(), NumberUtil.humanByteSize(Runtime.getRuntime().maxMemory()));

        Thread t = new Thread(new RuntimeMonitor());
        t.start();

        // Services are registered before the buses start, so the first requests already find them.
        updateService(new KeikaiService(this));
        updateService(new EkoService());
        updateService(new NinshoService());
        for (ServiceBus sb : serviceBuses) {
            sb.start();
        }
    }

    public void updateService(Service service) {
        logger.info("Updating service. [svc: {}]", service);
        serviceLock.writeLock().lock();
        try {
            // A service with the same path replaces the one already stored.
            services.put(service.getPath(), service);
        } finally {
            serviceLock.writeLock().unlock();
        }
    }

    public Service getService(String path) {
        // The write lock is taken even for a lookup, because a stale service may be removed here.
        serviceLock.writeLock().lock();
        try {
            Service s = services.getLongestMatch(path);
            if (s != null) {
                // Drop services that have not reported healthy within the last 10 seconds
                Duration age = Duration.between(s.lastKnownGood(), Instant.now());
                // getSeconds truncates, so an age of 10.9 s counts as 10 and the service is kept.
                // At 11 s the entry is removed, and handle answers 404.
                if (age.getSeconds() > 10) {
                    services.remove(s.getPath());
                    return null;
                }
            }

            return s;
        } finally {
            serviceLock.writeLock().unlock();
        }
    }

    public void handle(ClientRequest request) throws IOException, ClassNotFoundException {
        Service svc = getService(request.getPath());
        if (svc == null) {
            request.setStatus(404);
        } else {
            svc.handleClientRequest(request);
        }
    }

    public CloseableHttpClient getEgressClient() {
        return egressClient;
    }

    @Override
    public void run() {
        // Entry point for the Thread; an exception during startup is printed, not propagated.
        try {
            this.runDangerously();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
