/*
 * Holds the product name and version as a shared constant.
 */
package leigh;

public class BuildVersion {
    public static final String ESP_PROD_STR = "ESP 1.0";
}
