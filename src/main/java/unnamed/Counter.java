/*
 * Abstract base holding one protected int value and no methods.
 */
package unnamed;

public abstract class Counter {
    protected int value;
}
