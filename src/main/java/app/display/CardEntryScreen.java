/*
 * Edits four numeric entry lines loaded from fixed offsets of the setup values, plus a fifth
 * read-only totals position. selectLine swaps a separate totals line into row 3 while position 4
 * is selected and puts the saved entry line back when moving off it. onKey routes digits and
 * navigation keys through it. show loads texts and digit masks, and buildResult restores row 3
 * before encoding each line's digits as one row of a ByteGrid.
 */
package app.display;

import app.device.ByteGrid;

import java.io.UnsupportedEncodingException;

public class CardEntryScreen
  extends Screen
{
  /**
   * Current position: 0-3 for an entry row, or 4 for the totals view; digits are accepted only
   * below 4.
   */
  private int selected;
  /**
   * Entry line held aside while totalLine occupies row 3; null whenever row 3 is the entry line.
   */
  private EditableLine savedLine;
  private final EditableLine totalLine;

  public CardEntryScreen()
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

    // Back navigation is consumed even at position 0, where it does nothing, while forward
    // navigation at position 4 falls through and returns false.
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
    // Runs first so that a totals line left in row 3 is swapped back before the texts below are
    // written into row 3.
    selectLine( 0 );
    lines[0].setText( valueSource.readString( 4264, 20 ) );
    lines[1].setText( valueSource.readString( 4286, 20 ) );
    lines[2].setText( valueSource.readString( 4308, 20 ) );
    lines[3].setText( valueSource.readString( 4330, 20 ) );

    // The byte before each 20-character text gives the digit count; setting the mask after the
    // text overwrites the text's right end with zeros, so 5 turns columns 15-19 into '00000'.
    int info = valueSource.byteAt( 4263 );
    ((EditableLine)lines[0]).fillZeros( info );

    // Row 1 uses a two-decimal mask, so a count of 3 gives '000.00'.
    info = valueSource.byteAt( 4285 );
    ((EditableLine)lines[1]).setNumber( info, 2 );

    info = valueSource.byteAt( 4307 );
    ((EditableLine)lines[2]).fillZeros( info );

    info = valueSource.byteAt( 4329 );
    ((EditableLine)lines[3]).fillZeros( info );

    totalLine.setText( valueSource.readString( 2552, 20 ) );
  }

  public ByteGrid buildResult()
  {
    // Puts the entry line back without changing the selection or active flags, so the encoded rows
    // are the four entry lines even while totals are showing.
    if( savedLine != null )
    {
      lines[3] = savedLine;
      savedLine = null;
    }
    ByteGrid result = new ByteGrid();
    for( int i = 0; i < 4; i++ )
    {
      try
      {
        // readValue(true) keeps only the mask's digit positions and drops the decimal point.
        byte[] temp = ((EditableLine)lines[i]).readValue( true )
          .getBytes( "ISO8859-1" );
        result.writeRow( i, temp );
      }
      catch( UnsupportedEncodingException e )
      {
        e.printStackTrace();
      }
    }

    return result;
  }
}
