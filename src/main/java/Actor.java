/** A figure on the screen: where it stands, its bounds around that point in 1/256 pixel, its flags and state. */
final class Actor
{
	int screenX;
	int screenY;
	int[] bounds;
	int[] flags = new int[17];
	int state;

	Actor(int _screenX, int _screenY, int[] _bounds)
	{
		screenX = _screenX;
		screenY = _screenY;
		bounds = _bounds;
	}
}
