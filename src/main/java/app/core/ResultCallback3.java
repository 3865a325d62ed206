/*
 * Receives a DataSource through a single onResult callback method.
 */
package app.core;

public interface ResultCallback3 {
    void onResult(DataSource dataSource);
}
