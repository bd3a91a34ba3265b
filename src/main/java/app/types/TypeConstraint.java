/*
 * Marker interface extending TypeNode; declares no members of its own.
 */
package app.types;

public interface TypeConstraint
  extends TypeNode
{
}
