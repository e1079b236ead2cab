// Stand-in for UniversalJob of the maker's leigh.mecha library.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;

public class UniversalJob {
    public static void banner(MechaLogger logger, String version) {
        logger.info("Starting {} [java: {}] [pid: {}]", version, System.getProperty("java.version"), ProcessHandle.current().pid());
    }
}
