package co.nordelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches Main in Robolectric, its host, lets the app's timers deliver
 * the server's answers and prints the screen (PrincipalFlipper child) it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void iniciar() throws InterruptedException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The wait comes from the system property espera in milliseconds, 6000 by default; a slow
		// server needs a larger value.
		long fin = System.currentTimeMillis() + Long.getLong("espera", 6000);
		while (System.currentTimeMillis() < fin) {
			// Idling runs what the app's timer threads have posted so far, and the sleep gives
			// those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("Main muestra la pantalla " + main.vf.getDisplayedChild());
	}
}
