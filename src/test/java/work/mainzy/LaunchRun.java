package work.mainzy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.GameServer;
import work.highwnd.InputForm;

/** The host's part for Launcher: the activity, input and screenshots. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LaunchRun {
	@Test
	public void run() throws Exception {
		// The game server stand-in, unless one is already listening on the account port.
		try (Socket probe = new Socket("127.0.0.1", 12012)) {
		} catch (IOException e) {
			GameServer.start(12012, 12013);
		}
		MyMidlet midlet = Robolectric.buildActivity(MyMidlet.class).setup().get();
		View canvas = MyMidlet.m_Gamecan;
		for (String step : System.getProperty("launch.steps", "").split("\n")) {
			String arg = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("wait:")) {
				idle(Long.parseLong(arg));
			} else if (step.startsWith("key:")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
				midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				idle(150);
				midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				idle(250);
			} else if (step.startsWith("tap:")) {
				String[] xy = arg.split(",");
				touch(canvas, MotionEvent.ACTION_DOWN, xy);
				idle(150);
				touch(canvas, MotionEvent.ACTION_UP, xy);
				idle(250);
			} else if (step.startsWith("type:")) {
				Intent intent = shadowOf(midlet).getNextStartedActivity();
				while (intent != null && !InputForm.class.getName().equals(intent.getComponent().getClassName())) {
					intent = shadowOf(midlet).getNextStartedActivity();
				}
				if (intent == null) {
					throw new IllegalStateException("no InputForm is open for " + step);
				}
				InputForm form = Robolectric.buildActivity(InputForm.class, intent).setup().get();
				((EditText) form.findViewById(R.id.EditText01)).setText(arg);
				form.findViewById(R.id.button2).performClick();
				idle(300);
			} else if (step.startsWith("shot:")) {
				shot(canvas, arg);
			}
		}
	}

	private static void touch(View canvas, int action, String[] xy) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Lets the game thread run for ms, with the main looper idled meanwhile. */
	private static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static void shot(View canvas, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(MyGameCanvas.m_true_cw_5800, MyGameCanvas.m_true_ch_5800, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(bmp));
		File dir = new File("target/shots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/shots/" + name + ".png");
	}
}
