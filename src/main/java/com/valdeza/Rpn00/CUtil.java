/*
 * Static drawing and asset helpers shared by the game, all built on fields that init fills: one
 * Paint, a font offset, a typeface loaded from assets, and the AssetManager. init must run before
 * any other method here, because the drawing and asset methods read m_pPaint and m_pAm. mes draws
 * a single string, optionally ringed by a dark outline. letter walks a Shift_JIS byte string,
 * handles control bytes itself, and hands runs of ordinary text to mes. The other methods shuffle
 * or sort int arrays, check an asset's size, decode bitmaps, and draw a clipped part of a bitmap.
 */
package com.valdeza.Rpn00;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

// ###########################################################
// CUtil
// ###########################################################
public class CUtil 
{
	/**
	 * Shared by every drawing method, and each call changes its size and color, so whatever one
	 * call leaves set carries into the next.
	 */
	public static Paint			m_pPaint;
	/**
	 * Distance in pixels from the top of the text to its baseline. It is recomputed whenever the
	 * text size changes, so the y passed to mes marks the top of the text.
	 */
	public static int			m_nFontOff;
	public static Typeface		m_pTypeface;
	public static AssetManager	m_pAm;

	//===============================================================
	// init
	//===============================================================
	public void init( AssetManager am, Context context )
	{
		m_pAm = am;
		m_pPaint = new Paint();
		m_pPaint.setTypeface( Typeface.MONOSPACE );
		m_pPaint.setTextSize( 24.0f );
		m_pPaint.setStrokeWidth( 1.0f );
		m_pPaint.setAntiAlias( true );
		m_pPaint.setStyle( Paint.Style.FILL );
		m_pPaint.setColor( CConst.COLOR[0] );
		// ascent() is negative because it lies above the baseline, so the cast and negation give a
		// positive offset: -22.3 becomes -22 and then 22.
		m_nFontOff = (int)m_pPaint.ascent();
		m_nFontOff = -m_nFontOff;
		m_pTypeface = Typeface.createFromAsset( m_pAm, "mplus1mmk.ttf" );
	}
	//===============================================================
	// byte to unsigned int
	//===============================================================
	public static int BtoI( byte n )
 	{
 		int	i;
 	
 		// Java bytes are signed, and adding 256 maps -128..-1 onto 128..255; for example byte
 		// 0x82, read as -126, becomes 130.
 		if( n < 0 ){ 
 			i = n + 256; 
 		}
		else {
			i = n;
		}
		
		return i;
 	}

	//===============================================================
	// windowex
	//===============================================================
	public static void windowex( Canvas gra, int x, int y, int c ){
	}

	//===============================================================
	// filled window
	//===============================================================
	public static void window( Canvas gra, int x, int y, int w, int h, int c )
	{
		m_pPaint.setColor( CConst.COLOR[c] );
		gra.drawRect( x, y, x+w, y+h, m_pPaint );
		// Leaves the paint at COLOR[1] after the fill instead of the window color.
		m_pPaint.setColor( CConst.COLOR[1] );
	}

	//===============================================================
	// text
	//===============================================================
	static public void mes( Canvas gra, String stx, int x, int y, int cl, int sz, int mode, int fill )
	{	
		int		x_off, i;
		// Eight neighbour offsets, two pixels in each direction, where copies of the text are
		// stamped to form the outline.
		int		mesx[] = {-2,0,+2,-2,+2,-2,0,+2};
		int		mesy[] = {+2,+2,+2,0,0,-2,-2,-2};
		
		// mode
		if( mode == 2 ){
			// Mode 2 subtracts byte count times sz/2: "ABC" at sz 24 gives x_off = x - 3*24/2 = x
			// - 36.
			try{
				byte[]	 ctx = stx.getBytes("Shift_JIS");
				// center the text on x
				x_off = x - ctx.length*sz /2;
			}catch(Exception e){
				System.out.println("[ERR]CUtil.mes:"+e);
				x_off = 0;
			}
		} else if ( mode == 4 ) {
			try{
				byte[]	 ctx = stx.getBytes("Shift_JIS");
				// center the text on x
				x_off = x - (ctx.length/2)*sz /2;
			}catch(Exception e){
				System.out.println("[ERR]CUtil.mes:"+e);
				x_off = 0;
			}
		} else {
			x_off = x;
		}

		m_pPaint.setTextSize( sz );
		// The translucent dark outline color is set before the outline pass, and only fill == 1
		// draws that pass.
		m_pPaint.setColor( 0x44333333 );
	 	m_nFontOff = (int)m_pPaint.ascent();
		m_nFontOff = -m_nFontOff;

		// outline
		if( fill == 1 ){
			for( i = 0; i < 8; i++ ){
				gra.drawText( stx, mesx[i]+x_off, y+mesy[i]+m_nFontOff, m_pPaint );
			}
		}
		// The main text is drawn last so that it lies on top of the outline.
		m_pPaint.setColor( CConst.COLOR[cl] );
		gra.drawText( stx, x_off, y+m_nFontOff, m_pPaint );
	}

