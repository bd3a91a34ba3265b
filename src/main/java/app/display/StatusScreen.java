/*
 * Sets four rows from configured texts chosen by mode. Modes 1 and 2 read four texts 21 bytes
 * apart, and mode 3 reads two texts and blanks the other rows.
 */
package app.display;

public class StatusScreen
  extends Screen
{
  private int mode;
  public Screen nestedScreen;

  public StatusScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new ScreenLine();
  }

  public int getMode()
  {
    return mode;
  }

  public void setMode( int value )
  {
    mode = value;
    switch( value )
    {
      case 1:
        for( int i = 0; i < 4; i++ )
          lines[i].setText( valueSource.readString( (21 * i) + 3492, 20 ) );
        break;

      case 2:
        for( int i = 0; i < 4; i++ )
          lines[i].setText( valueSource.readString( (21 * i) + 3366, 20 ) );
        break;

      case 3:
        for( int i = 0; i < 2; i++ )
          lines[i].setText( valueSource.readString( (21 * i) + 3450, 20 ) );
        lines[2].setText( "" );
        lines[3].setText( "" );
        break;

      default:
        // Any other mode keeps the current texts and only marks them for redraw.
        invalidateLines();
        break;
    }
  }
}
