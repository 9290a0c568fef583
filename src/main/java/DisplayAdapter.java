import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Shows the game on the MIDlet's display and keeps the screen size the game lays out for. */
final class DisplayAdapter
{
	static int width;
	static int height;

	static void setup(MIDlet midlet, Canvas game, int _width, int _height)
	{
		width = _width;
		height = _height;
		game.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(game);
	}
}
