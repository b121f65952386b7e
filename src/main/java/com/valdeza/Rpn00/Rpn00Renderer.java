/*
 * Renders each frame with OpenGL ES 2.0 into a letterboxed 16:9 viewport inside the surface,
 * drawing all 2D content in a 960x540 virtual coordinate space. onSurfaceCreated sets up the GL
 * helper, the shader and the frustum bounds. onSurfaceChanged fits the viewport and lays out the
 * on-screen pad. onDrawFrame draws the current mode's screen, the fade overlay, the virtual pad
 * and the clock/battery display. Drawing locks the game thread passed to the constructor, the same
 * object that thread locks while updating, so a frame never sees a half-finished update.
 */
package com.valdeza.Rpn00;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Rpn00Renderer
        implements GLSurfaceView.Renderer
{
	// カメラ
	final private static float  CAM_NEAR = 0.01f;
	final private static float  CAM_FAR  = 100.0f;
	/**
	 * Frustum bounds at the near plane, computed once in onSurfaceCreated and reused for every
	 * frame's projection.
	 */
	private static float m_fTop, m_fLeft, m_fRight, m_fBottom;

	// 座標変換用
	private static CGLU m_pGLU;
	private static Rpn00Thread m_pGT;

	// 描画領域ローカル変換用
	public static int SX, SY;
	/**
	 * Viewport size and offset in pixels, set by onSurfaceChanged; SX and SY always keep an exact
	 * 16:9 ratio.
	 */
	public static int OFFX, OFFY;
	/**
	 * Becomes true only at the end of onSurfaceCreated, after the GL helper and shader exist.
	 */
	public static boolean m_bReady;

	// メイン
	public Rpn00Renderer( Rpn00Thread pGT)
	{
		m_pGT = pGT;
		m_bReady = false;
	}

	// 仮想パッド表示位置
	private static final int[][][] s_key_layout =
	{
		{
			{   64, -80, 64, 64 }, // [下]    物理キー座標
			{   16,-128, 64, 64 }, // [左]
			{  112,-128, 64, 64 }, // [右]
			{   64,-176, 64, 64 }, // [上]
			{ -104, -56, 96, 96 }, // [A]
			{ -104,-208, 96, 96 }, // [B]
			{   16,-288, 96, 96 }, // [C]
		},
		{
			{   64, 16, 64, 64 }, // [下]    物理キー座標
			{   16,-32, 64, 64 }, // [左]
			{  112,-32, 64, 64 }, // [右]
			{   64,-80, 64, 64 }, // [上]
			{ -112,-48, 96, 96 }, // [A]
			{ -112,-240, 96, 96 }, // [B]
			{ -112,144, 96, 96 }, // [C]
		},
	};

	// 入力コマンド配置
	public static Rect m_rKey[] = new Rect[7]; // 物理Z,仮想マトリクス座標
	/**
	 * Texture source origins for 14 command glyphs, paired by index with s_key_v; m_nCmd[i] picks
	 * which entry pad key i shows.
	 */
	private static final int[] s_key_u = new int[] 
	{
		0,64,128,192,0,96,192,288,384,0,96,192,288,384};
	private static final int[] s_key_v = new int[] 
	{
		0,0,0,0,64,64,64,64,64,160,160,160,160,160};
	/**
	 * Command index per pad key, used by onDrawFrame to index s_key_u and s_key_v; only slots 0 to
	 * 6 are read there.
	 */
	public static int    [] m_nCmd = new int[8];

	public static CCamera m_pCam = new CCamera();
	public static float [][] m_vLight = new float[8][4];

	// V-P変換行列
	public static float [] m_mP = new float[16];
	public static float [] m_mV = new float[16];
	public static float [] m_mW = new float[16];
	/**
	 * Projection times view, rebuilt every frame from m_mP and m_mV.
	 */
	public static float [] m_mPV = new float[16];
	public static float [] texMatrix = new float[16];

	public void onDrawFrame( GL10 gl)
	{
		// The game thread locks this same object around its mode update, so mode state cannot
		// change mid-frame.
		synchronized ( m_pGT)
		{
			// ---------------------------------------------------------------------
			// 準備
			// ---------------------------------------------------------------------

			GLES20.glClearColor( 0.03f, 0.03f, 0.03f, 1);
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

			// ---------------------------------------------------------------------
			// 描画セット
			// ---------------------------------------------------------------------

			// デプス＆カリング
			GLES20.glEnable( GLES20.GL_DEPTH_TEST);
			GLES20.glClearDepthf( 1.0f);
			GLES20.glEnable( GLES20.GL_CULL_FACE);

			// OpenGL頂点原点変換
			GLES20.glViewport( OFFX, OFFY, SX, SY);
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0);

			// ---------------------------------------------------------------------
			// 3D
			// ---------------------------------------------------------------------

			// V-P変換行列生成
			Matrix.setIdentityM( m_mP, 0);
			Matrix.frustumM( m_mP, 0, m_fLeft, m_fRight, m_fBottom, m_fTop, CAM_NEAR, CAM_FAR);
			m_pCam.update();
			Matrix.setIdentityM( m_mV, 0);
			Matrix.setLookAtM( m_mV, 0, CCamera.m_vPos.x, CCamera.m_vPos.y, CCamera.m_vPos.z, CCamera.m_vLook.x, CCamera.m_vLook.y, CCamera.m_vLook.z, CCamera.m_vUp.x, CCamera.m_vUp.y, CCamera.m_vUp.z);

			Matrix.setIdentityM( m_mPV, 0);
			// Multiplication order is P x V, so the view transform is applied to vertices before
			// the projection.
			Matrix.multiplyMM( m_mPV, 0, m_mP, 0, m_mV, 0);

			CGLU.checkGlError( "CAM");

			GLES20.glUseProgram( CShader.m_nPrg[ 0]);
			GLES20.glEnableVertexAttribArray( CShader.m_pPos[ 0]);
			GLES20.glEnableVertexAttribArray( CShader.m_pUV[ 0]);

			// For the 2D pass, depth test and culling are off and standard alpha blending is on,
			// so later draws paint over earlier ones in call order.
			GLES20.glDisable( GLES20.GL_CULL_FACE);
			GLES20.glDisable( GLES20.GL_DEPTH_TEST);
			GLES20.glEnable( GLES20.GL_BLEND);
			GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			// The UV attribute reads two floats per vertex from the shared buffer CGLU.m_pUB,
			// starting at offset 0.
			GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, CGLU.m_pUB);
			GLES20.glVertexAttribPointer( CShader.m_pUV[ 0], 2, GLES20.GL_FLOAT, false, 0, 0);

			// モード描画
			switch ( Rpn00Thread.m_nMode)
			{
			case CConst.eMode_logo: // Logo
				// The logo screen fills the whole 960x540 area, then draws a 312x56 region
				// centred: (960-312)/2=324 and (540-56)/2=242.
				CGLU.fillRect( 1, 0, 0, 960, 540, 1.0f);
				CGLU.draw( CGLU.TEX_FONT, 324, 242, 312, 56, 704, 304, 1.0f);
				break;
			}

			// ---------------------------------------------------------------------
			// 2D
			// ---------------------------------------------------------------------

			switch ( Rpn00Thread.m_nMode)
			{
			case CConst.eMode_logo: break;
			case CConst.eMode_title: CTitle.render2d( gl);break;
			case CConst.eMode_file: CFile.render2d( gl);break;
			case CConst.eMode_map: CMap.render2d( gl);break;
			case CConst.eMode_menu: CMenu.render2d( gl);break;
			case CConst.eMode_battle: CBattle.render2d( gl);break;
			case CConst.eMode_shop: CShop.render2d( gl);break;
			// The error screen shows the code in CData.m_nErr above a 1024x32 strip of the name
			// texture.
			case CConst.eMode_error: CGLU.num( CData.m_nErr, 64, 16, 0, 0, 1.0f); CGLU.draw( CGLU.TEX_NAME, 16, 32, 1024, 32, 1024, 1248, 1.0f);break;
			}

			CGLU.checkGlError( "2D");

			// プレイ画面Fade
			if ( CFade.m_bView)
				CGLU.draw( CGLU.TEX_FONT, 0, 0, 960, 540, 648, 80, 16, 16, CFade.m_fAlpha);

			// 仮想コントローラ
			if ( CData.m_fPadAlpha > 0)
			{
				int i, w, h, u, v, n;
				for ( i = 0; i < 7; i++)
				{
					// Destination size comes from the scaled rect built by setKeyLayout (e.g.
					// 80x80 for a 64x64 key), while the source size passed below stays the
					// unscaled layout size.
					w = m_rKey[ i].right  - m_rKey[ i].left;
					h = m_rKey[ i].bottom - m_rKey[ i].top;

					// コマンド設定
					n = CData.m_nKeyStyle;
					// When a key's bit is set in the current pad state m_nPad[0], direction keys
					// take their pressed image 256 texels to the right and buttons take theirs 192
					// texels below.
					if ( i < 4)
					{
						u = (( Rpn00GLSurfaceView.m_nPad[ 0] & CUi.s_key[ i]) != 0) ? 256 : 0;
						v = 0;
					}
					else
					{
						u = 0;
						v = (( Rpn00GLSurfaceView.m_nPad[ 0] & CUi.s_key[ i]) != 0) ? 192 : 0;
					}
					CGLU.draw( CGLU.TEX_UI, m_rKey[ i].left, m_rKey[ i].top, w, h, u + s_key_u[ m_nCmd[ i]], v + s_key_v[ m_nCmd[ i]], s_key_layout[ n][ i][ 2], s_key_layout[ n][ i][ 3], CData.m_fPadAlpha);
				}
			}

			// Clock, Battery in
			if ( CData.m_fTBAlpha > 0)
			{
				int x, y, n;
				x = 888; y = 0;
				CGLU.draw( CGLU.TEX_UI, x, y, 72, 48, 0, 448, CData.m_fTBAlpha);
				// Battery is drawn as up to three 8-pixel digits from the strip at v=496, with
				// digit d at u=d*8. The hundreds digit is skipped below 100, so 85 draws only 8
				// (u=64) and 5 (u=40).
				n = CUi.m_nBattery;
				if ( n / 100 > 0) CGLU.draw( CGLU.TEX_UI, 920, 26, 8, 16, n / 100 * 8, 496, CData.m_fTBAlpha);
				CGLU.draw( CGLU.TEX_UI, 928, 26, 8, 16, n %100 / 10 * 8, 496, CData.m_fTBAlpha);
				CGLU.draw( CGLU.TEX_UI, 936, 26, 8, 16, n % 10 * 8, 496, CData.m_fTBAlpha);
				// Hours and minutes are always two digits each, leaving a gap at x=928 between
				// them.
				CGLU.draw( CGLU.TEX_UI, 912, 6, 8, 16, CUi.m_nHour / 10 *8, 496, CData.m_fTBAlpha);
				CGLU.draw( CGLU.TEX_UI, 920, 6, 8, 16, CUi.m_nHour % 10 *8, 496, CData.m_fTBAlpha);
				CGLU.draw( CGLU.TEX_UI, 936, 6, 8, 16, CUi.m_nMint / 10 *8, 496, CData.m_fTBAlpha);
				CGLU.draw( CGLU.TEX_UI, 944, 6, 8, 16, CUi.m_nMint % 10 *8, 496, CData.m_fTBAlpha);
			}

		}

		CGLU.checkGlError( "UI");
	}

	public void onSurfaceCreated( GL10 gl, EGLConfig config)
	{
		System.out.println( "onSurfaceCreated:st");

		// OpenGL生成
		m_pGLU = new CGLU( gl);
		// A new surface comes with a new GL context, so the GL helper and shader program are
		// rebuilt here.
		m_pGLU.init();
		CShader.makeProgram( 0);

		// カメラ初期化
		CCamera.m_vPos.x  = 8; CCamera.m_vPos.y  = 10; CCamera.m_vPos.z  = 16;
		CCamera.m_vLook.x = 8; CCamera.m_vLook.y = 10; CCamera.m_vLook.z = 16;

		// 設定
		GLES20.glEnable( GLES20.GL_BLEND);
		GLES20.glEnable( GLES20.GL_DEPTH_TEST);
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		GLES20.glEnable( GLES20.GL_CULL_FACE);

		// カメラ変換用
		m_fTop    =  CAM_NEAR * (float)Math.tan( 22.5f / 180 * Math.PI);
		m_fBottom = -m_fTop;
		m_fLeft   =  m_fBottom * 1.77777f;
		m_fRight  =  m_fTop * 1.77777f;

		// テスト
		m_vLight[ 0][ 0] =   4.5f;
		m_vLight[ 0][ 1] = 2.0f;
		m_vLight[ 0][ 2] =   4.5f;

		System.out.println( "onSurfaceCreated:ed");
		m_bReady = true;
	}

	public void onSurfaceChanged( GL10 gl, int width, int height)
	{
		// Grows the size in 16x9 steps until the next step would exceed the surface. For example,
		// 2400x1080 stops at 1920x1080 because the height limits it, and is centred with OFFX=240,
		// OFFY=0.
		int i;
		// 16:9 の最大領域を求める
		for ( SX=0,SY=0,i=0; SX+16<=width && SY+9<=height; i++)
		{
			SX += 16;
			SY += 9;
		}
		OFFX = ( width  - SX) / 2;
		OFFY = ( height - SY) / 2;
		// Scale from the 960x540 virtual space to pixels, 2.0 in that example.
		CData.m_fScale = ( float)SX / 960.0f;
		// Pad rects depend on the key style and are rebuilt each time the surface changes.
		setKeyLayout();
	}

	/**
	 * Converts the s_key_layout entries for the current style into rects in 960x540 space, scaling
	 * every value by 1.25. Negative x for A and B (and for C in style 1) is measured from the
	 * right edge. y is measured from the bottom in style 0 and from mid-height in style 1, then
	 * kept 8 pixels inside the top and bottom. For style 0 [A]: x=-130+960=830, y=-70+540=470 and
	 * h=120, and since 470>=420 y is clamped to 412.
	 */
	private void setKeyLayout()
	{
		int i, x, y, w, h, sx = 960, sy = 540;
		int n = CData.m_nKeyStyle;
		int sz = CData.m_nKeySize;
		// 配置
		for ( i=0; i<7; i++)
		{
			x = 0;
			if ( 0 <= i && i <= 3)           x = ( int)( s_key_layout[ n][ i][ 0] * 1.25f);                         // 十字キー
			else if ( i == 4)             x = ( int)( s_key_layout[ n][ i][ 0] * 1.25f) + sx;  // A
			else if ( i == 5)             x = ( int)( s_key_layout[ n][ i][ 0] * 1.25f) + sx;  // B
			else if ( i == 6)             x = ( int)( s_key_layout[ n][ i][ 0] * 1.25f) + ( ( n == 1) ? sx : 0);  // C

			w =                                 s_key_layout[ n][ i][ 2];
			w = ( int)( w * 1.25f);
			h =                                 s_key_layout[ n][ i][ 3];
			h = ( int)( h * 1.25f);
			y = s_key_layout[ n][ i][ 1];
			y = ( int)( y * 1.25f);
			y += ( n==1)?( sy>>1) : sy;
			if ( y < 0) y = 8;
			if ( y >= sy-h) y = sy-8-h;

			m_rKey[ i] = new Rect( x, y, x + w, y + h);
		}
	}
}
