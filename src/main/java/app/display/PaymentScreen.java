package app.display;

import app.device.HexFrame;
import app.device.TerminalState;

import android.os.SystemClock;

public class PaymentScreen
  extends Screen
{
  private int state;
  /**
   * Entry step within state 1: 0 is the amount, 1 the second field and 2 the review; digits are
   * taken only in steps 0 and 1.
   */
  private int step;
  private String reference;
  private HexFrame timer;

  public PaymentScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new EditableLine();
  }

  private boolean handleDigit( int key )
  {
    if( (key >= '0') && (key <= '9') && (step == 0) )
    {
      return lines[0].acceptDigit( key );
    }

    if( (key >= '0') && (key <= '9') && (step == 1) )
    {
      return lines[1].acceptDigit( key );
    }

    // Forward at step 2 and back at step 0 return false, leaving the key unhandled.
    if( key == '$' || key == 245 )
    {
      if( step == 0 )
      {
        ((EditableLine)lines[0]).setActive( false );
        ((EditableLine)lines[1]).setActive( true );
        step = 1;
        return true;
      }
      else if( step == 1 )
      {
        ((EditableLine)lines[0]).setActive( false );
        ((EditableLine)lines[1]).setActive( false );
        // The review switches row 3 to the text at 2552, and going back restores the text at 4030
        // that showConfirm set.
        lines[3].setText( valueSource.readString( 2552, 20 ) );
        step = 2;
        return true;
      }
    }
    else if( key == '#' )
    {
      if( step == 2 )
      {
        ((EditableLine)lines[0]).setActive( false );
        ((EditableLine)lines[1]).setActive( true );
        lines[3].setText( valueSource.readString( 4030, 20 ) );
        step = 1;
        return true;
      }
      else if( step == 1 )
      {
        ((EditableLine)lines[0]).setActive( true );
        ((EditableLine)lines[1]).setActive( false );
        step = 0;
        return true;
      }
    }
    return false;
  }

  private void showConfirm()
  {
    step = 0;
    lines[0].setText( valueSource.readString( 3946, 20 ) );
    ((EditableLine)lines[0]).setNumber( 3, 2 );
    ((EditableLine)lines[0]).setActive( true );
    lines[1].setText( valueSource.readString( 3967, 20 ) );
    ((EditableLine)lines[1]).fillZeros( 3 );
    ((EditableLine)lines[1]).setActive( false );
    lines[2].setText( "" );
    ((EditableLine)lines[2]).fillZeros( 0 );
    ((EditableLine)lines[2]).setActive( false );
    lines[3].setText( valueSource.readString( 4030, 20 ) );
    ((EditableLine)lines[3]).fillZeros( 0 );
    ((EditableLine)lines[3]).setActive( false );

    // A timer counts only while its toLocal value for the current uptime is under 60000. Its total
    // is then shown split into whole and hundredths parts, so 1250 gives 12 and 50.
    if( (timer != null) &&
        (timer.toLocal( SystemClock.uptimeMillis() ) < 60000) )
    {
      int total = timer.getTotalCount();
      String text = String.format( "", total / 100, total % 100 );
      ((EditableLine)lines[0]).setDisplayText( text );
    }
    else
    {
      String text = String.format( "", 0, 0 );
      ((EditableLine)lines[0]).setDisplayText( text );
    }
  }

  private void showInput()
  {
    for( int i = 0; i < 4; i++ )
    {
      ((EditableLine)lines[i]).fillZeros( 0 );
      ((EditableLine)lines[i]).setActive( false );
      // Masks are cleared before the texts are set, so the texts are not overwritten by zeros.
      lines[i].setText( valueSource.readString( (21 * i) + 3282, 20 ) );
    }
  }

  private void showIdle()
  {
    for( int i = 0; i < 4; i++ )
    {
      ((EditableLine)lines[i]).fillZeros( 0 );
      ((EditableLine)lines[i]).setActive( false );
      lines[i].setText( valueSource.readString( (21 * i) + 3862, 20 ) );
    }
  }

  public boolean onKey( int key )
  {
    // States 0 and 2 are display only.
    if( state != 1 )
      return false;

    return handleDigit( key );
  }

  public void show()
  {
    setState( 0 );
  }

  public int getState()
  {
    return state;
  }

  public int getStep()
  {
    return step;
  }

  public TerminalState buildPayment()
  {
    TerminalState state = new TerminalState();

    state.setStatus( Integer.parseInt( ((EditableLine)lines[0]).readValue( true ) ) );
    if( (timer != null) &&
        (timer.toLocal( SystemClock.uptimeMillis() ) < 60000) )
      state.setSource( timer );
    state.setText( reference );

    return state;
  }

  /**
   * Values other than 0-2 are stored but leave the display unchanged.
   */
  public void setState( int i )
  {
    state = i;
    switch( i )
    {
      case 0:
        showIdle();
        break;
      case 1:
        showConfirm();
        break;
      case 2:
        showInput();
        break;
    }
  }

  public void setTimer( final HexFrame value )
  {
    timer = value;
  }

  public void setReference( final String value )
  {
    reference = value;
  }
}
