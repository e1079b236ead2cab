/*
 * Declares a single start operation for bus implementations.
 */
package leigh.esp.kabe;

public interface ServiceBus {
    void start();
}
