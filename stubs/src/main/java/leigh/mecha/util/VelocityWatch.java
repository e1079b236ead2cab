// Stand-in for VelocityWatch of the maker's leigh.mecha library.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;

public class VelocityWatch {
    private static final long REPORT_NANOS = 60_000_000_000L;

    private final MechaLogger logger;
    private long count;
    private long since = System.nanoTime();

    public VelocityWatch(MechaLogger logger) {
        this.logger = logger;
    }

    public synchronized void event(String name) {
        count++;
        long elapsed = System.nanoTime() - since;
        if (elapsed >= REPORT_NANOS) {
            logger.info("Velocity: [event: {}] [count: {}] [per second: {}]", name, count, count * 1e9 / elapsed);
            count = 0;
            since += elapsed;
        }
    }
}
