// Stand-in for the logger factory of the maker's leigh.mecha library, handing on to slf4j.
package leigh.mecha.log;

import org.slf4j.LoggerFactory;

public class MechaLoggerFactory {
    public static MechaLogger getLogger(Class<?> clazz) {
        return new MechaLogger(LoggerFactory.getLogger(clazz));
    }
}
