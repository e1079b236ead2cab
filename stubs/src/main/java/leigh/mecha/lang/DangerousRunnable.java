// Stand-in for DangerousRunnable of the maker's leigh.mecha library.
package leigh.mecha.lang;

public interface DangerousRunnable extends Runnable {
    void runDangerously() throws Exception;
}
