/*
 * Wraps an OpenGL ES 2.0 texture. createTexture decodes an asset image through CUtil.m_pAm, and
 * createInstance uploads it and records its size and GL id. bind and unbind attach it to unit 0
 * for a shader program, and dispose deletes it. Every call needs the GL context current on the
 * calling thread.
 */
package com.valdeza.Rpn00;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

public class CTexture {

	public  int m_nWidth;
	public  int m_nHeight;
	public  int m_nTexId;

	public void bind(int nPrg) {
		// An id of 0 marks a texture that was never created or was disposed, so nothing is bound.
		if (m_nTexId != 0) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_nTexId);
			// glUniform writes to the program in use, so program nPrg must be active when this
			// runs.
			GLES20.glUniform1i(CShader.m_pTex0[nPrg], 0);
		}
	}

	public void unbind(int nPrg) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glUniform1i(CShader.m_pTex0[nPrg], 0);
	}
	
	public void dispose() {
		if (m_nTexId != 0) {
			GLES20.glDeleteTextures(1, new int[]{m_nTexId}, 0);
			// Zeroing the id makes a second dispose, and any later bind, do nothing.
			m_nTexId = 0;
		}
	}

	public static CTexture createInstance(Bitmap pBitmap, int filter) {
		CTexture pInstance = new CTexture();
		int[] nTexId = new int[1];
		GLES20.glGenTextures(1, nTexId, 0);
		pInstance.m_nTexId  = nTexId[0];
		pInstance.m_nWidth = pBitmap.getWidth();
		pInstance.m_nHeight = pBitmap.getHeight();

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pInstance.m_nTexId);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pBitmap, 0);

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
		// Filter 0 selects linear smoothing; any other value selects nearest, which gives hard
		// pixel edges.
		if (filter == 0) {
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		} else {
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		}
		// Unbinding leaves no texture bound, so later GL calls cannot change this one by accident.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return pInstance;
	}

	public static CTexture createTexture(String pName, int filter) throws IOException {
		AssetManager asset = CUtil.m_pAm;
		InputStream in = asset.open(pName);
		Bitmap pBitmap = BitmapFactory.decodeStream(in);
		CTexture pInstance = createInstance(pBitmap, filter);
		// texImage2D has already copied the pixels to GL, so the bitmap can be recycled here.
		pBitmap.recycle();
		in.close();
		return pInstance;
	}
}
