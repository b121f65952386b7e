/*
 * Builds GLES 2.0 shader programs from assets and caches their handles by program number.
 * makeProgram(no) compiles "<no>.vsc" and "<no>.fsc" through loadShader, links them into
 * m_nPrg[no], and stores uniform and attribute locations at the same index of the public arrays
 * for drawing code to use. Each call needs a GL context current on the calling thread, and no must
 * be below SHADER_MAX.
 */
package com.valdeza.Rpn00;

import android.opengl.GLES20;

import java.io.InputStream;

public class CShader {
	private  static final int SHADER_MAX = 8;
	
	public static int[] m_nPrg = new int[SHADER_MAX];
	public static int[] m_pTex0 = new int[SHADER_MAX];
	public static int[] m_pTex1 = new int[SHADER_MAX];
	public static int[] m_pTex2 = new int[SHADER_MAX];
	public static int[] m_pTex3 = new int[SHADER_MAX];
	public static int[] m_pP = new int[SHADER_MAX];
	public static int[] m_pV = new int[SHADER_MAX];
	public static int[] m_pW = new int[SHADER_MAX];
	public static int[] m_pT = new int[SHADER_MAX];
	public static int[] m_pCamPos = new int[SHADER_MAX];
	public static int[] m_pLightPos = new int[SHADER_MAX];
	public static int[] m_pPos = new int[SHADER_MAX];
	public static int[] m_pNml = new int[SHADER_MAX];
	public static int[] m_pUV = new int[SHADER_MAX];
	public static int[] m_pTxl0 = new int[SHADER_MAX];
	public static int[] m_pTxl1 = new int[SHADER_MAX];
	public static int[] m_pMat = new int[SHADER_MAX];
	public static int[] m_pAlpha = new int[SHADER_MAX];
	public static int[] m_pChrOff = new int[SHADER_MAX];


	public static void makeProgram(int no) {
		int vertexShader;
		int fragmentShader;
	
		vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, no);
		fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, no);
		m_nPrg[no] = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_nPrg[no],vertexShader);
		GLES20.glAttachShader(m_nPrg[no],fragmentShader);
		GLES20.glLinkProgram(m_nPrg[no]);
		
		// Every program looks up the same matrix, texture and vertex attribute names; GL returns
		// -1 for any name the program does not use.
		m_pP[no] = GLES20.glGetUniformLocation(m_nPrg[no], "i_mP");
		m_pV[no] = GLES20.glGetUniformLocation(m_nPrg[no], "i_mV");
		m_pW[no] = GLES20.glGetUniformLocation(m_nPrg[no], "i_mW");
		m_pTex0[no] = GLES20.glGetUniformLocation(m_nPrg[no], "i_tTex0");
		m_pPos[no] = GLES20.glGetAttribLocation(m_nPrg[no], "i_vPos");
		m_pNml[no] = GLES20.glGetAttribLocation(m_nPrg[no], "i_vNml");
		m_pUV[no] = GLES20.glGetAttribLocation(m_nPrg[no], "i_vUV");
		
		// Only programs 0 to 2 look up extra locations; for other numbers those entries are not
		// touched.
		switch(no) {
		case 0:
			m_pT[no] = GLES20.glGetUniformLocation(m_nPrg[no], "i_mT");
			m_pAlpha[no] = GLES20.glGetUniformLocation(m_nPrg[no], "i_fAlpha");
			break;
		case 1:
			m_pChrOff[no] = GLES20.glGetUniformLocation(m_nPrg[no], "i_vChrOff");
			break;
		case 2:
			m_pChrOff[no] = GLES20.glGetUniformLocation(m_nPrg[no], "i_vChrOff");
			break;
		}
	}
	
	private static int loadShader(int type, int no){
		String sc = null;
		byte[] buf = new byte[1024 * 100];
		int shader;
	
		shader = GLES20.glCreateShader(type);	// シェーダーを作成
		if(shader != 0){
			// シェーダーのソースコードを読み込んで適用
			try {
		 		// The asset name is the program number plus an extension chosen by shader type,
		 		// for example 1.fsc for the fragment shader of program 1.
		 		InputStream is = CUtil.m_pAm.open("" + no + ((type == GLES20.GL_VERTEX_SHADER) ? ".vsc" : ".fsc"));
				if(is.read(buf) == -1) {System.out.println("[ERR]loadShader:shader not read!!");}
				// trim removes the NUL bytes left in the unused part of the 100 KiB buffer, since
				// they fall below U+0020.
				sc = new String(buf, "Shift_JIS").trim();
				is.close();
			} catch (Exception ex) {
				System.out.println("[ERR]vsc:" + ex);
			}
			GLES20.glShaderSource(shader, sc);
			GLES20.glCompileShader(shader);
	
			// コンパイルエラーチェック
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			// A failed compile logs GL's info log, deletes the shader and returns 0 in place of
			// its handle.
			if(compiled[0] == 0){
				System.out.println("[ERR]Could not compile shader[" + no + "]" + type + ":" + GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
	
		return shader;
	}
}
