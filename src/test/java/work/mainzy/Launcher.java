/*
 * Turns the command-line arguments into LaunchRun's steps, runs that test through JUnit, prints
 * any failure traces, and exits with 0 on success or 1 on failure.
 */
package work.mainzy;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the game in Robolectric (the host) and plays the steps given on the command line:
 * wait:MS, key:NAME (an Android KeyEvent name without KEYCODE_, e.g. DPAD_DOWN, BACK, ENTER),
 * tap:X,Y (logical coordinates), type:TEXT (typed into the open InputForm, then OK),
 * enter:ACCOUNT,ROLE (the whole way in as a new player: login, a new role, the map),
 * shot:NAME (the canvas saved as target/shots/NAME.png). The game server stand-in is started
 * on 127.0.0.1 unless one is running.
 */
public class Launcher {
	public static void main(String[] args) {
		// Both properties are set before runClasses so the run sees them.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// LaunchRun runs in Robolectric's class loader, so the steps travel as a property.
		System.setProperty("launch.steps", String.join("\n", args));
		Result r = JUnitCore.runClasses(LaunchRun.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
