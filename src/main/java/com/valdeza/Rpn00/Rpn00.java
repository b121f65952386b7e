/*
 * The activity that builds the game screen and routes platform events into shared static state.
 * onCreate sets up a fullscreen window, creates one Rpn00Thread, and hands it to both the renderer
 * and the GL view. It also registers a battery receiver that writes CUi fields, layers an ad
 * banner over the GL view, reads an app key from manifest meta-data, and starts the thread last.
 * Lifecycle callbacks pass through to the view's sound object, switch the thread on or off, and
 * pause or resume the banner. A focus-lock flag keeps sound from resuming while the window has no
 * focus, and onDestroy ends the process.
 */
package com.valdeza.Rpn00;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// ############################################################
// Rpn00
// ############################################################
public class Rpn00 extends Activity {

	/**
	 * Runs on each battery broadcast and stores the level and the scale, so the charge fraction is
	 * m_nBtyNow/m_nBtyMax. Both values fall back to 0 if an extra is missing.
	 */
	private BroadcastReceiver 		m_pBR = new BroadcastReceiver(){
		@Override
		public void onReceive( Context context, Intent intent ){
			if( intent.getAction().equals( Intent.ACTION_BATTERY_CHANGED ) ) {
				CUi.m_nBtyNow = intent.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );
				CUi.m_nBtyMax = intent.getIntExtra( BatteryManager.EXTRA_SCALE, 0 );
			}
	    }
	};

	/**
	 * Static so that other classes can reach the activity; the GL view forwards every key press
	 * through it.
	 */
	public static Rpn00				m_pActivity;
	public static AdView			m_pAdView;
	private static Rpn00Thread		m_pThread;
	public static Rpn00GLSurfaceView	m_pView;
	private static Rpn00Renderer	m_pRenderer;
	public static Window 			m_pWindow;
	private static FrameLayout		m_pLayout;
	public static Runtime 			m_pRuntime;
	private static IntentFilter 	m_pIF;
	/**
	 * True while the window lacks focus; onResume checks it before resuming sound.
	 */
	private static boolean		 	m_bConigLock;
	private static View				m_pDecor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		
		// requestWindowFeature has to come before setContentView, which runs further down.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().setFormat( PixelFormat.TRANSPARENT );

		CData.m_sPkgName = getPackageName();

		// The immersive flags in setDecor are applied only on KITKAT or later.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			setDecor();
		}

		m_pActivity = this;
		m_pThread = new Rpn00Thread();
		// The renderer and the view share this one thread object. The GL client version must be
		// set before setRenderer.
		m_pRenderer = new Rpn00Renderer( m_pThread );
		m_pView = new Rpn00GLSurfaceView( this, m_pThread );
		m_pView.setEGLContextClientVersion( 2 );
		m_pView.setRenderer( m_pRenderer );
		
		//------------------------------------------------
		// battery state
		//------------------------------------------------
		m_pIF = new IntentFilter();
		m_pIF.addAction( Intent.ACTION_BATTERY_CHANGED );
		registerReceiver( m_pBR, m_pIF );
		
	    m_bConigLock = false;
	
		m_pRuntime = Runtime.getRuntime();

		//------------------------------------------------------
		// layout
		//------------------------------------------------------
		m_pWindow = getWindow();
		m_pLayout = new FrameLayout(this);
		// The GL view is added first and the banner later, so the banner sits on top of it.
		m_pLayout.addView(m_pView);
		setContentView(m_pLayout);
		
	    //------------------------------------------------------
	    // ad banner
	    //------------------------------------------------------
	    m_pAdView = new AdView(this);
	    m_pAdView.setAdUnitId( "ca-app-pub-0000000000000000/0000000000" );
	    m_pAdView.setAdSize( AdSize.BANNER );
	    AdRequest adReq = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
	    FrameLayout.LayoutParams lprm = new FrameLayout.LayoutParams(
	    	ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
	    m_pLayout.addView(m_pAdView, lprm);
		m_pAdView.loadAd(adReq);
		
		// app key from the manifest meta-data
		try{
            // Any exception, for example when the meta-data bundle is absent, is caught and leaves
            // m_szKey as it was; a missing key becomes "".
            CData.m_szKey = getPackageManager().getApplicationInfo(
            	getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_APPKEY");
			if(CData.m_szKey == null) CData.m_szKey = "";
		}
	    catch(Exception e){ }

		// The thread starts only after the views, the receiver and the key are in place.
		m_pThread.start();

	} // onCreate

	@Override
	protected void onStart(){
		super.onStart();
		m_pView.m_pSound.onStart();
		Log.w( "[STATE]", "Start");
	}// onStart
	@Override
	protected void onStop(){
		super.onStop();
		m_pView.m_pSound.onStop();
		// The thread is marked inactive on stop and active again in onResume.
		Rpn00Thread.active( false );
		Log.w( "[STATE]", "Stop");
	}// onStop
	@Override
	protected void onPause(){
		super.onPause();
		m_pView.m_pSound.onPause();
		m_pAdView.pause();
		Log.w( "[STATE]", "Pause");
	}// onPause
	@Override
	protected void onResume(){
		super.onResume();
		// Sound resumes only when the window is not focus-locked.
		if( !m_bConigLock ){
			m_pView.m_pSound.onResume();
		}
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			setDecor();
		}
		Rpn00Thread.active( true );
		m_pAdView.resume();
		Log.w( "[STATE]", "Resume");
	}// onResume
	@Override
	protected void onDestroy() {
		if( m_pAdView != null ){
			// The banner is released before super.onDestroy; sound is stopped and the receiver
			// unregistered after it.
			m_pAdView.destroy();
		}
		super.onDestroy();
		m_pView.m_pSound.onStop();

		m_pView = null;

		Thread.interrupted();

		unregisterReceiver( m_pBR );
		m_pBR = null; m_pIF = null;

		Log.w( "[STATE]", "Destroy");
		// Killing the process also discards every static field here and in the helper classes, so
		// a later launch starts from fresh state.
		android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
    	super.onWindowFocusChanged( hasFocus );
    	
        if( hasFocus ) {
        	m_bConigLock = false;
        	// Calls onResume directly, so its steps also run whenever focus returns, not only on a
        	// lifecycle resume.
        	onResume();
        } else {
            m_bConigLock = true;
        }
		Log.w( "[STATE]", "onWindowFocusChanged:" + hasWindowFocus());
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ){
    	// Back opens a confirmation dialog: the positive button finishes the activity, and the
    	// negative one re-applies the immersive flags. Other keys get the default handling.
    	if( keyCode == KeyEvent.KEYCODE_BACK ) {
    		AlertDialog.Builder dlg = new AlertDialog.Builder( this );
    		dlg.setMessage( CConst.MSG[1] );
    		dlg.setPositiveButton( CConst.MSG[2], new DialogInterface.OnClickListener() {
    			public void onClick( DialogInterface dialog, int whichButton ){
    				finish();
    			}
    		});
    		dlg.setNegativeButton( CConst.MSG[3], new DialogInterface.OnClickListener() {
    			public void onClick( DialogInterface dialog, int whichButton ){
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
						setDecor();
					}
    			}
    		});
    		dlg.create();
    		dlg.show();
    		return false;
    	} else {
	        return super.onKeyDown( keyCode, event );
    	}
    }

    //***************************************
    // Window Size
    //***************************************
    public static int getSX( Window w ){
		Rect	rc = new Rect();
		// The visible display frame excludes the areas covered by system bars, and its width or
		// height is returned after logging.
		w.getDecorView().getWindowVisibleDisplayFrame( rc );
		System.out.println("X top:"+ rc.top +" bottom:"+ rc.bottom +" left:"+ rc.left +" right:"+ rc.right );
    	return( rc.right - rc.left );
    }
	
    public static int getSY( Window w ){
		Rect	rc = new Rect();
		w.getDecorView().getWindowVisibleDisplayFrame( rc );
		System.out.println("Y top:"+ rc.top +" bottom:"+ rc.bottom +" left:"+ rc.left +" right:"+ rc.right );
		return( rc.bottom - rc.top );
	}
 	//***************************************
	// Heap
	//***************************************		
	public static void viewHeap(){
	 	long	tt, fr, us, mx;

		tt = m_pRuntime.totalMemory() / 1024;
		Log.v("Runtime", "totalMemory[KB] = " + tt );
		fr = m_pRuntime.freeMemory() / 1024;
		Log.v("Runtime", "freeMemory[KB] = " + fr );
		// Used memory is total minus free, and every figure is logged in kilobytes.
		us = (m_pRuntime.totalMemory() - m_pRuntime.freeMemory()) / 1024;
		Log.v("Runtime", "usedMemory[KB] = " + us );
		mx = m_pRuntime.maxMemory() / 1024;
		Log.v("Runtime", "maxMemory[KB] = " + mx );
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setDecor() {
		// The decor view is looked up once and cached for later calls.
		if (m_pDecor == null) {
			m_pDecor = getWindow().getDecorView();
		}
		// Hides the navigation and status bars; with the sticky flag, bars swiped into view hide
		// again on their own.
		m_pDecor.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

}
