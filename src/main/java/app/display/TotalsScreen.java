/*
 * Fills four rows from configured texts, blanking each row whose length byte, read from 3675
 * onward, is zero.
 */
package app.display;

public class TotalsScreen
  extends Screen
{
  public TotalsScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new ScreenLine();
  }

  public void show()
  {
    // Without setup values, the rows keep their previous texts.
    if( valueSource == null )
      return;

    for( int i = 0; i < 4; i++ )
    {
      final int length = readLineLength( i );
      final String text;
      if( length > 0 )
        text = valueSource.readString( (21 * i) + 3679, 20 );
      else
        text = "";
      lines[i].setText( text );
    }
  }

  public int readLineLength( int id )
  {
    if( (id < 0) || (id >= 4) )
      return 0;
    else
      return valueSource.byteAt( id + 3675 );
  }
}
