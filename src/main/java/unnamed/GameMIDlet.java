package unnamed;

import com.a.a.ui.Display;

import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

	static GameMIDlet instance;
	
	static Game game;
	
	static Display display;
	
	private int requestResult;
	
	private String url;

	
	public GameMIDlet()
	{
		instance = this;

		display = Display.initialize(this);
	}
	
	public static boolean launch(String url) {
		return launch(url, false);
	}
	
	public static boolean launch(String url, boolean test) {
		boolean success = true;
		
		try {
			// If the constructor has not run, instance is null; the exception path then returns
			// test.
			GameMIDlet self = instance;
			self.url = url;
			self.requestResult = -1;
			new Thread(self).start();
			// Polls every 100 ms until run() leaves the request's result in requestResult in its finally
			// block (1 when the midlet must exit for the request, else 0), which ends the wait.
			while (self.requestResult == -1) {
				Game.sleep(100);
			}
			success = self.requestResult == 1;
		} catch (Exception e) {
			success = test;
		}
		if (success) {
			Game.destroy();
		}
		return success;
	}
	
	@Override
	public final void startApp()
	{
		// The game is created only once; while game is set, later calls do nothing.
		if (game == null) {
			game = Game.create();
	
			display.setCurrent(Game.firstScreen);
			new Thread(game).start();
		}
	}

	@Override
	public final void destroyApp()
	{
		// The screen is cleared before notifyDestroyed() and game is dropped, so the next startApp() builds a new
		// game.
		Display.initialize(this).setCurrent(null);
		notifyDestroyed();
		game = null;
	}
	
	@Override
	public void run() {
		this.requestResult = -1;
		int result = 0;
		try{
			result = instance.platformRequest(this.url) ? 1 : 0;
		}catch(Throwable th){
			th.printStackTrace();
		}finally {
			this.requestResult = result;
		}
		this.requestResult = result;
	}
}
