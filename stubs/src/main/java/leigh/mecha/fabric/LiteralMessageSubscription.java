// Stand-in for LiteralMessageSubscription of the maker's leigh.mecha library.
package leigh.mecha.fabric;

import leigh.mecha.http.server.PrefixedHandler;

public class LiteralMessageSubscription {
    public final PrefixedHandler handler;
    public final String message;

    public LiteralMessageSubscription(PrefixedHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }
}
