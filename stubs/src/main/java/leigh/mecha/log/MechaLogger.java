// Stand-in for the logger of the maker's leigh.mecha library, handing on to slf4j.
package leigh.mecha.log;

import org.slf4j.Logger;

public class MechaLogger {
    private final Logger logger;

    MechaLogger(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }
}
