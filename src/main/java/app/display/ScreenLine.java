/*
 * Holds one 20-column display row as space-padded text, with a dirty flag that every change sets
 * and that only setDirty(false) from a caller clears.
 */
package app.display;

public class ScreenLine
{
  StringBuilder text;
  private boolean dirty;

  public ScreenLine()
  {
    text = new StringBuilder( 20 );
    for( int i = 0; i < 20; i++ )
      text.append( ' ' );
    setDirty( true );
  }

  public int getEndIndex()
  {
    return -1;
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public String getText()
  {
    return String.valueOf( text );
  }

  public boolean acceptDigit( final int key )
  {
    return false;
  }

  public boolean isInputActive()
  {
    return false;
  }

  public void setDirty( boolean value )
  {
    dirty = value;
  }

  public void setText( final String value )
  {
    // Shorter values are padded with spaces to column 19, so leftovers from a longer previous text
    // are erased.
    text.replace( 0, value.length(), value );
    for( int i = value.length(); i < 20; i++ )
      text.setCharAt( i, ' ' );
    setDirty( true );
  }
}
