import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** An animation on a sprite sheet that holds one animation a row, 4 square frames a row. */
final class SpriteAnim
{
	private final Image sheet;
	private final int side;
	private int x;
	private int y;
	private int anim = -1;
	private int loops;
	private int frame;
	private int time;

	SpriteAnim(Image _sheet, int _x, int _y)
	{
		sheet = _sheet;
		side = sheet.getWidth() / 4;
		setPosition(_x, _y);
	}

	/** Starts row _anim, or keeps it running when it runs already; _loops -1 repeats it forever. */
	void setAnim(int _anim, int _loops)
	{
		if (_anim == anim)
			return;
		anim = _anim;
		loops = _loops;
		setFrame(0);
	}

	void setFrame(int _frame)
	{
		frame = _frame;
		time = 0;
	}

	void setPosition(int _x, int _y)
	{
		x = _x;
		y = _y;
	}

	/** Steps one frame every 100 ms. */
	void update(int ms)
	{
		for (time += ms; time >= 100; time -= 100)
		{
			if (frame < 3)
				frame++;
			else if (loops != 0)
			{
				frame = 0;
				if (loops > 0)
					loops--;
			}
		}
	}

	void paint()
	{
		Engine.graphics.drawRegion(sheet, frame * side, anim * side, side, side, Sprite.TRANS_NONE, x, y,
				Graphics.HCENTER | Graphics.VCENTER);
	}
}
