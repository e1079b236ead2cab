// Stand-in for HandlerStatus of the maker's leigh.mecha library.
package leigh.mecha.fabric;

public enum HandlerStatus {
    CONTINUE,
    BREAK
}
