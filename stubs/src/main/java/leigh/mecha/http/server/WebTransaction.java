// Stand-in for WebTransaction of the maker's leigh.mecha library.
package leigh.mecha.http.server;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class WebTransaction {
    public final HttpServletRequest httpServletRequest;
    public final HttpServletResponse httpServletResponse;

    WebTransaction(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
    }
}
