/*
 * Single-method interface comparing one type constraint with another and returning a boolean.
 */
package app.types;

public interface TypeComparator
{
  boolean compareTypes( TypeConstraint tcon, TypeConstraint comparison );
}
