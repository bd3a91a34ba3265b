/*
 * Shows a two-option menu or two fixed notes, depending on the setup byte at 4353, and selectState
 * records the choice as a flag read through getPaid.
 */
package app.display;

public class TaximeterScreen
  extends Screen
{
  private boolean paidFlag;

  public TaximeterScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new ScreenLine();

    paidFlag = true;
  }

  public void show()
  {
    int info = valueSource.byteAt( 4353 );
    if( info == 1 )
    {
      lines[0].setText( "1: Taxameter Frei" );
      lines[1].setText( "2: Taxameter Besetzt" );
    }
    else
    {
      lines[0].setText( "Taxameter manuell" );
      lines[1].setText( "Taxameter deaktiv" );
    }
  }

  public boolean getPaid()
  {
    return paidFlag;
  }

  public boolean selectState( final int key )
  {
    int info = valueSource.byteAt( 4353 );
    // Keys change the flag only when the byte is 1; otherwise, and for keys other than '1' and
    // '2', the flag keeps its value, which starts as true.
    if( info == 1 )
    {
      if( key == '1' )
      {
        paidFlag = false;
        return true;
      }
      else if( key == '2' )
      {
        paidFlag = true;
        return true;
      }
      return false;
    }
    else
      return false;
  }
}
