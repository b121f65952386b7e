/*
 * A static 2D sprite renderer for OpenGL ES 2.0 on Android, drawing on a 960×540 virtual screen.
 * init() fills a slot table of texture atlases, each slot holding a GL id, width and height, and
 * creates the unit-quad vertex buffers. Every helper such as chr, name, icon or num turns an index
 * into a source rectangle in one atlas and passes it to the full draw(), which builds texture and
 * world matrices from pixel rectangles and draws the quad as a triangle strip. The make*Texture
 * methods paint strings onto a 2048-pixel bitmap and reload a slot, deleting the texture it held
 * before. All of this needs a current GL context, the CShader handles set up, and init() run
 * before drawing.
 */
package com.valdeza.Rpn00;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class CGLU {
	/**
	 * Step between colour cells in fillRect: colour n starts at x = 648 + 32·n in the font atlas.
	 */
	public static final int CSIZE = 32;	// mapサイズ

	// Vertex Buffer Object
	private static int m_pVB, m_pNB;
	/**
	 * Holds the UV buffer id for other code; draw() itself only binds the position buffer m_pVB.
	 */
	public static int m_pUB;
	
	/**
	 * Length of one cursor pulse, in the same units as the fTime passed to updateCur.
	 */
	private static final int CUR_TIME = 4096;
	public static float m_fCurAlpha;
	private static int m_fCurTime;
	
	/**
	 * Size of the message texture ring, which uses slots TEX_MSG0..TEX_MSG0+7 (20–27). It must
	 * stay a power of two because makeMsgTexture wraps the counter with a mask.
	 */
	private static final int MSG_MAX = 8;
	public static int m_nMsgCnt;
	
	public static final int TEX_UI = 0;
	public static final int TEX_FONT = 1;
	public static final int TEX_NAME = 2;
	public static final int TEX_MAP = 3;
	public static final int TEX_CHR = 4;
	public static final int TEX_SCHR = 5;
	public static final int TEX_ITEM = 6;
	public static final int TEX_SKILL = 8;
	public static final int TEX_QUEST = 10;
	public static final int TEX_EFFECT = 14;
	public static final int TEX_STILL = 16;
	public static final int TEX_MINIMAP = 18;
	public static final int TEX_BTLMAP = 19;
	public static final int TEX_MSG0 = 20;
	public static final int TEX_TMP = 30;
	public static final int TEX_DBG = 31;
	public static final int TEX_ENEMY0 = 28;
	public static final int TEX_ENEMY1 = 29;
	private static final int TEX_MAX = 32;

	private static int fontSize = 194;	// font.pngのサイズ判定用(千バイト単位)
	/**
	 * Per slot {GL texture id, width, height}. draw() divides source pixels by the stored width
	 * and height, so a slot must be loaded before it is drawn.
	 */
	private static int[][] m_nTexID = new int[TEX_MAX][3];
	public static boolean m_bTex;
	private static int[] m_nCol = new int[]{0,0,0,255};	// {r,g,b,a}
	/**
	 * Scratch matrix that every draw() call overwrites; glPushMatrix and glPopMatrix save and
	 * restore it.
	 */
	public static float[] m_mMtx = new float[16];	// glpushMatrix用
	private static ArrayList<float[]> mMatrixs = new ArrayList<float[]>();

	/**
	 * Static scratch arrays reused by draw(), so draw must not run on two threads at once.
	 */
	private static float[] texRect = new float[4];
	private static float[] dstRect = new float[4];
	private static float[] matrixCopy = new float[16];
    
    /**
     * The gl argument is ignored; no texture counts as loaded until init() or a make*Texture call.
     */
    public CGLU(GL10 gl) {
    	m_bTex = false;
    }
    
    // 初期読込
    public void init() {
    	// A new context holds none of the old textures, so no old id may be deleted in it.
    	for(int i=0; i<TEX_MAX; i++) m_nTexID[i][0] = 0;
    	// Atlases load only if CUtil.isSize accepts ui.png. Otherwise m_bTex stays false and no
    	// slot is filled.
    	CData.m_bSize = CUtil.isSize("ui.png",46020);
    	if(CData.m_bSize) {
        	loadTexture(CUtil.createImage("ui.png", 1),TEX_UI,0);
    		// Re-tests the flag against font.png (611 + 1000·194 = 194611 bytes), but loading goes
    		// on whatever the result.
    		CData.m_bSize = CUtil.isSize("font.png",611+1000*fontSize);
    		loadTexture(CUtil.createImage("font.png", 1),TEX_FONT,0);	// カスタムフォント
    		// The last argument 1 picks nearest filtering, which keeps pixel sprites sharp; 0
    		// picks linear.
    		loadTexture(CUtil.createImage("chr.png", 1),TEX_CHR,1);
    		loadTexture(CUtil.createImage("schr.png", 1),TEX_SCHR,0);
    		loadTexture(CUtil.createImage("name.png", 1),TEX_NAME,0);
    		loadTexture(CUtil.createImage("item.png", 1),TEX_ITEM,0);
    		loadTexture(CUtil.createImage("skill.png", 1),TEX_SKILL,0);
    		loadTexture(CUtil.createImage("quest.png", 1),TEX_QUEST,0);
    		loadTexture(CUtil.createImage("effect.png", 1),TEX_EFFECT,0);
    		loadTexture(CUtil.createImage("still.png", 1),TEX_STILL,0);
    		loadTexture(CUtil.createImage("minimap.png", 1),TEX_MINIMAP,1);
    		loadTexture(CUtil.createImage("btlmap.png", 1),TEX_BTLMAP,0);
    		loadTexture(CUtil.createImage("enemy0.png", 1),TEX_ENEMY0,1);
    		loadTexture(CUtil.createImage("enemy1.png", 1),TEX_ENEMY1,1);
    		m_bTex = true;
        }
    	
    	// MSG処理
    	m_nMsgCnt = 0;
    	
    	// VBO生成
    	m_pVB = makeFloatVBO(new float[] {-1.0f,1.0f,0.0f, -1.0f,-1.0f,0.0f, 1.0f,1.0f,0.0f, 1.0f,-1.0f,0.0f});
    	// UVs follow the vertex order above: top-left (−1,1) gets (0,0) and bottom-left gets
    	// (0,1). Bitmap row 0 therefore shows at the top and the image is upright.
    	m_pUB = makeFloatVBO(new float[] {0.0f,0.0f, 0.0f,1.0f, 1.0f,0.0f, 1.0f,1.0f});
    	// All four normals point along +z, toward the viewer.
    	m_pNB = makeFloatVBO(new float[] {0.0f,0.0f,1.0f, 0.0f,0.0f,1.0f, 0.0f,0.0f,1.0f, 0.0f,0.0f,1.0f});
    }

    //--------------------------------
    // 色設定 0～255
    public static void setColor(int r, int g, int b, int a) {
    	m_nCol[0] = r;
    	m_nCol[1] = g;
    	m_nCol[2] = b;
    	m_nCol[3] = a;
    }

    //--------------------------------
    // 色スペル 1
    public static void fillRect(int col, int x, int y, int w, int h, float a) {
    	// Stretches one 16×16 colour cell over w×h. For example, col = 2 reads sx = 712, sy = 80.
    	draw(TEX_FONT,x,y,w,h,CGLU.CSIZE*col+648,80,16,16,a);
    }

    //--------------------------------
    // カーソル 2 アニメーションする色
    public static void cur(int x, int y, int w, int h) {
    	// The 32×32 cursor cell at (960,72), drawn with the pulsing alpha from updateCur.
    	draw(TEX_FONT,x,y,w,h,960,72,32,32,m_fCurAlpha);
    }
    public static void updateCur(int fTime) {
    	// Wraps with one subtraction: 4000 + 200 = 4200 becomes 104.
    	m_fCurTime += fTime;
    	if(m_fCurTime > CUR_TIME) m_fCurTime -= CUR_TIME;
    	// Alpha is 0.4 plus half of fx_sin's result scaled by 1/4096. A result of 0 gives 0.4 and
    	// a result of 4096 gives 0.9.
    	m_fCurAlpha = 0.4f+CMath.fx_sin(CMath.fx_mul(CMath.fx_div(m_fCurTime,CUR_TIME),CMath.fxPI))/4096f*0.5f;
    }

    //--------------------------------
    // chr 16
    public static void chr(int no, int x, int y, int dir, int ani) {
    	// Four characters per 256-pixel row, each with 4 directions × 2 frames of 32-pixel cells,
    	// drawn at 2× (64×64). For example, no = 5, dir = 2, ani = 1 gives sx = 256 + 128 + 32 =
    	// 416, sy = 32.
    	draw(TEX_CHR,x,y,64,64,(no%4)*256+dir*64+ani*32,(no/4)*32,32,32,1);
    }

    //--------------------------------
    // name 4
    public static void name(int no, int x, int y) {
    	// Reads the 256×32 cell that makeNameTexture wrote for this index; ename reads the same
    	// grid shifted 1024 to the right.
    	draw(TEX_NAME,x,y,256,32,(no%4)*256,(no/4)*32,1);
    }
    public static void ename(int no, int x, int y) {
    	draw(TEX_NAME,x,y,256,32,(no%4)*256+1024,(no/4)*32,1);
    }

    //--------------------------------
    // システム系
    public static void sysmes(int no, int x, int y) {
    	// One full 1024-wide row per system message, starting 1024 down.
    	draw(TEX_NAME,x,y,1024,32,0,no*32+1024,1);
    }
    
    //--------------------------------
    // アイテム系
    public static void icon(int no, int x, int y) {
    	// Icons sit 32 per row from y = 104 of the font atlas. For example, no = 33 gives sx = 32,
    	// sy = 136.
    	draw(TEX_FONT,x,y,32,32,(no%32)*32,(no/32)*32+104,1);
    }
    public static void iname(int no, int x, int y) {
    	// Names are 8 per row in the top 512 pixels. Explanations are 2 per 1024-wide row from 512
    	// down; for example, no = 5 gives sx = 1024, sy = 576.
    	draw(TEX_ITEM,x,y,256,32,(no%8)*256,(no/8)*32,1);
    }
    public static void iexp(int no, int x, int y) {
    	draw(TEX_ITEM,x,y,1024,32,(no%2)*1024,(no/2)*32+512,1);
    }
    
    //--------------------------------
    // スキル系
    public static void sname(int no, int x, int y) {
    	draw(TEX_SKILL,x,y,256,32,(no%8)*256,(no/8)*32,1);
    }
    public static void sexp(int no, int x, int y) {
    	draw(TEX_SKILL,x,y,1024,32,(no%2)*1024,(no/2)*32+512,1);
    }
    
    //--------------------------------
    // クエスト系
    public static void qname(int no, int x, int y) {
    	draw(TEX_QUEST,x,y,256,32,(no%8)*256,(no/8)*32,1);
    }
    public static void qexp(int no, int x, int y) {
    	draw(TEX_QUEST,x,y,1024,32,(no%2)*1024,(no/2)*32+512,1);
    }


    //--------------------------------
    // エフェクト系
    public static void effect(int no, int x, int y) {
    	// The offset of 64 centres the 128-pixel cell on (x, y).
    	draw(TEX_EFFECT,x-64,y-64,128,128,(no%8)*128,(no/8)*128,1);	// 中心を描画
    }


    //--------------------------------
    // 指定テクスチャを描く(スケ)
    public final static void draw(int tex,int dx,int dy,int dw,int dh,int sx,int sy,float a) {
    	// The source size equals the destination size, so the sprite is drawn 1:1 without
    	// rotation.
    	draw(tex,dx,dy,dw,dh,sx,sy,dw,dh,0,a);
    }

    //--------------------------------
    // 指定テクスチャを描く
    public final static void draw(int tex,int dx,int dy,int dw,int dh,int sx,int sy,int sw,int sh,float a) {
    	draw(tex,dx,dy,dw,dh,sx,sy,sw,sh,0,a);
    }

    //--------------------------------
    // 指定テクスチャを描く(スケ,回転)
    public final static void draw(int tex,int dx,int dy,int dw,int dh,int sx,int sy,float ang,float a) {
    	draw(tex,dx,dy,dw,dh,sx,sy,dw,dh,ang,a);
    }

    //--------------------------------
    // 指定テクスチャを描く(スケ,回転)
    public final static void draw(int tex,
    		int dx, int dy, int dw, int dh,		// ワールド座標x,y, サイズw,h
    		int sx, int sy, int sw, int sh,		// テクスチャ座標x,y, サイズw,h
    		float ang, float a) {
    	// テクスチャ行列(xy=平行移動,wh=拡大縮小)
    	texRect[0] = sx/(float)m_nTexID[tex][1];
    	// Pixel rectangles become 0..1 texture units through the slot's size; sx = 256 in a 2048
    	// atlas gives 0.125. An unloaded slot has size 0, which turns these into infinity or NaN.
    	texRect[1] = sy/(float)m_nTexID[tex][2];
    	texRect[2] = sw/(float)m_nTexID[tex][1];
    	texRect[3] = sh/(float)m_nTexID[tex][2];

    	// テクスチャセット
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,m_nTexID[tex][0]);
    	// glUniform applies to the program in use; none is bound here, so the caller must already
    	// have made the CShader program current.
    	GLES20.glUniform1i(CShader.m_pTex0[0],0);
    	GLES20.glUniform1f(CShader.m_pAlpha[0],a);

   		// テクスチャ行列セット
    	Matrix.setIdentityM(m_mMtx,0);
    	// The matrix is applied as scale then translate, so quad UV 0..1 maps to sx/W ..
    	// (sx+sw)/W.
    	Matrix.translateM(m_mMtx, 0, texRect[0], texRect[1], 0);
    	Matrix.scaleM(m_mMtx, 0, texRect[2], texRect[3], 1);
    	GLES20.glUniformMatrix4fv(CShader.m_pT[0],1,false,m_mMtx,0);	// 行列セット

    	// 行列
    	dstRect[0] = (float)dx/960.0f*2-1;
    	// Pixels map to normalised device coordinates, where 0 → −1 and 960 → 1. dstRect[2] and
    	// dstRect[3] are half-sizes, because the quad already spans −1..1.
    	dstRect[1] = (float)dy/540.0f*2-1;
    	// (1,1)中心座標
    	dstRect[2] = (float)dw/960.0f;
    	dstRect[3] = (float)dh/540.0f;

    	// ワールド行列(xyz=平行移動,wdh=拡大縮小)
    	Matrix.setIdentityM(m_mMtx,0);
    	// Moves the quad centre to left + half-width, and negates y so pixel y grows downward. For
    	// example, dx = 0, dw = 960 gives centre 0 and scale 1, which fills the full width.
    	Matrix.translateM(m_mMtx, 0, dstRect[0]+dstRect[2], -(dstRect[1]+dstRect[3]), 0);
    	// ang is in radians and converted to degrees. Since scaling comes first in the chain, the
    	// quad turns about its own centre.
    	Matrix.rotateM(m_mMtx, 0, 180*ang/3.1415927f, 0, 0, 1);
    	Matrix.scaleM(m_mMtx, 0, dstRect[2], dstRect[3], 1);
    	GLES20.glUniformMatrix4fv(CShader.m_pW[0],1,false,m_mMtx,0);	// 行列セット

    	// 単位行列セット(wh=拡大)
    	Matrix.setIdentityM(m_mMtx, 0);
    	// Projection and view are identity, so the world matrix alone places the quad in clip
    	// space.
    	GLES20.glUniformMatrix4fv(CShader.m_pP[0],1,false,m_mMtx,0);	// 行列セット
    	GLES20.glUniformMatrix4fv(CShader.m_pV[0],1,false,m_mMtx,0);	// 行列セット

    	// VBOセット,描画
    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,CGLU.m_pVB);
    	// Only the position attribute is pointed here, at the static quad with 3 floats per
    	// vertex.
    	GLES20.glVertexAttribPointer(
    			CShader.m_pPos[0],3,GLES20.GL_FLOAT,false,0,0);
    	// draw
    	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
    	// 設定戻し
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
    	// Unbinds the texture so later GL code does not sample this atlas by accident.
    	GLES20.glUniform1i(CShader.m_pTex0[0],0);
    }

	// ---------------------------------------
	// テクチャ読込(ID,w,h返し)
	public static int[] makeTexture(Bitmap bmp, int filter) {
		// Returns {id, width, height} without storing it in a slot. A null bitmap returns {0,0,0}
		// and makes no GL calls.
		int[] textures = new int[3];

		// テクチャ読込
		if(bmp != null) {
			GLES20.glGenTextures(1,textures,0);
			textures[1] = bmp.getWidth();
			textures[2] = bmp.getHeight();
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[0]);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bmp,0);

			// パラメータ設定
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_REPEAT);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_REPEAT);

			// 補間方法(0=線形補完,その他=ニアレストネイバー法)
			if(filter == 0) {
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
			} else {
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);
			}
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
			// The bitmap is recycled here, so callers must not use it afterwards.
			bmp.recycle();
		}
		return textures;
	}
    
	// ---------------------------------------
	// テクチャ読込
    public static void loadTexture(Bitmap bmp, int no, int fil) {
    	// Does nothing for a null bitmap or a negative slot; a slot of TEX_MAX or more throws
    	// ArrayIndexOutOfBoundsException. The bitmap is not recycled here.
    	if(bmp != null && no >= 0) {
    		int[] texture = new int[3];
    		GLES20.glGenTextures(1,texture,0);
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture[0]);
    		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bmp,0);

    		// パラメータ設定
    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_REPEAT);
    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_REPEAT);
    		
    		// 補間方法(0=線形補完,その他=ニアレストネイバー法)
			if(fil == 0) {
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
			} else {
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);
			}
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
    		// A slot loaded again (the map on each map change, a rebuilt atlas) frees its old texture.
    		GLES20.glDeleteTextures(1,m_nTexID[no],0);
    		m_nTexID[no][0] = texture[0];
    		m_nTexID[no][1] = bmp.getWidth();
    		m_nTexID[no][2] = bmp.getHeight();
    		// Logs slot, id and size for each load.
    		System.out.println("["+no+"]"+m_nTexID[no][0]+":"+m_nTexID[no][1]+":"+m_nTexID[no][2]);
    	}
    }

	// ---------------------------------------
	// メッセージ用テクチャ
    public static void makeMsgTexture(Bitmap bmp) {
    	// Each call takes the next ring slot, so the newest message sits at TEX_MSG0 + m_nMsgCnt.
    	// The counter moves before use: from 0 the first message lands in slot 21, and after slot
    	// 27 the ring returns to 20.
    	if(bmp != null) {
    		int[] texture = new int[3];
    		GLES20.glGenTextures(1,texture,0);
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture[0]);
    		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,bmp,0);

    		// パラメータ設定
    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_REPEAT);
    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_REPEAT);
    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);

    		m_nMsgCnt ++;
    		// The mask wraps 8 to 0.
    		m_nMsgCnt &= MSG_MAX-1;
    		GLES20.glDeleteTextures(1,m_nTexID[TEX_MSG0+m_nMsgCnt],0);
    		m_nTexID[TEX_MSG0+m_nMsgCnt][0] = texture[0];
    		m_nTexID[TEX_MSG0+m_nMsgCnt][1] = bmp.getWidth();
    		m_nTexID[TEX_MSG0+m_nMsgCnt][2] = bmp.getHeight();
    	}
    }
    
    //--------------------------------
    // 名前用テクスチャ作成
    public static void makeNameTexture() {
    	// A transparent 2048 ARGB_4444 canvas that CUtil.mes paints text onto at size 24.
    	Bitmap bmp = Bitmap.createBitmap(2048,2048,Bitmap.Config.ARGB_4444);
    	Canvas cvs = new Canvas(bmp);
    	cvs.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		// 128 names, 4 per 256-pixel row, fill 32 rows of 32 pixels, the top left 1024 square.
		// Enemy names take the same layout to its right, and the 32 system messages one per row
		// below. name(), ename() and sysmes() read this layout.
		for(int i=0; i<128; i++) {
			CUtil.mes(cvs,CData.m_szName[i],(i%4)*256,(i/4)*32,1,24,1,1);
			CUtil.mes(cvs,CEnemy.m_szName[i],(i%4)*256+1024,(i/4)*32,1,24,1,1);
		}
		for(int i=0; i<32; i++)
			CUtil.mes(cvs,CData.m_szSystem[i],0,i*32+1024,1,24,1,1);
    	// loadTexture has already uploaded the pixels, so the bitmap can be freed right after.
    	loadTexture(bmp,CGLU.TEX_NAME,0);
    	bmp.recycle();
    	m_bTex = true;
    }

    //--------------------------------
    // アイテム用テクスチャ作成
    public static void makeItemTexture() {
    	Bitmap bmp = Bitmap.createBitmap(2048,2048,Bitmap.Config.ARGB_4444);
    	Canvas cvs = new Canvas(bmp);
    	cvs.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
    	// Names take 8 per row over the top 512 pixels (16 rows). Explanations take 2 per row from
    	// 512 down; 48 rows fit, so explanations 96-127 would fall below 2048.
    	for(int i=0; i<128; i++) {
			CUtil.mes(cvs,CItem.m_szName[i],(i%8)*256,(i/8)*32,1,24,1,1);
			CUtil.mes(cvs,CItem.m_szExplain[i],(i%2)*1024,(i/2)*32+512,1,24,1,1);
    	}
    	loadTexture(bmp,CGLU.TEX_ITEM,0);
    	bmp.recycle();
    	m_bTex = true;
    }

    //--------------------------------
    // スキル用テクスチャ作成
    public static void makeSkillTexture() {
    	// Same layout as the item atlas, so sname and sexp read it with the same arithmetic.
    	Bitmap bmp = Bitmap.createBitmap(2048,2048,Bitmap.Config.ARGB_4444);
    	Canvas cvs = new Canvas(bmp);
    	cvs.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
    	for(int i=0; i<128; i++) {
			CUtil.mes(cvs,CSkill.m_szName[i],(i%8)*256,(i/8)*32,1,24,1,1);
			CUtil.mes(cvs,CSkill.m_szExplain[i],(i%2)*1024,(i/2)*32+512,1,24,1,1);
    	}
    	loadTexture(bmp,CGLU.TEX_SKILL,0);
    	bmp.recycle();
    	m_bTex = true;
    }

    //--------------------------------
    // クエスト用テクスチャ作成
    public static void makeQuestTexture() {
    	// Same layout again, read by qname and qexp.
    	Bitmap bmp = Bitmap.createBitmap(2048,2048,Bitmap.Config.ARGB_4444);
    	Canvas cvs = new Canvas(bmp);
    	cvs.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
    	for(int i=0; i<128; i++) {
			CUtil.mes(cvs,CQuest.m_szName[i],(i%8)*256,(i/8)*32,1,24,1,1);
			CUtil.mes(cvs,CQuest.m_szExplain[i],(i%2)*1024,(i/2)*32+512,1,24,1,1);
    	}
    	loadTexture(bmp,CGLU.TEX_QUEST,0);
    	bmp.recycle();
    	m_bTex = true;
    }

    // int[]→IntBuffer
    public static IntBuffer makeIntBuffer(int[] arr) {
    	// A direct buffer in native byte order, which GL calls can read. Resetting the position
    	// makes reads start at index 0.
    	ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4); // (number of values * 4 bytes per int)
    	bb.order(ByteOrder.nativeOrder());
    	IntBuffer ib = bb.asIntBuffer();
    	ib.put(arr);
    	ib.position(0);
    	return ib;
    }

    //--------------------------------
    // FloatBuffer作成
    public static FloatBuffer makeFloatBuffer(float[] array) {
		// You need to set up three float buffers, one for each buffer of data 
		// (vertices, colors, texture coordinates). Each one needs to be in the order that the GL will read it. 
    	
		// float has 4 bytes, colors (RGBA) are in a range from 0 to 1
    	
        FloatBuffer fb = ByteBuffer.allocateDirect(array.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
    	fb.put(array).position(0);
    	return fb;
    }
    
	private static Hashtable<Integer, FloatBuffer> polygonVerticesPool = new Hashtable<Integer, FloatBuffer>();
	private static Hashtable<Integer, FloatBuffer> polygonColorsPool = new Hashtable<Integer, FloatBuffer>();
	private static Hashtable<Integer, FloatBuffer> texCoordsPool = new Hashtable<Integer, FloatBuffer>();

	/**
	 * One buffer is pooled per array length. A later call with the same length overwrites the
	 * contents of the buffer returned earlier, so callers must use it before the next call.
	 */
	public static final FloatBuffer makeVerticesBuffer(float[] arr) {
		FloatBuffer verticesBuffer;
		if (polygonVerticesPool.containsKey(arr.length)) {
			verticesBuffer = polygonVerticesPool.get(arr.length);
			verticesBuffer.clear();
			verticesBuffer.put(arr);
			verticesBuffer.position(0);
		} else {
			verticesBuffer = makeFloatBuffer(arr);
			polygonVerticesPool.put(arr.length, verticesBuffer);
		}
		return verticesBuffer;
	}

	public static final FloatBuffer makeColorsBuffer(float[] arr) {
		FloatBuffer colorsBuffer;
		if (polygonColorsPool.containsKey(arr.length)) {
			colorsBuffer = polygonColorsPool.get(arr.length);
			colorsBuffer.clear();
			colorsBuffer.put(arr);
			colorsBuffer.position(0);
		} else {
			colorsBuffer = makeFloatBuffer(arr);
			polygonColorsPool.put(arr.length, colorsBuffer);
		}
		return colorsBuffer;
	}

	public static final FloatBuffer makeTexCoordsBuffer(float[] arr) {
		FloatBuffer texCoordsBuffer;
		if (texCoordsPool.containsKey(arr.length)) {
			texCoordsBuffer = texCoordsPool.get(arr.length);
			texCoordsBuffer.clear();
			texCoordsBuffer.put(arr);
			texCoordsBuffer.position(0);
		} else {
			texCoordsBuffer = makeFloatBuffer(arr);
			texCoordsPool.put(arr.length, texCoordsBuffer);
		}
		return texCoordsBuffer;
	}
    
    //--------------------------------
    // 頂点バッファオブジェクト作成
	// 引数 ... float配列
	// 返り値 ... バッファオブジェクト
    public static int makeFloatVBO(float[] array) {
    	// The upload size is in bytes (capacity × 4). The new buffer stays bound to
    	// GL_ARRAY_BUFFER.
    	FloatBuffer fb = ByteBuffer.allocateDirect(array.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    	fb.put(array).position(0);
        int[] bufferIds = new int[1];
        GLES20.glGenBuffers(1, bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, fb.capacity()*4, fb, GLES20.GL_STATIC_DRAW);
        return bufferIds[0];
    }

    //--------------------------------
	// 数字
    private final static int[] s_numsize = new int[]{16,24,32};
    /**
     * Per size index 0..2 these give the cell size and the atlas origin of digit 0; digit d is at
     * origin + size·d. For example, size 1 and digit 7 gives sx = 320 + 168 = 488, sy = 48.
     */
    private final static int[] s_numx = new int[]{0,320,0};
    private final static int[] s_numy = new int[]{48,48,72};
    /**
     * Draws right-aligned: the lowest digit goes at x and each next digit one cell to the left.
     * For example, n = −42, digit = 0, size = 0 draws 2 at x, 4 at x − 16 and a minus sign at x −
     * 32.
     */
    public static void num(int n, int x, int y, int digit, int size, float a) {
    	int cnt = 0;
    	// digit ≤ 0 means variable width, stopping once the rest is 0, so 0 prints a single "0". A
    	// positive digit pads with leading zeros. For Integer.MIN_VALUE the negation overflows and
    	// the digits stay negative.
    	int dg = (digit<=0?99:digit);
    	int nm = n;
    	boolean minus = false;
    	if(nm < 0) { nm *= -1; minus = true; }
    	for(int i=0; i<dg; i++) {
    		int no = nm%10;
    		draw(TEX_FONT, x-s_numsize[size]*cnt, y, s_numsize[size], s_numsize[size]
    			, s_numx[size]+s_numsize[size]*no, s_numy[size], a);
    		cnt ++;
    		nm /= 10;
    		if(dg==99 && nm == 0) break;
    	}
    	if(minus) {
    		draw(TEX_FONT, x-s_numsize[size]*cnt, y, s_numsize[size], s_numsize[size], 13*16, 0, a);
    	}
    }
    
    //--------------------------------
    // ｵﾌﾞｼﾞｪｸﾄ用アイコン
    public static void icon(int no, int x, int y, float a) {
    	draw(TEX_FONT,x,y,32,32,(no%32)*32,(no/32)*32+104,a);
    }
    
    /*
     *  判定,描画,ライン等
     */
    //--------------------------------
    // レイと球の判定
	// 有限レイの場合は角度にかかわらず このレイの長さが半径に対して短いか長いか
	// が問題だと思われる。当たり前
    public static boolean testRaySphere(CVec3 rpos, CVec3 rvec, CVec3 spos, float sr) {
    	// Tests a finite segment from rpos to rpos + rvec against a sphere, using the closest
    	// point along the segment. The miss test is strict, so a tangent counts as a miss.
    	boolean ans = false;
    	CVec3 vv = new CVec3(rvec);			// レイベクトル
    	CVec3 vc = new CVec3(spos.x-rpos.x,spos.y-rpos.y,spos.z-rpos.z);	// レイ始点から球の中心点へ
    	float vvc = vv.dot(vc);				// コサイン(α)
    	// A negative projection means the start point is the closest point to the centre.
    	if(vvc < 0) {
    		ans = (spos.length(rpos) < sr);	// 逆向きにある最短距離
    	} else {
        	float vv2 = vv.dot(vv);
        	// A projection beyond |rvec|² means the end point is closest.
        	if(vvc > vv2) {
        		vv.add(rpos,rvec);	//　レイ終点
        		ans = ((float)Math.pow(spos.length(vv),2) < (float)Math.pow(sr,2));
        	} else {
        		float vc2 = vc.dot(vc);
        		// Squared perpendicular distance. For example, a ray from the origin along
        		// (10,0,0) and a sphere at (5,3,0) with r = 4 give 34 − 25 = 9 < 16, a hit. A zero
        		// rvec gives 0/0 = NaN here and so a miss.
        		float x2 = vc2-(vvc/vv2)*vvc;	// 三平方
        		ans = (x2 < (float)Math.pow(sr,2));
        	}
    	}
    	return ans;
    }

	/**
	 * Viewport matching the 960×540 virtual screen used by the projection helpers.
	 */
	private static int[] s_view = new int[]{0,0,960,540};
	public static void glPushMatrix() {
		System.arraycopy(m_mMtx,0, matrixCopy,0, 16);
		// Pushes a fresh clone, so later changes to m_mMtx do not alter saved entries.
		mMatrixs.add(matrixCopy.clone());
	}

	public static void glPopMatrix() {
		// Popping an empty stack leaves m_mMtx unchanged.
		if(mMatrixs.size() == 0)
			return;
		float[] m = mMatrixs.remove(mMatrixs.size()-1);
		System.arraycopy(m,0, m_mMtx,0, 16);
	}
	
	//--------------------------------
	// 3D → 2Dの位置へ
	public static int[] convert3d2d(float x,float y,float z) {
		int[] ans = new int[2];
		float[] m = new float[]{0,0,0};
		GLU.gluProject(x,y,z, Rpn00Renderer.m_mV,0, Rpn00Renderer.m_mP,0, s_view,0,m,0);
		ans[0] = (int)m[0];
		// gluProject measures y from the bottom; subtracting it from 540 gives top-down screen
		// pixels, truncated toward zero.
		ans[1] = 540-(int)m[1];
		return ans;
	}

	//--------------------------------
	// 2D → 3Dの位置へ
	public static float[] convert2d3d(int x,int y) {
		float[] pos = new float[]{0,0,0,0};
		// Window depth 0 is the near plane. y goes in unflipped, so it is measured from the
		// bottom.
		GLU.gluUnProject(x,y,0, Rpn00Renderer.m_mV,0, Rpn00Renderer.m_mP,0, s_view,0,pos,0);
		// Android's gluUnProject returns homogeneous (x, y, z, w), so the point is divided by w
		// when w is non-zero.
		if(pos[3] != 0) {
			pos[0] /= pos[3];
			pos[1] /= pos[3];
			pos[2] /= pos[3];
		}
		return pos;
	}
    
	// エラーチェック
	public static void checkGlError(String op) {
		int error;
		// GL can hold several error flags at once, so the loop drains and prints each one with the
		// op label.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			System.out.println("["+op+"]"+error);
		}
	}

}
