/*
 * Shows four configured texts, 21 bytes apart from 4557, with no editable segments, and packs a
 * stored source frame and label into a KeyMaterial on request.
 */
package app.display;

import app.device.HexFrame;
import app.device.KeyMaterial;

public class ReceiptScreen
  extends Screen
{
  private HexFrame source;
  private String label;

  public ReceiptScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new EditableLine();
  }

  public void show()
  {
    for( int i = 0; i < 4; i++ )
    {
      ((EditableLine)lines[i]).fillZeros( 0 );
      ((EditableLine)lines[i]).setActive( false );
      lines[i].setText( valueSource.readString( (21 * i) + 4557, 20 ) );
    }
  }

  public KeyMaterial buildReceipt()
  {
    // A new object is built on each call from the last source and label set, which stay null if
    // their setters were never called.
    KeyMaterial key = new KeyMaterial();
    key.setSource( source );
    key.setSecret( label );
    return key;
  }

  public void setSource( final HexFrame value )
  {
    source = value;
  }

  public void setLabel( final String value )
  {
    label = value;
  }
}
