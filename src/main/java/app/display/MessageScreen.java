/*
 * Splits a text into four display lines through a TextBuffer and keeps a screen reference that
 * callers set and read back.
 */
package app.display;

public class MessageScreen
  extends Screen
{
  private Screen screen;
  private final TextBuffer buffer;

  public MessageScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new ScreenLine();
    buffer = new TextBuffer();
  }

  public Screen getScreen()
  {
    return screen;
  }

  public void setScreen( final Screen value )
  {
    screen = value;
  }

  public void setInput( final String text )
  {
    buffer.setText( text );
    for( int i = 0; i < 4; i++ )
      lines[i].setText( buffer.getLine( i ) );
  }
}
