/*
 * Concrete ElementBase subclass that adds no fields or behavior of its own.
 */
package appmain;

public final class DefaultElement extends ElementBase {
}
