/*
 * Declares callbacks for a screen being opened and closed, each with an integer id.
 */
package app.display;

public interface ScreenListener
{
  void onScreenOpened( int id, Screen screen );
  void onScreenClosed( int id, Screen screen );
}
