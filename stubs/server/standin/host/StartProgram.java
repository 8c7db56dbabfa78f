/*
 * The start command (see README): the app under Robolectric, its host here. It creates the real
 * Application from the manifest, launches the launcher activity, lets the main looper run against the
 * stand-in servers for -Dstart.seconds (default 20), then prints the screen reached (its activity and
 * visible texts) and writes a PNG of its window to -Dstart.png (default target/start.png).
 */
package standin.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp") // a common phone screen (Robolectric's default is 320x470)
public class StartProgram {

	@Test
	public void start() throws Exception {
		Host.startServers();
		Host host = new Host();
		host.launchLauncher(0);
		host.run(Integer.getInteger("start.seconds", 20) * 1000L);
		Activity top = host.top();
		System.out.println("== screen: " + top.getClass().getName());
		for (String text : host.texts()) {
			System.out.println("   " + text);
		}
		String png = System.getProperty("start.png", "target/start.png");
		host.screenshot(png);
		System.out.println("== window drawn to " + png);
	}
}
