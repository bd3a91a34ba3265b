/*
 * Drives a four-row screen through four states that nextState cycles 0, 1, 2, 3, 0. States 0 and 1
 * list labels from dataSource starting at cursor, with row 0 holding either the editable header
 * (offset 1) or a plain auxiliary line (offset 0). State 2 shows three info-buffer lines and a
 * clock, and state 3 shows the four totals-buffer lines. The update methods rewrite totals-buffer
 * lines and then refresh and invalidate, while onKey scrolls or jumps to an entry by typed digits.
 */
package app.display;

import android.location.Location;

import java.text.DateFormat;
import java.util.Date;

public class MainScreen
  extends Screen
{
  /**
   * Ranges 0-3; selects what refreshLines draws and which header text updateHeader loads.
   */
  private int state;
  /**
   * Index of the first list entry shown in states 0 and 1.
   */
  private int cursor;
  /**
   * 1 when the header occupies row 0, and 0 when the list uses all four rows.
   */
  private int offset;
  private long lastStartTime;
  private long lastEndTime;

  private final EditableLine headerLine;
  private final ScreenLine auxLine;

  private final TextBuffer infoBuffer;
  private final TextBuffer totalBuffer;

  private String firstText;
  private String secondText;
  private String thirdText;
  private String fourthText;

  public MainScreen()
  {
    firstText = "";
    secondText = "";
    thirdText = "";
    fourthText = "";
    headerLine = new EditableLine();
    lines[0] = headerLine;
    for( int i = 1; i < 4; i++ )
      lines[i] = new ScreenLine();
    auxLine = new ScreenLine();
    infoBuffer = new TextBuffer();
    totalBuffer = new TextBuffer();

    totalBuffer.setText( "" );
  }

  private void updateHeader( boolean wide )
  {
    if( !wide )
    {
      // Collapsing acts only once; when the header is already collapsed, nothing changes.
      if( offset > 0 )
      {
        headerLine.setSegment( 0, "" );
        offset = 0;
        lines[0] = auxLine;
      }
    }
    else
    {
      offset = 1;
      lines[0] = headerLine;
      if( state == 0 )
      {
        headerLine.setText( valueSource.readString( 2674, 20 ) );
        headerLine.setSegment( 0, "" );
      }
      else if( state == 1 )
      {
        headerLine.setText( valueSource.readString( 2694, 20 ) );
        headerLine.setSegment( 0, "" );
      }
      else
      {
        // Other states get an empty header segment at column 20 and an empty text.
        headerLine.fillZeros( 0 );
        headerLine.setText( "" );
      }
    }
  }

  /**
   * Holds the same lock as refreshLines, so a redraw can't interleave with key handling.
   */
  public synchronized boolean onKey( int key )
  {
    boolean result = false;

    key = (key & 0xff);
    switch( key )
    {
      case (int)'#':
        updateHeader( false );
        if( cursor > 0 )
        {
          cursor--;
          refreshLines();
        }
        result = true;
        break;

      case (int)'$':
        updateHeader( false );
        // Scrolling stops once cursor + 4 reaches the status byte; with a value of 10, the cursor
        // can reach 6 at most.
        if( cursor + 4 < valueSource.getStatusByte() )
        {
          cursor++;
          refreshLines();
        }
        result = true;
        break;

      default:
        result = headerLine.acceptDigit( key );
        if( result )
        {
          // The raw header segment, digits and point included, is looked up as a key. A match
          // moves the list to that entry, and a collapsed header is brought back so the digits
          // stay visible.
          String key_string = headerLine.readValue( false );
          int index = dataSource.findColumn( key_string );
          if( index >= 0 )
          {
            cursor = index;
            refreshLines();
          }
          if( offset == 0 )
          {
            offset = 1;
            lines[0] = headerLine;
            refreshLines();
          }
        }
        break;
    }

    return result;
  }

  public void show()
  {
    state = 0;
    updateHeader( true );
    refreshLines();
  }

  public int getState()
  {
    return state;
  }

  public boolean checkInterval( boolean startInterval )
  {
    boolean result = false;
    int index;
    long currentTime;
    long elapsed;

    currentTime = System.currentTimeMillis();
    if( startInterval )
    {
      // Seconds since the previous call of the same kind; a first call measures from time zero, so
      // it counts as a long gap.
      elapsed = (currentTime - lastStartTime) / 1000L;
      // The timestamp is updated on every call, so each check measures from the previous check and
      // not from the last true result.
      lastStartTime = currentTime;
      index = 2668;
    }
    else
    {
      elapsed = (currentTime - lastEndTime) / 1000L;
      lastEndTime = currentTime;
      index = 2670;
    }

    int delay = valueSource.readWord( index );
    // True only when the configured word is nonzero and not greater than elapsed: a delay of 30
    // with 45 seconds elapsed gives true, and a delay of 0 never does.
    if( !((delay == 0) | (delay > elapsed)) )
      result = true;

    return result;
  }

  public int nextState()
  {
    state++;
    if( state >= 4 )
      state = 0;

    updateHeader( true );
    refreshLines();
    return state;
  }

  public void updateSecondText( boolean net )
  {
    if( net )
      secondText = "";
    else
      secondText = "";

    totalBuffer.setLine( 0, String.format( "", firstText, fourthText,
      thirdText, secondText ) );
    refreshLines();
    invalidateLines();
  }

  public void updateLocation( Location location )
  {
    String locationText;
    String speedText;

    if( location == null )
    {
      speedText = "";
      locationText = "";
    }
    else
    {
      final Date date = new Date( location.getTime() );
      final DateFormat format = DateFormat.getTimeInstance();
      locationText = format.format( date ) + "" + (int)location.getAccuracy();
      // Android reports speed in metres per second, so multiplying by 3.6 gives km/h, truncated to
      // an integer.
      speedText = "" + (int)(location.getSpeed() * 3.6);
    }
    totalBuffer.setLine( 1, "" + locationText );
    totalBuffer.setLine( 2, "" + speedText );

    refreshLines();
    invalidateLines();
  }

  public void setInputText( final String text )
  {
    infoBuffer.setText( text );
    // The buffer always takes the text, but rows are redrawn only while the info view is showing.
    if( state == 2 )
      refreshLines();
  }

  public void updateThirdText( boolean show )
  {
    thirdText = show ? "" : "";
    totalBuffer.setLine( 0, String.format( "", firstText, fourthText,
      thirdText, secondText ) );
    refreshLines();
    invalidateLines();
  }

  public void showInfoLine( final String text )
  {
    totalBuffer.setLine( 3, text );
    refreshLines();
    invalidateLines();
  }

  public void updateFourthText( boolean show )
  {
    fourthText = show ? "" : "";
    totalBuffer.setLine( 0, String.format( "", firstText, fourthText,
      thirdText, secondText ) );
    refreshLines();
    invalidateLines();
  }

  public void updateFirstText( boolean show )
  {
    if( show )
      firstText = "";
    else
      firstText = "";

    totalBuffer.setLine( 0, String.format( "", firstText, fourthText,
      secondText, thirdText ) );
    refreshLines();
    invalidateLines();
  }

  public void refreshClock()
  {
    if( state == 2 )
    {
      String clock = dataSource.getCurrentLabel();
      lines[3].setText( clock );
    }
  }

  public synchronized void refreshLines()
  {
    if( state < 2 )
    {
      // Rows offset through 3 get labels from cursor onward: cursor 5 with offset 1 fills rows 1-3
      // with labels 5, 6 and 7.
      for( int i = cursor; i < (cursor + 4 - offset); i++ )
      {
        String label = dataSource.readLabel( i, state );
        lines[(i - cursor) + offset].setText( label );
      }
    }
    else if( state == 2 )
    {
      for( int i = 0; i < 3; i++ )
        lines[i].setText( infoBuffer.getLine( i ) );
      // Row 3 is left to the clock.
      refreshClock();
    }
    else if( state == 3 )
    {
      for( int i = 0; i < 4; i++ )
        lines[i].setText( totalBuffer.getLine( i ) );
    }
  }
}
