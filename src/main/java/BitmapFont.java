import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in two palettes, 0 white and 1 black. The glyph art is missing, so it draws with the
 * device's font. A backslash and a digit in a text switch the palette from there on; they are
 * neither drawn nor measured.
 */
final class BitmapFont
{
	private static final int[] COLORS = { 0xFFFFFF, 0x000000 };
	private static final Font FONT = Font.getDefaultFont();
	private static int lastWidth;
	private int palette;

	void setPalette(int _palette)
	{
		palette = _palette;
	}

	static int getLastWidth()
	{
		return lastWidth;
	}

	static int getLineHeight()
	{
		return FONT.getHeight();
	}

	void measure(String s)
	{
		lastWidth = width(s, 0, s.length());
	}

	private static int width(String s, int from, int to)
	{
		StringBuffer plain = new StringBuffer();
		for (int i = from; i < to; i++)
		{
			if (s.charAt(i) == '\\')
				i++;
			else
				plain.append(s.charAt(i));
		}
		return FONT.stringWidth(plain.toString());
	}

	/** Breaks s, from start, at spaces into lines no wider than width: [0] is the count, then each line's end. */
	short[] wrap(String s, int width, int start)
	{
		short[] lines = new short[s.length() + 2];
		int lineStart = start;
		int space = -1;
		for (int i = start; i <= s.length(); i++)
		{
			if (i == s.length() || s.charAt(i) == ' ')
			{
				if (space > lineStart && width(s, lineStart, i) > width)
				{
					lines[++lines[0]] = (short) space;
					lineStart = space + 1;
				}
				space = i;
			}
		}
		lines[++lines[0]] = (short) s.length();
		return lines;
	}

	/** Draws lines first .. first + count - 1 of a wrapped text; anchor places the whole block. */
	void drawWrapped(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor)
	{
		int n = Math.min(count, lines[0] - first);
		int h = getLineHeight();
		y = top(y, n * h, anchor);
		for (int l = 0; l < first + n; l++)
		{
			int from = l == 0 ? 0 : lines[l] + 1;
			int end = lines[l + 1];
			draw(l < first ? null : g, s, from, end, left(s, from, end, x, anchor), y + (l - first) * h);
		}
	}

	void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		draw(g, s, 0, s.length(), left(s, 0, s.length(), x, anchor), top(y, getLineHeight(), anchor));
	}

	private static int top(int y, int height, int anchor)
	{
		if ((anchor & Graphics.VCENTER) != 0)
			return y - height / 2;
		if ((anchor & Graphics.BOTTOM) != 0)
			return y - height;
		return y;
	}

	private static int left(String s, int from, int to, int x, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0)
			return x - width(s, from, to) / 2;
		if ((anchor & Graphics.RIGHT) != 0)
			return x - width(s, from, to);
		return x;
	}

	/** Draws s[from..to) with its top left at x, y, switching palettes; with no g it only switches them. */
	private void draw(Graphics g, String s, int from, int to, int x, int y)
	{
		int color = g == null ? 0 : g.getColor();
		while (from < to)
		{
			int escape = s.indexOf('\\', from);
			if (escape < 0 || escape > to)
				escape = to;
			String part = s.substring(from, escape);
			if (g != null)
			{
				g.setFont(FONT);
				g.setColor(COLORS[palette]);
				g.drawString(part, x, y, Graphics.TOP | Graphics.LEFT);
				x += FONT.stringWidth(part);
			}
			if (escape + 1 < to)
				palette = s.charAt(escape + 1) - '0';
			from = escape + 2;
		}
		if (g != null)
			g.setColor(color);
	}
}
