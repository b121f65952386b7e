package com.valdeza.Rpn00;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game under Robolectric and plays the key script given as -Dkeys (see the
 * README), then prints where the game stands.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
	@Test
	public void start() throws Exception {
		Host host = Host.start();
		try {
			host.play(System.getProperty("keys", "m1 w1000"));
			host.report();
		} finally {
			host.destroy();
		}
	}
}
