/*
 * Marker interface extending TypeBound; declares no members of its own.
 */
package app.types;

public interface SubtypeBound
  extends TypeBound
{
}
