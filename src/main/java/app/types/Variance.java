/*
 * Three variance constants, each printing as the text passed to its constructor.
 */
package app.types;

public enum Variance
{
  IN("in"), OUT("out"), INV("");

  private final String text;

  Variance( final String text )
  {
    this.text = text;
  }

  public String toString()
  {
    return text;
  }
}
