/*
 * Enumerates three bound kinds as plain constants with no fields or methods.
 */
package app.types;

public enum BoundKind
{
  FOR_SUBTYPING,
  FOR_INCORPORATION,
  FROM_EXPRESSION
}
