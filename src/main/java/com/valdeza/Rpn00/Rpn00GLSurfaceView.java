/*
 * The GL view that creates the game's shared helpers and turns input into a button bitmask in
 * m_nPad[0]. The constructor records permission checks in CData flags and builds and initialises
 * CSound, CUtil (with the asset manager), CUi, CMath and CFade. Key presses set bits and releases
 * clear them. A touch is mapped into game coordinates and passed to CUi.checkKey, whose result
 * replaces the whole pad word. Texture work is queued onto the GL thread.
 */
package com.valdeza.Rpn00;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

// ###########################################################
// Rpn00GLSurfaceView
// ###########################################################
public class Rpn00GLSurfaceView extends GLSurfaceView {

	public static CSound		m_pSound;
	private static CUtil		m_pUtil;
	private static CUi			m_pUi;
	private static CMath		m_pMath;
	private static CFade		m_pFade;
	private static Rpn00Thread	m_pThread;
	
	/**
	 * Index 0 holds the bits of the buttons currently held; after construction, only index 0 is
	 * written here.
	 */
	public static int[]			m_nPad = new int[3];
	
	public Rpn00GLSurfaceView(Context context, Rpn00Thread thread) {
		super(context);
		
		// The view has to be focusable and focused to receive key events.
		setFocusable(true);
		requestFocus();

		// CHECK INT/NET
        if( context.checkCallingOrSelfPermission( "android.permission.INTERNET" ) != PackageManager.PERMISSION_GRANTED ){
        	CData.m_bInt = true;
        }
        if( context.checkCallingOrSelfPermission( "android.permission.ACCESS_NETWORK_STATE" ) != PackageManager.PERMISSION_GRANTED ){
        	CData.m_bNet = true;
        }

		m_pSound = new CSound();
		m_pSound.init( context );

		m_pUtil = new CUtil();
		// CUtil's static paint and asset manager are set here, before any drawing code can use
		// them.
		m_pUtil.init( getResources().getAssets(), context );
		
		m_pUi = new CUi();
		m_pUi.init();
		
		m_pMath = new CMath();
		m_pMath.init();

		m_pFade = new CFade();

		m_pThread = thread;

		m_nPad[0] = 0;
		m_nPad[1] = 0;
		m_nPad[2] = 0;

		if( context.checkCallingOrSelfPermission( Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED ){
			CData.m_bState = true;
		}

		CData.m_bFraud = false;
	}

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
 		// Each key code sets at most one bit per group: left/right, up/down, and the three
 		// buttons. Bits from different held keys combine through OR.
 		if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {				// left
			m_nPad[0] |= CConst.PAD_LF;
		} else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {		// right
			m_nPad[0] |= CConst.PAD_RI;
		}
		if( keyCode == KeyEvent.KEYCODE_DPAD_UP ) {		// up
			m_nPad[0] |= CConst.PAD_UP;
		} else if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN ) {		// down
			m_nPad[0] |= CConst.PAD_DN;
		}
		// Centre, Z or A map to B0; soft-left, X or B map to B1; soft-right, C or button C map to
		// B2.
		if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_BUTTON_A ) {
			m_nPad[0] |= CConst.PAD_B0;
		} else if( keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_X || keyCode == KeyEvent.KEYCODE_BUTTON_B ) {
			m_nPad[0] |= CConst.PAD_B1;
		} else if( keyCode == KeyEvent.KEYCODE_SOFT_RIGHT || keyCode == KeyEvent.KEYCODE_C || keyCode == KeyEvent.KEYCODE_BUTTON_C ) {
			m_nPad[0] |= CConst.PAD_B2;
		}
    	// Every key press is also passed to the activity, which shows the exit dialog for Back.
    	// Returning true means the view consumes all keys.
    	Rpn00.m_pActivity.onKeyDown( keyCode, event );
        return( true );
    }
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
 		if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {				// left
			// Releasing a key clears only its own bit, so other held keys stay set.
			m_nPad[0] &= ~CConst.PAD_LF;
		} else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {		// right
			m_nPad[0] &= ~CConst.PAD_RI;
		}
		if( keyCode == KeyEvent.KEYCODE_DPAD_UP ) {		// up
			m_nPad[0] &= ~CConst.PAD_UP;
		} else if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN ) {		// down
			m_nPad[0] &= ~CConst.PAD_DN;
		}
		if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_BUTTON_A ) {
			m_nPad[0] &= ~CConst.PAD_B0;
		} else if( keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_X || keyCode == KeyEvent.KEYCODE_BUTTON_B ) {
			m_nPad[0] &= ~CConst.PAD_B1;
		} else if( keyCode == KeyEvent.KEYCODE_SOFT_RIGHT || keyCode == KeyEvent.KEYCODE_C || keyCode == KeyEvent.KEYCODE_BUTTON_C ) {
			m_nPad[0] &= ~CConst.PAD_B2;
		}
        return( true );
    }
	//========================================
	// touch
	//========================================
    @Override
	public boolean onTouchEvent( MotionEvent event ){
		int[]	cord = new int[3];
		int		x, y;

		x = (int)event.getX();
		y = (int)event.getY();

		// screen to game coordinates
		if( CData.m_fScale != 0.0f ){
			// Subtracts the renderer's offset and divides by the scale; with OFFX 40 and scale
			// 2.0, a touch at x 240 becomes (240-40)/2 = 100. This step is skipped while m_fScale
			// is still 0.
			x = (int)((x-Rpn00Renderer.OFFX)/CData.m_fScale);
			y = (int)((y-Rpn00Renderer.OFFY)/CData.m_fScale);
		}
		cord[0] = x; cord[1] = y;
		// The third element carries the MotionEvent action code, such as down, move or up.
		cord[2] = event.getAction();
		// Overwrites the whole pad word, so key bits held when the touch happens are replaced.
		m_nPad[0] = CUi.checkKey( cord );
	    return true;
    }

    //*************************************************************
    // load texture on the GL thread
    //*************************************************************
	public synchronized void loadTex( final Bitmap bmp, final int no ) {
		// queueEvent runs the task on the GL rendering thread, where the GL context is current,
		// instead of on the calling thread.
		queueEvent( new Runnable(){
			public void run() {
				CGLU.loadTexture( bmp, no, 1 );
			}
		} );
	}

    public void makeMsgTex( final Bitmap bmp ) {
		// The message texture is built on the GL thread in the same way.
		queueEvent( new Runnable(){
			public void run() {
				CGLU.makeMsgTexture( bmp );
			}
		} );
	}
}
