// Stand-in for PrefixedHandler of the maker's leigh.mecha library.
package leigh.mecha.http.server;

import java.util.Set;

import leigh.mecha.fabric.HandlerStatus;

public abstract class PrefixedHandler {
    private final Set<String> pathPrefixes;

    protected PrefixedHandler(Set<String> pathPrefixes) {
        this.pathPrefixes = pathPrefixes;
    }

    public abstract HandlerStatus handlePrefixedWebRequest(WebTransaction request) throws Throwable;

    HandlerStatus handle(WebTransaction request) throws Throwable {
        String path = request.httpServletRequest.getRequestURI();
        for (String prefix : pathPrefixes) {
            if (path.startsWith(prefix)) {
                return handlePrefixedWebRequest(request);
            }
        }
        return HandlerStatus.CONTINUE;
    }
}
