package app.display;

import java.util.ArrayList;

/**
 * Splits a text into display lines of at most 20 characters. Line breaks are '\n', '\\' or a
 * zero character; longer lines wrap.
 */
public class TextBuffer
{
  private final ArrayList<String> lines = new ArrayList<>();

  public void setText( final String text )
  {
    lines.clear();
    if( text == null || text.isEmpty() )
      return;
    for( String part : text.split( "[\n\\\\\0]", -1 ) )
    {
      do
      {
        lines.add( part.length() > 20 ? part.substring( 0, 20 ) : part );
        part = part.length() > 20 ? part.substring( 20 ) : "";
      }
      while( !part.isEmpty() );
    }
  }

  public int getLineCount()
  {
    return lines.size();
  }

  /**
   * @return the line, or "" beyond the text
   */
  public String getLine( final int i )
  {
    return i >= 0 && i < lines.size() ? lines.get( i ) : "";
  }

  public void setLine( final int i, final String text )
  {
    while( lines.size() <= i )
      lines.add( "" );
    lines.set( i, text == null ? "" : text );
  }
}
