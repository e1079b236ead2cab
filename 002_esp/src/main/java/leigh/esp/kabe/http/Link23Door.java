/*
 * Bridges the public web server to KabeServer. For each request under its path prefixes, it wraps
 * the servlet request and response in a ClientRequest and hands it to the engine, which picks the
 * service by URI. The wrapper reads and writes straight through to the servlet objects, so the
 * status, content type and body a service sets go directly to the HTTP response. The _enc query
 * parameter tells a service how to encode its reply.
 */
package leigh.esp.kabe.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import leigh.esp.kabe.ClientRequest;
import leigh.esp.kabe.KabeServer;
import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.http.server.PrefixedHandler;
import leigh.mecha.http.server.WebTransaction;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;
import leigh.mecha.util.VelocityWatch;

public class Link23Door extends PrefixedHandler {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(Link23Door.class);

    private final KabeServer engine;
    private final VelocityWatch vw = new VelocityWatch(logger);

    public final static String PARAM_ENC = "_enc";
    public final static String PARAM_ENC_RAW = "raw";
    public final static String PARAM_ENC_JNL = "jnl";

    public Link23Door(Set<String> pathPrefixes, KabeServer engine) {
        super(pathPrefixes);
        this.engine = engine;
    }

    @Override
    public HandlerStatus handlePrefixedWebRequest(WebTransaction request) throws Throwable {
        vw.event("link32_txn");
        engine.handle(new ClientRequest() {
            @Override
            public String getPath() {
                return request.httpServletRequest.getRequestURI();
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return request.httpServletResponse.getOutputStream();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return request.httpServletRequest.getInputStream();
            }

            @Override
            public void setStatus(int statusCode) {
                request.httpServletResponse.setStatus(statusCode);
            }

            @Override
            public void setContentType(String contentType) {
                request.httpServletResponse.setContentType(contentType);
            }

            @Override
            public String getOutputEncoding() {
                // With no _enc parameter the encoding is raw. Any other value is passed through as
                // given, and the service decides whether to accept it; ProxyService answers values
                // it does not know with 400.
                String enc = request.httpServletRequest.getParameter(PARAM_ENC);
                if (enc == null) {
                    return PARAM_ENC_RAW;
                }
                return enc;
            }
        });
        return HandlerStatus.BREAK;
    }
}
