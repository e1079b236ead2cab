// Stand-in for RuntimeMonitor of the maker's leigh.mecha library.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class RuntimeMonitor implements Runnable {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(RuntimeMonitor.class);

    @Override
    public void run() {
        Runtime runtime = Runtime.getRuntime();
        try {
            while (true) {
                logger.info("Memory: [used: {}] [total: {}] [max: {}]",
                        NumberUtil.humanByteSize(runtime.totalMemory() - runtime.freeMemory()),
                        NumberUtil.humanByteSize(runtime.totalMemory()),
                        NumberUtil.humanByteSize(runtime.maxMemory()));
                Thread.sleep(60_000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
