/*
 * MIDlet lifecycle glue: startApp launches an AppStarter thread, pause and destroy forward to
 * Engine (exit only once a Game exists), and startGame builds the shared Game on its first call.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftSAN2 extends MIDlet
{
	public static GloftSAN2 instance;
	public static Game game;
	
	public GloftSAN2()
	{
		instance = this;
	}

	public final void startApp()
	{
		// startup runs on its own thread
		new Thread(new AppStarter(this)).start();
	}

	public final void pauseApp()
	{
		Engine.pauseGame();
	}

	public final void destroyApp(boolean flag)
	{
		if(game != null)
			Engine.exitGame();
	}

	public void startGame() 
	{
		// The first call builds the Game, initializes it and sets up DisplayAdapter at 320x240;
		// every call then resumes it.
		if ( game == null )
		{
			game =new Game( this , Display.getDisplay(this) );
			game.init();
			DisplayAdapter.setup(instance,game, 320, 240);
		}
		game.resumeGame();
	}

	public void pauseGame() 
	{
		pauseApp();
	}

	public void destroyGame(boolean flag)
	{
		destroyApp(flag);
	}
}
