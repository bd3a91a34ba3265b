/*
 * Shows a four-line order prompt. The constructor fills fixed default lines, and setHeader stores
 * a header value and replaces all four rows with configured 20-character texts.
 */
package app.display;

public class OrderScreen
  extends Screen
{
  private String header;

  public OrderScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new ScreenLine();
    lines[0].setText( "***** AUFTRAG! *****" );
    lines[1].setText( "* Annehmen: 1..9   *" );
    lines[2].setText( "* Ablehnen: (-)    *" );
    lines[3].setText( "***** AUFTRAG! *****" );
  }

  public String getHeader()
  {
    return header;
  }

  public void setHeader( String value )
  {
    header = value;
    // The texts sit back to back, 20 bytes apart, starting at 1833.
    lines[0].setText( valueSource.readString( 1833, 20 ) );
    lines[1].setText( valueSource.readString( 1853, 20 ) );
    lines[2].setText( valueSource.readString( 1873, 20 ) );
    lines[3].setText( valueSource.readString( 1893, 20 ) );
  }
}
