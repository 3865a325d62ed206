/*
 * Empty interface that declares no members and serves as a type marker.
 */
package app.core;

public interface AdRequestListener {
}
