/*
 * Marker interface extending TypeConstraint; declares no members of its own.
 */
package app.types;

public interface EqualityBound
  extends TypeConstraint
{
}
