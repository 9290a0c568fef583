/*
 * Runs the conversation: init loads the dialog lines, the string table and sprite sheets 8 and 10,
 * then opens mainBubble over every dialog line with no actor. Each frame, Engine calls update,
 * which only advances mainBubble, then paint, which blacks the screen and lets the bubble draw.
 * onDialogClose, set as dialogHandler, reopens mainBubble on strings 32 through 33 above the
 * player, and endDialog empties the bubble and its sprites.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The game: a conversation in dialog boxes over all of /dialog.txt, then the player's remark in a
 * speech bubble above him.
 */
final class Game extends Engine implements DialogHandler
{
	static final SpeechBubble mainBubble = new SpeechBubble();
	/**
	 * The bounds are in 1/256 pixel around the feet at 160, 200: -8 << 8 is -2048, so the box runs
	 * 8 pixels left, 8 right and 32 up.
	 */
	static final Actor player = new Actor(160, 200, new int[] { -8 << 8, -32 << 8, 8 << 8, 0 });
	static final Image[] sprites = new Image[11];
	static String[] dialogLines;
	static DialogHandler dialogHandler;
	static int dialogTop = 37;
	static BitmapFont font;
	private static String[] strings;

	Game(MIDlet midlet, Display display)
	{
		super(midlet);
	}

	void init()
	{
		try
		{
			dialogLines = readLines("/dialog.txt");
			strings = readLines("/strings.txt");
			sprites[8] = Image.createImage("/8.png");
			sprites[10] = Image.createImage("/10.png");
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		font = new BitmapFont();
		dialogHandler = this;
		mainBubble.init(null, font, false, 0, dialogLines.length - 1, 0);
	}

	private static String[] readLines(String name) throws IOException
	{
		InputStreamReader in = new InputStreamReader(Game.class.getResourceAsStream(name), "UTF-8");
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		// Only text ended by a newline becomes a line, so a file's last line needs one; a carriage
		// return stays in the line.
		for (int c = in.read(); c != -1; c = in.read())
		{
			if (c != '\n')
				line.append((char) c);
			else
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
		}
		in.close();
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	static String getString(int id)
	{
		return strings[id];
	}

	static void playSound(int id)
	{
		try
		{
			Manager.createPlayer(Game.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav").start();
		}
		catch (Exception e)
		{
			// a device without sound: the game goes on
		}
	}

	static void endDialog()
	{
		mainBubble.clear();
		SpeechBubble.clearSprites();
	}

	public void onDialogOpen()
	{
	}

	public void onDialogClose()
	{
		mainBubble.init(player, font, true, 32, 33, 0);
	}

	void update()
	{
		mainBubble.update();
	}

	protected void paint(Graphics g)
	{
		// This is stored before anything draws, since Engine's drawing helpers and SpriteAnim draw
		// through Engine.graphics.
		graphics = g;
		setColor(0);
		fillRect(g, 0, 0, DisplayAdapter.width, DisplayAdapter.height);
		mainBubble.paint();
	}
}
