import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's Canvas and its loop. Each frame the game updates, then repaints, then the keys pressed
 * in that frame are forgotten.
 */
abstract class Engine extends Canvas implements Runnable
{
	static Graphics graphics;
	static int frameTime;

	private static MIDlet midlet;
	private static Thread thread;
	private static boolean running;
	private static boolean paused;
	private static int keys;
	private static long lastFrame;

	Engine(MIDlet _midlet)
	{
		midlet = _midlet;
	}

	abstract void init();

	abstract void update();

	final void resumeGame()
	{
		paused = false;
		if (thread == null)
		{
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	static void pauseGame()
	{
		paused = true;
	}

	static void exitGame()
	{
		running = false;
		midlet.notifyDestroyed();
	}

	public final void run()
	{
		while (running)
		{
			if (!paused)
				frame();
			try
			{
				Thread.sleep(40);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	final void frame()
	{
		long now = System.currentTimeMillis();
		frameTime = lastFrame == 0 ? 0 : (int) (now - lastFrame);
		lastFrame = now;
		update();
		repaint();
		serviceRepaints();
		keys = 0;
	}

	protected final void keyPressed(int key)
	{
		if (key >= KEY_NUM0 && key <= KEY_NUM9)
			keys |= 1 << (key - KEY_NUM0);
		else if (getGameAction(key) == FIRE)
			keys |= 1 << 14;
	}

	/** A key that is read is taken, so one press turns only one of the boxes. */
	static boolean isKeyPressed(int mask)
	{
		boolean pressed = (keys & mask) != 0;
		keys &= ~mask;
		return pressed;
	}

	/** Keeps the 35-pixel bubble box, drawn from y - 10, inside the screen height. */
	static int clampY(int actorY, int y)
	{
		if (y < 10)
			return 10;
		if (y > DisplayAdapter.height - 25)
			return DisplayAdapter.height - 25;
		return y;
	}

	static void setColor(int color)
	{
		graphics.setColor(color);
	}

	static void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH)
	{
		graphics.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	static void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH)
	{
		graphics.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	static void fillRect(Graphics g, int x, int y, int w, int h)
	{
		g.fillRect(x, y, w, h);
	}
}
