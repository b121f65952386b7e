package com.valdeza.Rpn00;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The device's part of a run of the real Rpn00 activity under Robolectric: permissions granted as
 * at install, the app's data folder, raw resources that MediaPlayer can open, the GL thread
 * (surface callbacks and one onDrawFrame a frame) and the keys. The game runs as Rpn00 joins it.
 */
public class Host {
	public static final String PKG_DIR = "/data/data/com.valdeza.Rpn00";
	/** The save file that CData writes in the data folder. */
	public static final File SAVE = new File(PKG_DIR, "Rpn00.ram");
	private static final int FRAME_MS = 16;

	public final ActivityController<Rpn00> controller;
	public final GLSurfaceView.Renderer renderer;
	private int lastMode = -1;

	private Host(boolean internet) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (internet) shadowOf(app).grantPermissions("android.permission.INTERNET");
		shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
		new File(PKG_DIR).mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(Rpn00.class).setup();
		renderer = (GLSurfaceView.Renderer)field(Rpn00.class, "m_pRenderer").get(null);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1920, 1080);
	}

	/** Starts the activity with every permission the manifest requests granted. */
	public static Host start() throws Exception {
		return new Host(true);
	}

	/** Starts the activity without the INTERNET grant. */
	public static Host startWithoutInternet() throws Exception {
		return new Host(false);
	}

	public static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs frames for the given time: one onDrawFrame, then the main looper's due work. */
	public void frames(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			long t = System.currentTimeMillis();
			if (Rpn00.m_pView != null) renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			if (Rpn00Thread.m_nMode != lastMode) {
				lastMode = Rpn00Thread.m_nMode;
				System.out.println("[host] mode " + lastMode);
			}
			long left = FRAME_MS - (System.currentTimeMillis() - t);
			if (left > 0) Thread.sleep(left);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs frames until the game is in the mode; false if the time runs out first. */
	public boolean waitMode(int mode, long timeoutMs) throws Exception {
		return waitFor(() -> Rpn00Thread.m_nMode == mode, timeoutMs);
	}

	/** Runs frames until the condition holds; false if the time runs out first. */
	private boolean waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) return false;
			frames(FRAME_MS);
		}
		return true;
	}

	public static int keyCode(String name) {
		switch (name) {
		case "UP": return KeyEvent.KEYCODE_DPAD_UP;
		case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
		case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
		case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "A": return KeyEvent.KEYCODE_DPAD_CENTER;
		case "B": return KeyEvent.KEYCODE_BUTTON_B;
		case "C": return KeyEvent.KEYCODE_BUTTON_C;
		case "BACK": return KeyEvent.KEYCODE_BACK;
		default: throw new IllegalArgumentException("unknown key " + name);
		}
	}

	/** Holds a key through the view for the given time, then releases it and lets a frame pass. */
	public void hold(String key, long ms) throws Exception {
		int code = keyCode(key);
		Rpn00.m_pView.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(ms);
		Rpn00.m_pView.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(100);
	}

	public void tap(String key) throws Exception {
		hold(key, 50);
	}

	/**
	 * Plays a script of space-separated steps: a key name taps it, NAME:ms holds it, wMS waits and
	 * mN waits for mode N (up to 30 s) and P prints where the game stands.
	 */
	public void play(String script) throws Exception {
		for (String step : script.trim().split("\\s+")) {
			if (step.isEmpty()) continue;
			if (step.equals("P")) report();
			else if (step.matches("w\\d+")) frames(Long.parseLong(step.substring(1)));
			else if (step.matches("m\\d+")) {
				if (!waitMode(Integer.parseInt(step.substring(1)), 30000))
					throw new IllegalStateException("mode " + step.substring(1) + " not reached");
			}
			else if (step.contains(":")) hold(step.split(":")[0], Long.parseLong(step.split(":")[1]));
			else tap(step);
		}
	}

	/** The map's phase (1 stands, 10 message, 11 waits for a key, 14 yes/no). */
	public static int mapPhase() throws Exception {
		return field(CMap.class, "m_nPhase").getInt(null);
	}

	public boolean waitMapPhase(int phase, long timeoutMs) throws Exception {
		return waitFor(() -> Rpn00Thread.m_nMode == 3 && mapPhase() == phase, timeoutMs);
	}

	/** Title, New game, and the town's welcome message read: the leader stands on map 0. */
	public void newGame() throws Exception {
		play("m1 w800 A m3");
		if (!waitMapPhase(11, 10000)) throw new IllegalStateException("no welcome message");
		tap("A");
		if (!waitMapPhase(1, 10000)) throw new IllegalStateException("welcome does not end");
	}

	/**
	 * Holds an arrow until the leader has gone the given number of tiles along it, has stopped
	 * moving, or the map is left.
	 */
	public void walk(String key, float tiles) throws Exception {
		int code = keyCode(key);
		float[] start = leaderPos(), last = start;
		int still = 0;
		Rpn00.m_pView.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		while (still < 15 && Rpn00Thread.m_nMode == 3 && mapPhase() == 1) {
			frames(FRAME_MS);
			float[] p = leaderPos();
			if (Math.abs(p[0] - start[0]) + Math.abs(p[1] - start[1]) >= tiles - 0.03f) break;
			still = (p[0] == last[0] && p[1] == last[1]) ? still + 1 : 0;
			last = p;
		}
		Rpn00.m_pView.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(100);
	}

	public static float[] leaderPos() throws Exception {
		float[][] obj = (float[][])field(CMap.class, "m_fObj").get(null);
		return new float[] {obj[0][0], obj[0][2]};
	}

	/** The leader's tile on the map, read from the map's player object. */
	public static int[] leaderTile() throws Exception {
		float[] p = leaderPos();
		return new int[] {(int)p[0], (int)p[1]};
	}

	/** The battle's phase (6 command choice, 26 defeat, 28 win, 31 level-up, 24 escaped). */
	public static int battlePhase() throws Exception {
		return field(CBattle.class, "m_nPhase").getInt(null);
	}

	public boolean waitBattlePhase(int phase, long timeoutMs) throws Exception {
		return waitFor(() -> Rpn00Thread.m_nMode == 5 && battlePhase() == phase, timeoutMs);
	}

	/** Switches auto battle on at the first command, then confirms every result screen. */
	public void autoBattle() throws Exception {
		if (!waitBattlePhase(6, 10000)) throw new IllegalStateException("no command choice");
		tap("C");
		long end = System.currentTimeMillis() + 60000;
		while (Rpn00Thread.m_nMode == 5 && System.currentTimeMillis() < end) {
			int p = battlePhase();
			if (p == 24 || p == 26 || p == 28 || p == 31) tap("A");
			else frames(FRAME_MS);
		}
	}

	public void report() throws Exception {
		int[] tile = leaderTile();
		StringBuilder sb = new StringBuilder("[host] mode " + Rpn00Thread.m_nMode + ", map " + CData.m_nMap
			+ ", leader at (" + tile[0] + "," + tile[1] + "), gold " + CData.m_nGold);
		for (int i = 0; i < 3; i++) {
			int n = CData.m_nParty[i];
			if (n != 255) sb.append(", ").append(CData.m_szName[n]).append(" Lv ").append(CData.m_nLv[n]).append(" Exp ").append(CData.m_nExp[n])
				.append(" HP ").append(CData.m_nHp[n]).append('/').append(CData.m_nMHp[n]);
		}
		sb.append(", save file ").append(SAVE.exists() ? SAVE.length() + " bytes" : "none").append(", items");
		for (int i = 1; i < 128; i++)
			if (CData.m_nItem[i] > 0) sb.append(' ').append(CItem.m_szName[i]).append(" x").append(CData.m_nItem[i]);
		System.out.println(sb);
	}

	/**
	 * Finishes the activity's lifecycle and ends the game thread, as the process kill in onDestroy
	 * would on a device.
	 */
	public void destroy() throws Exception {
		Thread game = (Thread)field(Rpn00.class, "m_pThread").get(null);
		if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
		stopThread(game);
	}

	@SuppressWarnings("deprecation")
	public static void stopThread(Thread game) throws Exception {
		game.stop();
		game.join(5000);
	}
}
