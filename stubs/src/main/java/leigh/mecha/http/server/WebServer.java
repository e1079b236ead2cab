// Stand-in for the web server of the maker's leigh.mecha library, handing on to Jetty.
package leigh.mecha.http.server;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.fabric.LiteralMessageSubscription;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class WebServer {
    private static final String SERVICE_MESSAGE = "service";

    private final Server server;
    private final List<LiteralMessageSubscription> subscriptions = new CopyOnWriteArrayList<>();

    public WebServer(int port, int threads) {
        server = new Server(new QueuedThreadPool(threads));
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                dispatch(new WebTransaction(req, resp));
            }
        }), "/");
        server.setHandler(context);
    }

    private void dispatch(WebTransaction transaction) throws ServletException, IOException {
        try {
            for (LiteralMessageSubscription subscription : subscriptions) {
                if (SERVICE_MESSAGE.equals(subscription.message)
                        && subscription.handler.handle(transaction) == HandlerStatus.BREAK) {
                    return;
                }
            }
        } catch (Throwable t) {
            throw new ServletException(t);
        }
        transaction.httpServletResponse.sendError(404);
    }

    public WebServer getWebPipeline() {
        return this;
    }

    public WebServer getServicePipeline() {
        return this;
    }

    public WebServer getSubscriptionBase() {
        return this;
    }

    public void subscribe(LiteralMessageSubscription subscription) {
        subscriptions.add(subscription);
    }

    public void start() {
        try {
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("Could not start the web server", e);
        }
    }
}
