import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start runs first: the last test ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GloftSAN2Test
{
	/** Starts the MIDlet in MicroEmulator, as a phone would, and waits for its game to run. */
	static Game start() throws Exception
	{
		if (GloftSAN2.game == null)
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "320", "240", "GloftSAN2" });
		// the loop has run a frame once the start has resumed the game, so a pause now holds
		for (int i = 0; i < 100 && Engine.frameTime == 0; i++)
			Thread.sleep(50);
		return GloftSAN2.game;
	}

	/** Stops the loop so that a test can drive frames itself. */
	static Game paused() throws Exception
	{
		Game game = start();
		GloftSAN2.instance.pauseApp();
		Thread.sleep(200);
		return game;
	}

	@Test
	public void startShowsTheGameWithTheConversationOpen() throws Exception
	{
		Game game = start();
		assertNotNull(game);
		assertSame(game, Display.getDisplay(GloftSAN2.instance).getCurrent());
		assertTrue(Game.mainBubble.ready);
		assertEquals(7, Game.dialogLines.length);
		assertTrue(Engine.frameTime > 0);
	}

	@Test
	public void thenPauseStopsTheFramesResumeKeepsTheGameAndExitEndsTheLoop() throws Exception
	{
		Game game = paused();
		game.keyPressed(Game.KEY_NUM5);
		Thread.sleep(300);
		assertTrue(Game.isKeyPressed(16416));
		game.keyPressed(Game.KEY_NUM5);
		GloftSAN2.instance.startApp();
		Thread.sleep(300);
		assertSame(game, GloftSAN2.game);
		assertFalse(Game.isKeyPressed(16416));

		GloftSAN2.instance.destroyApp(true);
		Thread.sleep(200);
		game.keyPressed(Game.KEY_NUM5);
		Thread.sleep(300);
		assertTrue(Game.isKeyPressed(16416));
	}
}
