// Stand-in for NumberUtil of the maker's leigh.mecha library.
package leigh.mecha.util;

public class NumberUtil {
    private static final String[] UNITS = {"B", "KiB", "MiB", "GiB", "TiB", "PiB"};

    public static String humanByteSize(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format("%.1f %s", size, UNITS[unit]);
    }
}
