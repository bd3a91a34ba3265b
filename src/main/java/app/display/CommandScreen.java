package app.display;

/**
 * Chooses what a key pressed on the idle screen opens, and is itself the screen for the function
 * keys F1 and F2: the driver types a number (e.g. the location to check in at, whose name is
 * shown from hp.sub) and F5 sends the key with that number to the server.
 */
public class CommandScreen
  extends Screen
{
  private final EditableLine numberLine = new EditableLine();
  private byte keyId;

  public CommandScreen()
  {
    lines[0] = new ScreenLine();
    lines[1] = numberLine;
    lines[2] = new ScreenLine();
    lines[3] = new ScreenLine();
  }

  /**
   * @return 0 nothing, 1 this screen, 2 main screen (info pages), 3 message screen, 4 digit entry,
   * 5 totals
   */
  public int handleIdleKey( int key, IdleScreen idle )
  {
    switch( key )
    {
      case 241:
      case 242:
        keyId = (byte)key;
        show();
        return 1;
      case '"':
        return 2;
      case 244:
        return 3;
      case '0':
        return 4;
      case 245:
        return 5;
      default:
        return 0;
    }
  }

  public byte getKeyId()
  {
    return keyId;
  }

  /**
   * @return the number typed, "" when none
   */
  public String getScanCode()
  {
    return numberLine.readValue( true ).trim();
  }

  @Override
  public boolean onKey( int key )
  {
    if( !numberLine.acceptDigit( key ) )
      return false;
    String code = getScanCode();
    int index = code.isEmpty() ? -1 : Integer.parseInt( code ) - 1;
    lines[2].setText( dataSource != null && index >= 0 ? dataSource.readLabel( index, -1 ) : "" );
    return true;
  }

  @Override
  public void show()
  {
    lines[0].setText( keyId == (byte)241 ? "F1 Nummer:" : "F2 Nummer:" );
    numberLine.setText( "" );
    numberLine.fillZeros( 3 );
    numberLine.setActive( true );
    lines[2].setText( "" );
    lines[3].setText( "F5 senden  F3 Abbr." );
  }
}