	//===============================================================
	// text with control codes
	//===============================================================
	public static void letter( Canvas gra, String stx, int x, int y, int color, int sz, int fill )
	{
		int			code, j, pos, lx, ly, add;
		byte[]		ctx = null;
		int			cl;

		m_pPaint.setTextSize( sz );
	 	m_nFontOff = (int)m_pPaint.ascent();
		m_nFontOff = -m_nFontOff;

		lx = x;
		ly = y;

		// Each single byte moves the pen by half the text size, so a two-byte character takes a
		// full sz.
		add = sz / 2;
		try{
			ctx = stx.getBytes("Shift_JIS");
		} catch(UnsupportedEncodingException e1) { System.out.println("[ERR]CUtil.letter:"+e1); }

		j = 0;
		pos = j;
		code = 0;
		
		cl = color;

		if(ctx.length==0) return;

		// pos marks the start of a pending run of two-byte characters. A lead byte skips its trail
		// byte and extends the run. Any single byte first draws the pending run at lx and moves lx
		// by add for each byte in it. For "漢A" the two bytes of 漢 are drawn as one run 24 px wide
		// at sz 24, then A is drawn 12 px further on.
		for(;;){
			code = BtoI( ctx[j++] );
			// double-byte character: skip its second byte
			if( isKanji(code) )
			{
				j++;
				if( ctx.length > j ){
					continue;
				}
				break;
			} else {
				try{
					stx = new String( ctx, pos, j-1-pos, "Shift_JIS" );
					mes( gra, stx, lx, ly, cl, sz, 1, fill );
				}catch(Exception e) { }
				lx += (j-1-pos)*add;
			}

			pos = j;
			// ';' ends the text
			if( code == ';' ) break;

			// The byte after '~' is read as a digit, and 0 to 9 becomes the color index for the
			// text that follows; any other byte restores the starting color. "~3" sets cl to 3.
			if( code == '~' ){
				// '~' followed by a digit selects the color
				code = BtoI( ctx[j++] );
				code -= '0';
				if( code < 0 || code >= 10 ) code = color;
				cl = code;
			} else if( code == '`' ){	// line break
				lx = x;
				// The next line starts sz+4 pixels lower at the starting x.
				ly += sz+4;
			} else {
				// Other single bytes, ASCII among them, are drawn one at a time.
				byte [] chr = {(byte)code};
				try{
					stx = new String( chr, "Shift_JIS" );
					mes( gra, stx, lx, ly, cl, sz, 1, fill  );
				}catch(Exception e) { }
				lx += add;
			}
			pos = j;
			if( ctx.length > j ){
				continue;
			} else {
				break;
			}
		}

		// Draws any two-byte run still pending when the loop reaches the last byte; after ';' or a
		// single byte, pos equals j and the string is empty.
		try{
			stx = new String( ctx, pos, j-pos, "Shift_JIS" );
			mes( gra, stx, lx, ly, cl, sz, 1, fill  );
		}catch(Exception e) { }
	}

	//===============================================================
	// number
	//===============================================================
	public static void num( Canvas gra, int a, int x, int y )
	{
		int	dn, i;
		
		dn = 0;
		for(;;){
			i = a % 10;
			a = a / 10;
			dn++;
			if( a <= 0 ) break;
		}
	}

	/************************* shuffle 0..n **************************/
	public static void shuffle( int[] dst, int a )
	{
		int i,j,k;

		// When a is 1, no j can differ from i, so the retry loop below would never end; this
		// return prevents that.
		if( a <= 1 ) return;
		
		// Each index in 0..a-1 is swapped with some other index drawn from CMath.rand() % a.
		// Entries from a onward are never touched.
		for( i = 0; i < a; i++ ){
			for( ;; ){
				j = CMath.rand() % a;
				if( i != j ){
					break;
				}
			}
			k = dst[j];
			dst[j] = dst[i];
			dst[i] = k;	
		}
	}	

