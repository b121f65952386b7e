/*
 * Plays background music with one MediaPlayer per track slot and sound effects through one shared
 * SoundPool, all kept in static arrays that every instance shares. init must run first, because it
 * stores the Context and creates the pool that the load methods use. onStart then loads every
 * slot, and onStop stops and releases the players. m_nBgm holds the current track: playBgm
 * switches it, and setBgmVol, onPause and onResume act on it. Volumes are kept per slot from 0 to
 * 100 and divided by 100 for the players.
 */
package com.valdeza.Rpn00;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public class CSound {
	public static Context m_pContext;			//Contextポインター

	public static final int BGM_MAX = 11;
	public static int m_nBgmMax;
	/**
	 * Slots stay null until loadBgm succeeds, and playBgm returns early on a null slot.
	 */
	static private MediaPlayer[] m_pBgm = new MediaPlayer[BGM_MAX];
	static private int m_nBgm;
	static private int[] m_nBgmVol = new int[BGM_MAX];

	public static final int SE_MAX = 28;
	public static int m_nSeMax;
	static private SoundPool m_pSe;
	static private int[] m_nSeId = new int[SE_MAX];
	static private int[] m_nSeVol = new int[SE_MAX];

	public void init(Context pContext) {
		m_pContext = pContext;
		m_pSe = new SoundPool(SE_MAX, AudioManager.STREAM_MUSIC, 0);
		
		m_nBgm = 0;
		for (int i = 0; i < BGM_MAX; i++) m_nBgmVol[i] = 100;
		for (int i = 0; i < SE_MAX; i++) m_nSeVol[i] = 100;
	}

	public void loadBgm(int id) {
		if (id < 0 || id >= BGM_MAX) return;
		try {
			// The id is added to the first track's resource id, so the music raw resources must
			// have consecutive ids in slot order.
			m_pBgm[id] = MediaPlayer.create(m_pContext, R.raw.bgm_fight00 + id);
		}
		catch (Exception e) {
			Log.e("[ERR]", "CSound.loadBgm[" + id + "]:" + e);
		}		
	}

	public void playBgm(int id, boolean loop) {
		if (m_pBgm[id] == null) return;
		// Asking again for the track that is already playing leaves it running instead of
		// restarting it.
		if (m_nBgm == id) {
			if (m_pBgm[id].isPlaying()) return;
		}
		// The previous track is stopped before m_nBgm moves, so only one slot is heard at a time.
		stopBgm(m_nBgm);
		m_nBgm = id;

		m_pBgm[id].setLooping(loop);
		try {
			m_pBgm[id].setVolume((float)m_nBgmVol[id] / 100.f, (float)m_nBgmVol[id] / 100.f);
			m_pBgm[id].seekTo(0);			
			m_pBgm[id].start();
		}
		catch (Exception e) {
			Log.e("[ERR]", "CSound.playBgm:" + e);
		}		
	}

	/** BGMを一時停止させる 
	 */
	public void pauseBgm(int id) {
		try {
			if (m_pBgm[id].isPlaying()) {
				m_pBgm[id].pause();
			}
			if (m_pBgm[id].isPlaying()) {
				m_pBgm[id].stop();
				m_pBgm[id].release();
				m_pBgm[id] = null;
				m_pBgm[id] = new MediaPlayer();
				loadBgm(id);
			}
		}
		catch (Exception e) {
			Log.e("[ERR]", "CSound.pauseBgm:" + e);
		}		
	}

	/** BGM再生を止める
	 */
	public void stopBgm(int id) {
		try {
			// Muting and rewinding first leaves the track silent and at its start for the next
			// playBgm.
			m_pBgm[id].setVolume(0.f, 0.f);
			m_pBgm[id].seekTo(0);
			if (m_pBgm[id].isPlaying()) {
				m_pBgm[id].pause();
			}
			if (m_pBgm[id].isPlaying()) {
				m_pBgm[id].stop();
				m_pBgm[id].release();
				m_pBgm[id] = null;
				m_pBgm[id] = new MediaPlayer();
				loadBgm(id);
			}
		}
		catch (Exception e) {
			Log.e("[ERR]", "CSound.stop:" + e);
		}		
	}

	static public int getBgm() {
		return m_nBgm;
	}
	
	public void loadSe(int id) {
		if (id < 0 || id >= SE_MAX) return;
		try {
			m_nSeId[id] = m_pSe.load(m_pContext, R.raw.se_bomb0 + id, 1);
		}
		catch (Exception e) {
			Log.e("[ERR]", "CSound.loadSe[" + id + "]:" + e);
		}
	}

	public void playSe(int id) {
		if (id < 0) return;
		// Priority 1 and loop 0 play the effect once at normal rate 1.0, with the slot's volume on
		// both channels.
		m_pSe.play(m_nSeId[id], (float)m_nSeVol[id] / 100.f, (float)m_nSeVol[id] / 100.f, 1, 0, 1.0f);
	}

	static public void setBgmVol(int vol) {
		// One volume is applied to every slot, but only the current player hears it at once; the
		// others take it when playBgm starts them.
		for (int i = 0; i < BGM_MAX; i++) m_nBgmVol[i] = vol;

		try {
			if (m_pBgm[m_nBgm] != null) {
				m_pBgm[m_nBgm].setVolume((float)m_nBgmVol[m_nBgm] / 100.f, (float)m_nBgmVol[m_nBgm] / 100.f);
			}
		}
		catch (Exception e) {
			Log.e("[ERR]", "CSound.setBgmVol:" + e);
		}		
	}

	static public void setSeVol(int vol) {
		for (int i = 0; i < SE_MAX; i++) m_nSeVol[i] = vol;
	}
	
	public void onStart() {
		for (int i = 0; i < BGM_MAX; i++) {
			try {
				loadBgm(i);
			}
			catch (Exception e) {}
		}		
		for (int i = 0; i < SE_MAX; i++ ) {
			try {
				loadSe(i);
			}
			catch (Exception e) {}
		}
	}

	public void onStop() {
		for (int i = 0; i < BGM_MAX; i++) {
			try {
				if (m_pBgm[i] != null) {
					if (m_pBgm[i].isPlaying()) m_pBgm[i].stop();
					m_pBgm[i].release();
					m_pBgm[i] = null;
				}
			}
			catch (Exception e) {}
		}
	}

	public void onPause() {
		if (m_nBgm >= 0) {
			if (m_pBgm[m_nBgm] != null) {
				m_pBgm[m_nBgm].setVolume(0.f, 0.f);
				m_pBgm[m_nBgm].seekTo(0);
				if (m_pBgm[m_nBgm].isPlaying()) {
					m_pBgm[m_nBgm].pause();
				}
				if (m_pBgm[m_nBgm].isPlaying()) {
					m_pBgm[m_nBgm].stop();
					m_pBgm[m_nBgm].release();
					m_pBgm[m_nBgm] = null;
					m_pBgm[m_nBgm] = new MediaPlayer();
					loadBgm(m_nBgm);
				}
			}
		}
	}

	public void onResume() {
		if (m_nBgm >= 0) {
			if (m_pBgm[m_nBgm] != null) {
				m_pBgm[m_nBgm].setVolume((float)m_nBgmVol[m_nBgm] / 100.f, (float)m_nBgmVol[m_nBgm] / 100.f);
				m_pBgm[m_nBgm].start();
				// Looping is forced on here, whatever loop flag playBgm last received.
				m_pBgm[m_nBgm].setLooping(true);
			}
		}
	}
}
