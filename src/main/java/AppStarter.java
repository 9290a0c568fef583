/** Starts the game off the thread that called startApp. */
final class AppStarter implements Runnable
{
	private final GloftSAN2 midlet;

	AppStarter(GloftSAN2 _midlet)
	{
		midlet = _midlet;
	}

	public void run()
	{
		midlet.startGame();
	}
}
