package app.display;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start screen: shows the last order or info text, or the initial text when there is none. Texts
 * longer than four lines are paged with up ('#') and down ('$'); ten seconds after the last page
 * key the first page is shown again. A navigation destination (16 hex digits at the start of the
 * last line) is kept as notification until the next key.
 */
public class IdleScreen
  extends Screen
{
  private static final Pattern DESTINATION = Pattern.compile( "^([0-9A-F]{16})" );

  private final TextBuffer buffer = new TextBuffer();
  private String initialText = "";
  private int offset;
  private String notification;
  private boolean notificationPending;

  public IdleScreen()
  {
    for( int i = 0; i < 4; i++ )
      lines[i] = new ScreenLine();
  }

  public void setInitialText( final String text )
  {
    initialText = text;
    clearText();
  }

  public void setText( final String text )
  {
    buffer.setText( text );
    offset = 0;
    String last = buffer.getLine( buffer.getLineCount() - 1 );
    Matcher matcher = DESTINATION.matcher( last );
    if( matcher.find() )
    {
      notification = matcher.group( 1 );
      notificationPending = true;
    }
    show();
  }

  /** Drops the order text; the initial text is shown again. */
  public void clearText()
  {
    buffer.setText( initialText );
    offset = 0;
    show();
  }

  public int getLineCount()
  {
    return buffer.getLineCount();
  }

  public boolean hasNotification()
  {
    return notificationPending;
  }

  public String getNotification()
  {
    return notification;
  }

  public void setNotification( final boolean pending )
  {
    notificationPending = pending;
  }

  @Override
  public boolean onKey( int key )
  {
    if( key == '#' && offset > 0 )
      offset -= 4;
    else if( key == '$' && offset + 4 < buffer.getLineCount() )
      offset += 4;
    else
      return false;
    show();
    if( listener != null )
      listener.onScreenOpened( 10000, this );
    return true;
  }

  @Override
  public void show()
  {
    for( int i = 0; i < 4; i++ )
      lines[i].setText( buffer.getLine( offset + i ) );
  }

  @Override
  public void reset()
  {
    offset = 0;
    show();
  }
}
