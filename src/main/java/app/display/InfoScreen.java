/*
 * Shows a four-line text taken from a response record, together with a timeout, a delay and a
 * following screen that callers read back.
 */
package app.display;

import app.reader.protocol.ResponseFrame;

public class InfoScreen
  extends Screen
{
  private int timeoutMs;
  private int delayMs;
  private Screen nextScreen;

  private final TextBuffer buffer;

  public InfoScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new ScreenLine();
    buffer = new TextBuffer();
  }

  public int getTimeoutMs()
  {
    return timeoutMs;
  }

  public long getDelayMs()
  {
    return delayMs;
  }

  public Screen getNextScreen()
  {
    return nextScreen;
  }

  public String readRecord( ResponseFrame record )
  {
    // Both 16-bit values, at offsets 16 and 18, are multiplied by 1000 into milliseconds; the text
    // starts at offset 24.
    timeoutMs = record.readUInt16( 16 ) * 1000;
    delayMs = record.readUInt16( 18 ) * 1000;

    String text = record.readString( 24 );
    setText( text );
    return text;
  }

  public void setNextScreen( final Screen value )
  {
    nextScreen = value;
  }

  public void setText( final String text )
  {
    buffer.setText( text );

    for( int i = 0; i < 4; i++ )
      lines[i].setText( buffer.getLine( i ) );
  }
}
