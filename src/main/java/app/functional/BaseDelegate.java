/*
 * Abstract subclass of AbstractDelegate that declares no members of its own.
 */
package app.functional;

public abstract class BaseDelegate extends AbstractDelegate {
}
