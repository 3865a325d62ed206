/*
 * Single-method callback that receives a result as an untyped Object.
 */
package app.core;

public interface ResultCallback2 {
    void onResult(Object result);
}
