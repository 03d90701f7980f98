/*
 * Holds the single test that Launcher runs: it opens the game, makes sure a server listens on the
 * account port, and then plays the steps from the launch.steps property. Each step has the form
 * prefix:argument, and a prefix matching no branch is skipped. Native graphics mode lets shots
 * hold real pixels.
 */
package work.mainzy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The host's part for Launcher: the activity, the steps and the screenshots. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LaunchRun {

	@Test
	public void run() throws Exception {
		GameHost host = new GameHost();
		// The game server stand-in, unless one is already listening on the account port.
		String addr = Engine.getInstance().getHttpStr("", false);
		// A successful connection means a server is listening; the probe socket is closed at once
		// by try-with-resources.
		try (Socket probe = new Socket("127.0.0.1", Integer.parseInt(addr.substring(addr.indexOf(':') + 1)))) {
		} catch (IOException e) {
			GameHost.startServer();
		}
		// An empty property gives one empty step, which matches no prefix.
		for (String step : System.getProperty("launch.steps", "").split("\n")) {
			// Only the first colon splits, so "type:a:b" types "a:b" and "tap:10,20" gives
			// "10,20".
			String arg = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("wait:")) {
				GameHost.idle(Long.parseLong(arg));
			} else if (step.startsWith("key:")) {
				host.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
			} else if (step.startsWith("tap:")) {
				String[] xy = arg.split(",");
				host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			} else if (step.startsWith("type:")) {
				host.type(arg);
			} else if (step.startsWith("enter:")) {
				String[] who = arg.split(",");
				host.enterGame(who[0], who[1]);
			} else if (step.startsWith("shot:")) {
				shot(arg);
			}
		}
	}

	private static void shot(String name) throws Exception {
		// The bitmap takes the real canvas size, m_true_cw_5800 × m_true_ch_5800, for the draw.
		Bitmap bmp = Bitmap.createBitmap(MyGameCanvas.m_true_cw_5800, MyGameCanvas.m_true_ch_5800, Bitmap.Config.ARGB_8888);
		MyMidlet.m_Gamecan.draw(new Canvas(bmp));
		File dir = new File("target/shots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/shots/" + name + ".png");
	}
}
