/*
 * Adds to a 20-character line an editable segment given by a start column and a mask, where '0'
 * marks a digit slot and '.' a fixed point. fillZeros and setNumber build right-aligned masks that
 * setSegment writes into the text. acceptDigit shifts the digits left and appends the new one, and
 * readValue reads them back.
 */
package app.display;

public class EditableLine
  extends ScreenLine
{
  private int start;
  private String mask;
  private boolean active;

  public int getEndIndex()
  {
    // -1 signals that there is no input position while inactive.
    return active ? (start + mask.length() - 1) : -1;
  }

  public boolean acceptDigit( final int c )
  {
    final int key = (c & 0xff);

    if( (key < '0') || (key > '9') )
      return false;

    int j = 0;
    // j trails i by one digit slot, skipping the point on both sides; with mask '00.00', the text
    // '12.34' becomes '23.45' after typing 5.
    for( int i = 1; i < mask.length(); i++ )
    {
      if( (mask.charAt( j ) == '.') || (mask.charAt( i ) == '.') )
      {
        if( mask.charAt( j ) == '.' )
          j++;
        if( mask.charAt( i ) == '.' )
          continue;
      }
      char next = text.charAt( i + start );
      text.setCharAt( j + start, next );
      j++;
    }
    text.setCharAt( start + mask.length() - 1, (char)key );
    setDirty( true );
    return true;
  }

  public boolean isInputActive()
  {
    return active;
  }

  public String readValue( final boolean ignore_dot )
  {
    if( ignore_dot )
    {
      final StringBuilder builder = new StringBuilder();
      for( int i = 0; i < mask.length(); i++ )
      {
        // Only digit slots are copied, so '23.45' reads as '2345'; with ignore_dot false the raw
        // segment is returned instead.
        if( mask.charAt( i ) != '0' )
          continue;
        char next = text.charAt( start + i );
        builder.append( next );
      }
      return builder.toString();
    }
    else
    {
      return text.substring( start, start + mask.length() );
    }
  }

  public void setActive( final boolean value )
  {
    if( value != active )
    {
      active = value;
      setDirty( true );
    }
  }

  public void setDisplayText( final String text )
  {
    // Overwrites from the segment start for the given text's length and leaves the mask unchanged.
    this.text.replace( start, start + text.length(), text );
    setDirty( true );
  }

  public void fillZeros( final int length )
  {
    final StringBuilder mask = new StringBuilder( length );
    for( int i = 0; i < length; i++ )
      mask.append( '0' );
    // Right-aligned in the 20 columns: a length of 3 gives start 17, and a length of 0 gives an
    // empty mask at column 20.
    setSegment( 20 - length, mask.substring( 0 ) );
  }

  public void setNumber( final int left, final int right )
  {
    final StringBuilder mask = new StringBuilder( left );
    for( int i = 0; i < left; i++ )
      mask.append( '0' );
    if( right > 0 )
    {
      mask.append( '.' );
      for( int j = 0; j < right; j++ )
        mask.append( '0' );
    }
    setSegment( 20 - mask.length(), mask.substring( 0 ) );
  }

  public void setSegment( final int start, final String mask )
  {
    this.mask = mask;
    this.start = start;
    text.replace( start, start + mask.length(), mask );
    setDirty( true );
  }
}