	/********************** sort *************************/
	// ord == 1 : ascending, otherwise descending
	static public void sort( int[] p, int n, int ord )
	{
		int	i, j, t;
		
		j = 0;
		// Exchange sort: each p[i] is compared with every later element and swapped when out of
		// order, so after pass i it holds the smallest or largest value left. For {3,1,2}
		// ascending this gives {1,3,2} and then {1,2,3}. When n <= 1, nothing happens.
		for( i = 0; i < n-1; i++ ){	
			for( j = i+1; j < n; j++ ){	
				if( ord == 1 ){
					if( p[i] > p[j] ){
						t = p[i];
						p[i] = p[j];
						p[j] = t;
					}
				} else {
					if( p[i] < p[j] ){
						t = p[i];
						p[i] = p[j];
						p[j] = t;
					}
				}
			}
		}
	}

	static public void swap( int a, int b )
	{
		a ^= b;
		b ^= a;
		a ^= b;
	}

	//***************************************************************
	// file size check
	//***************************************************************
	public static boolean isSize( String fil, int size )
	{
		InputStream	is;
		int			rsize = 0;
		
		try {
			is = m_pAm.open( fil );
			// If the open fails, rsize stays 0, so the result is true only when size is 0.
			rsize = is.available();
			is.close();
		}
		catch (Exception e){
			System.out.println("CGLU.init:"+e);
		}
		return( size==rsize );
	}


	//***************************************************************
	// Shift_JIS lead byte check
	//***************************************************************
	public static boolean isKanji( int code )
	{
		// The Shift_JIS lead byte ranges are 0x81-0x9F and 0xE0-0xFB; callers pass the unsigned
		// value from BtoI.
		if( (code >= 0x81 && code < 0xA0) || (code >= 0xE0 && code < 0xFC) ){
			return true;
		} else {
			return false;
		}
	}

	//***************************************************************
	// image
	//***************************************************************
	static public Bitmap createImage( String name, int fmt )
	{
		Bitmap					img = null;
		BitmapFactory.Options	op;
		
		op = new BitmapFactory.Options();
		op.inPurgeable = true;
		// fmt 0 decodes without alpha at 2 bytes per pixel; any other value keeps alpha. The
		// method returns null if the asset cannot be read.
		op.inPreferredConfig = ( fmt == 0 ) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		try{
			InputStream is = m_pAm.open( name );
			img = BitmapFactory.decodeStream( is, null, op );
			is.close();
		} catch (Exception e) { Log.e("[ERR]", "CUtil.createImage["+name+"]:"+e); }
		
		return img;
	}
	
	//===============================================================
	// draw part of an image
	//===============================================================
	static public void drawRegion( Canvas gra, Bitmap img, int x, int y, int w, int h, int t, int dx, int dy ) {
	
		Matrix		m;
		Rect		src, dst;
		Bitmap		it;

		// The clip limits drawing to the w×h destination box, and restore() removes it afterwards.
		gra.save(Canvas.CLIP_SAVE_FLAG);
		gra.clipRect(dx, dy, dx+w, dy+h);
		switch( t ){
		case 1 :	// horizontal flip
			m = new Matrix();
			m.reset();
			m.postScale(-1.0f, 1.0f);
			if( w <= 0 || h <= 0 ) break;
			// Copies the w×h region at (x,y) through the mirror matrix into a new bitmap and draws
			// it at (dx,dy).
			it = Bitmap.createBitmap( img,  x, y, w, h, m, false );
			gra.drawBitmap( it, dx, dy, null );
			break;
		case 2 :	// vertical flip
			m = new Matrix();
			m.reset();
			m.postScale(1.0f, -1.0f);
			if( w <= 0 || h <= 0 ) break;
			it = Bitmap.createBitmap( img,  x, y, w, h, m, false );
			gra.drawBitmap( it, dx, dy, null );
			break;
		case 3 : // scaled
			if( w <= 0 || h <= 0 ) break;
			// The source is the w/2 × h/2 region at (x,y), stretched to w×h; for example, w 64
			// reads 32 source pixels.
			src = new Rect(x, y, (w/2)+x, (h/2)+y);
			dst = new Rect(dx, dy, dx+w, dy+h);
			gra.drawBitmap( img, src, dst, null );
			break;
		default :	// normal
			// The whole image is drawn shifted so that source point (x,y) lands on (dx,dy), and
			// the clip keeps only the w×h part.
			gra.drawBitmap( img, dx-x, dy-y, m_pPaint );
			break;
		}
		gra.restore();
	}
}
