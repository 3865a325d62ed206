/*
 * Abstract subclass of AdItemBase that adds no members of its own.
 */
package app.core;

public abstract class BaseAdItem extends AdItemBase {
}
