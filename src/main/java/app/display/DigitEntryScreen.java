/*
 * Runs four entry lines with a fifth totals position, swapping a totals line into row 3 at
 * position 4, but here each line's mask comes from one packed byte and the result is a
 * comma-joined string. show walks four records 21 bytes apart, each a mask byte followed by 20
 * characters. encodeLines restores row 3 before joining the entered digits.
 */
package app.display;

import java.io.UnsupportedEncodingException;

public class DigitEntryScreen
  extends Screen
{
  private int selected;
  private EditableLine savedLine;
  private final EditableLine totalLine;

  public DigitEntryScreen()
  {
    for( int i = 0; i < 4; i++ )
    {
      lines[i] = new EditableLine();
    }
    totalLine = new EditableLine();
  }

  private void selectLine( int i )
  {
    selected = i;
    if( selected == 4 )
    {
      // Inject totals
      savedLine = (EditableLine)lines[3];
      lines[3] = totalLine;
      totalLine.setDirty( true );
    }
    else
    {
      // Restore last line
      if( savedLine != null )
      {
        lines[3] = savedLine;
        savedLine = null;
        lines[3].setDirty( true );
      }
    }

    // Activate only the selected line
    for( int j = 0; j < 4; j++ )
      ((EditableLine)lines[j]).setActive( j == selected );
  }

  public boolean onKey( int key )
  {
    if( (key >= '0') && (key <= '9') && (selected < 4) )
      return lines[selected].acceptDigit( key );

    if( key == '#' )
    {
      // Navigate backwards
      if( selected > 0 )
        selectLine( selected - 1 );
      return true;
    }
    if( (key == '$') | (key == 245) )
    {
      // Navigate forwards
      if( selected < 4 )
      {
        selectLine( selected + 1 );
        return true;
      }
    }

    return false;
  }

  public void show()
  {
    // Runs first so a totals line still in row 3 is swapped back before texts are written.
    selectLine( 0 );
    for( int i = 0; i < 4; i++ )
    {
      // The high nibble is the digit count before the point and the low nibble the count after it:
      // 0x32 gives '000.00' and 0x40 gives '0000'.
      int info = valueSource.byteAt( (21 * i) + 2468 );
      lines[i].setText( valueSource.readString( (21 * i) + 2469, 20 ) );
      ((EditableLine)lines[i]).setNumber( info >> 4, info & 0xF );
    }
    totalLine.setText( valueSource.readString( 2552, 20 ) );
  }

  public byte[] encodeLines()
  {
  	if( savedLine != null )
    {
    	lines[3] = savedLine;
    	savedLine = null;
    }
    final StringBuilder builder = new StringBuilder();
    // Every value is followed by a comma, including the last, as in '1234,050,7,000,'.
    for( int i = 0; i < 4; i++ )
    {
    	final EditableLine l = (EditableLine)lines[i];
    	builder.append( l.readValue( true ) );
      builder.append( ',' );
    }
    try
    {
      // ISO-8859-1 maps each character to one byte; on the encoding failure path null is returned.
      return builder.toString().getBytes( "ISO-8859-1" );
    }
    catch( UnsupportedEncodingException e )
    {
    	e.printStackTrace();
    	return null;
    }
  }
}
