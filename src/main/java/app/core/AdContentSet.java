/*
 * Interface with no members of its own that joins AdBase and AdLoadable into one type.
 */
package app.core;

public interface AdContentSet extends AdBase, AdLoadable {
}
