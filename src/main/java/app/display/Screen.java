/*
 * Base for four-row screens. Subclasses fill lines in their constructors and override show and
 * onKey, while the setters inject the setup values, the sub-table reader and a listener before
 * use. The defaults do nothing, reject every key, or call show to restart the screen.
 */
package app.display;

import app.device.SetupFile;
import app.device.SubTableReader;

public abstract class Screen
{
  protected ScreenListener listener;
  protected SetupFile valueSource;
  protected SubTableReader dataSource;
  /**
   * Subclasses may swap rows at run time, as the totals and header swaps do, so a held reference
   * to one element can go stale.
   */
  public ScreenLine[] lines = new ScreenLine[4];

  public boolean onKey( int key )
  {
    return false;
  }

  public void invalidateLines()
  {
    for( int i = 0; i < 4; i++ )
    {
      ScreenLine line = lines[i];
      // Null rows are skipped.
      if( line != null )
        line.setDirty( true );
    }
  }

  public void setListener( ScreenListener listener )
  {
    this.listener = listener;
  }

  public void show()
  {
  }

  public void expire()
  {
  }

  /** Puts the screen back to its start state; screens start over by showing themselves again. */
  public void reset()
  {
    show();
  }

  public void setDataSource( SubTableReader dataSource )
  {
    this.dataSource = dataSource;
  }

  public void setValueSource( SetupFile valueSource )
  {
    this.valueSource = valueSource;
  }

  public String toString()
  {
    if( lines == null )
      return "Screen.screenLines null";
    else
    {
      final StringBuilder builder = new StringBuilder();
      for( int i = 0; i < 4; i++ )
      {
        final ScreenLine line = lines[i];
        // Rows are joined with '|', so a full screen prints as four 20-character texts, each
        // followed by a bar.
        if( line == null )
          builder.append( "<null>|" );
        else
        {
          builder.append( line.text );
          builder.append( "|" );
        }
      }
      return builder.toString();
    }
  }
}
