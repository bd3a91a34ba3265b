/*
 * Marker interface extending TypeSpec; declares no members of its own.
 */
package app.types;

public interface CaptureBound
  extends TypeSpec
{
}
