/*
 * Marker interface extending TypeBound; declares no members of its own.
 */
package app.types;

public interface SupertypeBound
  extends TypeBound
{
}
