/*
 * Checks the dialog boxes by driving frames of a paused game and reading SpeechBubble's private
 * fields by reflection. pages derives the expected sequence from the dialog text: each line is
 * wrapped to 193 pixels and shown three lines a page, in the upper box when its second character
 * is 0 and in the lower otherwise. walk presses 5 until the main bubble closes or gets an actor,
 * which marks the player's remark. The tests share the started MIDlet and the static Game state.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class SpeechBubbleTest
{
	private static Object field(SpeechBubble bubble, String name) throws Exception
	{
		Field f = SpeechBubble.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(bubble);
	}

	/** What the boxes show: for each waiting box, U (upper) or L (lower), the line and the first line of the page. */
	private static String shown() throws Exception
	{
		String s = "";
		// nextBubble may be null; only boxes that are ready and waiting are listed.
		SpeechBubble[] boxes = { Game.mainBubble, (SpeechBubble) field(Game.mainBubble, "nextBubble") };
		for (int i = 0; i < 2; i++)
			if (boxes[i] != null && boxes[i].ready && ((Boolean) field(boxes[i], "waiting")).booleanValue())
				s += (i == 0 ? "U" : "L") + field(boxes[i], "index") + "." + field(boxes[i], "scroll") + " ";
		return s;
	}

	/** What each line should show, page by page, in order. */
	private static String pages()
	{
		String expected = "";
		for (int i = 0; i < Game.dialogLines.length; i++)
		{
			int lines = Game.font.wrap("\\0" + Game.dialogLines[i].substring(3), 193, 0)[0];
			for (int page = 0; page < lines; page += 3)
				expected += (Game.dialogLines[i].charAt(1) == '0' ? "U" : "L") + i + "." + page + " ";
		}
		return expected;
	}

	/** Presses 5, or for a timed box waits its delay, until the boxes close; returns what they showed. */
	private static String walk(Game game, int delay) throws Exception
	{
		String seen = "";
		game.frame();
		// At most 30 presses, so a box that never closes fails the comparison instead of hanging
		// the test.
		for (int step = 0; step < 30 && Game.mainBubble.ready && field(Game.mainBubble, "anchor") == null; step++)
		{
			seen += shown();
			game.keyPressed(Game.KEY_NUM5);
			// At least two frames per press; with delay 5, each press waits five frames.
			for (int frame = 0; frame < Math.max(2, delay); frame++)
				game.frame();
		}
		return seen;
	}

	@Test
	public void keyFiveTurnsTheConversationByPagesAndLinesThroughBothBoxesThenTellsTheHandler() throws Exception
	{
		Game game = GloftSAN2Test.paused();
		game.init();
		String seen = walk(game, 0);
		assertEquals(pages(), seen);
		assertTrue(seen, seen.matches(".*U1\\.3 .*L2\\.0 L3\\.0 U4\\.0 U5\\.0 U5\\.3 .*"));
		// closed: the handler started the player's remark
		assertSame(Game.player, field(Game.mainBubble, "anchor"));
		assertEquals(new Integer(32), field(Game.mainBubble, "index"));
	}

	@Test
	public void aBoxThatTakesTheTalkBackAfterAShortLineStartsEachLineAtItsFirstPage() throws Exception
	{
		Game game = GloftSAN2Test.paused();
		game.init();
		String twoPages = Game.dialogLines[1].substring(3);
		// The lower and the upper box each get a two-page line, then a short line each, so a box
		// that showed a second page must show its next line from page 0.
		Game.dialogLines = new String[] { "#00Hi", "#12" + twoPages, "#02" + twoPages, "#12Yes.", "#02No." };
		for (int delay = 0; delay <= 5; delay += 5)
		{
			Game.mainBubble.init(null, Game.font, false, 0, 4, delay);
			assertEquals("delay " + delay, pages(), walk(game, delay));
		}
	}

	@Test
	public void playerStateNineteenEndsTheDialog() throws Exception
	{
		Game game = GloftSAN2Test.paused();
		game.init();
		// The player is shared by every test, so its state is reset even when the frame throws.
		Game.player.state = 19;
		try
		{
			game.frame();
		}
		finally
		{
			Game.player.state = 0;
		}
		assertFalse(Game.mainBubble.ready);
		assertNull(SpeechBubble.headSprite);
	}

	@Test
	public void theRemarkTurnsOnItsTimerToStringThirtyThreeAndCloses() throws Exception
	{
		Game game = GloftSAN2Test.paused();
		game.onDialogClose();
		String seen = "";
		for (int frame = 0; frame < 300 && Game.mainBubble.ready; frame++)
		{
			String now = field(Game.mainBubble, "index") + "." + field(Game.mainBubble, "scroll") + " ";
			// Only changes are kept, each with its frame: 31:32.2 means that on string 32 the
			// scroll became 2 at frame 31.
			if (!seen.endsWith(now))
				seen += frame + ":" + now;
			game.frame();
		}
		assertFalse(Game.mainBubble.ready);
		assertTrue(seen, seen.startsWith("0:32.0 31:32.2 ") && seen.endsWith(":33.0 "));
	}

	@Test
	public void theBubbleIsAsWideAsItsTextAndAtMost220() throws Exception
	{
		GloftSAN2Test.start();
		Game.mainBubble.init(Game.player, Game.font, true, 33, 33, 0);
		Game.font.measure(Game.getString(33));
		// The width is the text width plus 16; string 32, which wraps past three lines at 100
		// pixels, is held to 220.
		assertEquals(BitmapFont.getLastWidth() + 16, SpeechBubble.maxWidth);
		Game.mainBubble.init(Game.player, Game.font, true, 32, 33, 0);
		assertEquals(220, SpeechBubble.maxWidth);
	}

	@Test
	public void clampYKeepsTheBoxOnTheScreen() throws Exception
	{
		GloftSAN2Test.start();
		// The started device is 240 high, so y is held between 10 and 215.
		assertEquals(10, Engine.clampY(0, -40));
		assertEquals(240 - 25, Engine.clampY(240, 230));
		assertEquals(100, Engine.clampY(130, 100));
	}

	@Test
	public void aPaletteEscapeIsNeitherDrawnNorMeasuredAndWrapKeepsTheWidth() throws Exception
	{
		GloftSAN2Test.start();
		BitmapFont font = new BitmapFont();
		String text = Game.getString(32);
		short[] lines = font.wrap(text, 100, 0);
		for (int l = 1; l <= lines[0]; l++)
		{
			font.measure(text.substring(l == 1 ? 0 : lines[l - 1] + 1, lines[l]));
			assertTrue(BitmapFont.getLastWidth() <= 100);
		}
		assertTrue(lines[0] > 3);

		font.measure(text);
		int width = BitmapFont.getLastWidth();
		font.measure("\\1" + text);
		assertEquals(width, BitmapFont.getLastWidth());

		// palette 1 from the escape on, on the first page and on the second
		int[] escaped = draw(font, 0, "\\1" + text);
		int[] plain = draw(font, 1, text);
		assertArrayEquals(plain, escaped);
	}

	private static int[] draw(BitmapFont font, int palette, String text)
	{
		Image image = Image.createImage(120, 120);
		Graphics g = image.getGraphics();
		short[] lines = font.wrap(text, 100, 0);
		font.setPalette(palette);
		font.drawWrapped(g, text, lines, 0, 0, 0, 3, Graphics.TOP | Graphics.LEFT);
		font.drawWrapped(g, text, lines, 0, 60, 3, 3, Graphics.TOP | Graphics.LEFT);
		int[] rgb = new int[120 * 120];
		image.getRGB(rgb, 0, 120, 0, 0, 120, 120);
		return rgb;
	}
}
