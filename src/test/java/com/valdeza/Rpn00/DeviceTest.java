/*
 * Runs the real activity through Host and checks how the game meets the device: the back key's
 * exit dialog, touches turned into pad bits, the battery and clock values in the status tray,
 * sound effects and looping background music that follow the activity's lifecycle, the ad banner's
 * place over the game view, and the game loop holding while the activity is stopped. Each test
 * starts its own Host. clearSave deletes the save file first so every run opens on a fresh title,
 * and end destroys the host after each test so the game thread does not outlive it.
 */
package com.valdeza.Rpn00;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Calendar;

/** Exit dialog, touch pad, status tray, sound, ad banner and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * Assigned by every test. end destroys it again even when a test already has, which works
	 * because Host.destroy skips the lifecycle once the activity is destroyed.
	 */
	private Host host;

	@Before
	public void clearSave() {
		Host.SAVE.delete();
	}

	@After
	public void end() throws Exception {
		host.destroy();
	}

	/**
	 * The test treats view pixels as twice its coordinates, so game point (100, 520) reaches the
	 * view as (200, 1040).
	 */
	private void touch(int action, int gameX, int gameY) {
		Rpn00.m_pView.onTouchEvent(MotionEvent.obtain(0, 0, action, gameX * 2, gameY * 2, 0));
	}

	@Test
	public void backAsksAndOnlyYesFinishes() throws Exception {
		host = Host.start();
		// Up to 30 s: mode 1 is the title, which the first frames must reach before the back key
		// means anything here.
		assertTrue(host.waitMode(1, 30000));
		host.tap("BACK");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(CConst.MSG[1], shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Gives the game frames to act on the No click before the check that the activity is still
		// running.
		host.frames(300);
		assertFalse(host.controller.get().isFinishing());
		assertEquals(1, Rpn00Thread.m_nMode);
		host.tap("BACK");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the finish that follows the Yes click has
		// happened before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.controller.get().isFinishing());
		host.destroy();
		// After destroy no broadcast receiver may stay registered on the application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void touchingAVirtualKeySetsItsBitAndAOnTheTitleStartsTheRow() throws Exception {
		host = Host.start();
		// While the renderer is not ready the touch below must leave pad 0 at zero.
		Rpn00Renderer.m_bReady = false;
		touch(MotionEvent.ACTION_DOWN, 890, 470);
		assertEquals(0, Rpn00GLSurfaceView.m_nPad[0]);
		Rpn00Renderer.m_bReady = true;
		touch(MotionEvent.ACTION_DOWN, 100, 520);
		// Bit 8 while held down, cleared again on release.
		assertEquals(8, Rpn00GLSurfaceView.m_nPad[0]);
		touch(MotionEvent.ACTION_UP, 100, 520);
		assertEquals(0, Rpn00GLSurfaceView.m_nPad[0]);
		assertTrue(host.waitMode(1, 30000));
		host.frames(800);
		// Once the title has settled, a touch at (890, 470) sets bit 0x10, and its release on the
		// title's first row leads to mode 3.
		touch(MotionEvent.ACTION_DOWN, 890, 470);
		assertEquals(0x10, Rpn00GLSurfaceView.m_nPad[0]);
		host.frames(100);
		touch(MotionEvent.ACTION_UP, 890, 470);
		assertTrue(host.waitMode(3, 5000));
	}

	@Test
	public void theTrayShowsTheBatteryPercentageAndTheClock() throws Exception {
		// Sent as a sticky broadcast before the activity starts, so the receiver it registers gets
		// it at once: level 50 of scale 200 is 50 * 100 / 200 = 25 percent.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 50);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		host = Host.start();
		host.frames(2000);
		assertEquals(25, CUi.m_nBattery);
		Calendar now = Calendar.getInstance();
		// A tolerance of one minute covers the clock turning over between the tray's read and this
		// one.
		assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), CUi.m_nHour * 60 + CUi.m_nMint, 1);
	}

	/**
	 * Reads CSound's private player array by reflection; a slot is null once its player has been
	 * released.
	 */
	private static MediaPlayer bgm(int n) throws Exception {
		return ((MediaPlayer[])Host.field(CSound.class, "m_pBgm").get(null))[n];
	}

	@Test
	public void soundPlaysEachRequestAndFollowsTheActivity() throws Exception {
		host = Host.start();
		assertTrue(host.waitMode(1, 30000));
		host.frames(800);
		// The shadow pool records every resource played. The test expects the effect ids in order
		// after se_bomb0: DOWN on the title plays +3, and A plays +1.
		ShadowSoundPool pool = shadowOf((android.media.SoundPool)Host.field(CSound.class, "m_pSe").get(null));
		host.tap("DOWN");
		assertTrue(pool.wasResourcePlayed(R.raw.se_bomb0 + 3));
		host.tap("UP");
		host.tap("A");
		assertTrue(pool.wasResourcePlayed(R.raw.se_bomb0 + 1));
		// Phase 11 is the welcome message on the map; by then music 1 must be playing and looping.
		assertTrue(host.waitMapPhase(11, 10000));
		assertEquals(1, CSound.getBgm());
		assertTrue(bgm(1).isPlaying());
		assertTrue(bgm(1).isLooping());
		host.controller.pause();
		assertFalse(bgm(1).isPlaying());
		host.controller.resume();
		assertTrue(bgm(1).isPlaying());
		// Stopping the activity releases every music player, so all BGM_MAX slots read null.
		host.controller.pause().stop();
		for (int i = 0; i < CSound.BGM_MAX; i++) assertNull(bgm(i));
	}

	@Test
	public void theBannerLiesOverTheGameAtTheTop() throws Exception {
		host = Host.start();
		// The game view is the layout's first child and the banner the second, so the banner is
		// drawn over the game.
		FrameLayout layout = (FrameLayout)Rpn00.m_pView.getParent();
		assertSame(Rpn00.m_pView, layout.getChildAt(0));
		assertSame(Rpn00.m_pAdView, layout.getChildAt(1));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)Rpn00.m_pAdView.getLayoutParams();
		assertEquals(Gravity.CENTER_HORIZONTAL, lp.gravity);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height);
	}

	@Test
	public void stopHoldsTheGameLoopAndResumeRunsIt() throws Exception {
		host = Host.start();
		assertTrue(host.waitMode(1, 30000));
		// frames(100) after the stop lets any frame already under way finish before the value is
		// taken.
		host.controller.pause().stop();
		host.frames(100);
		int t = Host.field(CTitle.class, "m_fBgTime").getInt(null);
		host.frames(500);
		// Five hundred milliseconds of frames must not move the title's background time while the
		// activity is stopped.
		assertEquals(t, Host.field(CTitle.class, "m_fBgTime").getInt(null));
		assertEquals(1, Rpn00Thread.m_nMode);
		host.controller.restart().resume();
		host.frames(500);
		assertNotEquals(t, Host.field(CTitle.class, "m_fBgTime").getInt(null));
	}
}
