package com.valdeza.Rpn00;

import java.io.InputStream;
import java.util.Random;

/**
 * Fixed point with 12 fraction bits. FX32_ONE is 4096 and fxPI is 12868, which is π·4096.
 */
public class CMath {
	/* 20.12固定小数点 */
    public static final int FX32_SHIFT			= (12);
    public static final int FX32_1_2PI			= (652);/* 1/(2*pi)			*/
    public static final int FX32_2_PI			= (2607);/* 2/pi			*/
    public static final int FX32_2PI			= (25736);/* 2*pi			*/
    public static final int FX32_HALF			= (1 << (FX32_SHIFT - 1));
    public static final int FX32_ONE			= (1 << FX32_SHIFT);
    public static final int FX32_TWO			= (2 << FX32_SHIFT);
    
    public static final int fxPI		= 12868;	/* PI */
    public static final int fx2PI		= 25736;	/* 2PI */
    public static final int FX32_QUARTER		= (1 << (FX32_SHIFT - 2));
    
    private  static Random r = new Random();
    
    /**
     * One quarter wave as 4096 entries, each read as a big-endian 16-bit value from sin.dat.
     */
    private static int[] _sin_tab = new int[4096];
	
	/**
	 * 初期化
	 */
    public void init() {
    	InputStream is;
    	
    	try {
    		is = CUtil.m_pAm.open("sin.dat");
			for(int i = 0; i < 4096; i++) {_sin_tab[i] = (is.read() << 8) | is.read();}
			is.close();
		} catch (Exception ex) {
			System.out.println("[ERR]CMath.init:" + ex);
		}
    }
    /**
     * 乱数をもらう
     * @return 乱数値
     */
    public static int rand() {
    	return Math.abs(r.nextInt()) & 0x7fffffff;
    }
    /**
     * 絶対値
     * @param n	nの絶対値を求める
     * @return 絶対値
     */
    public static int abs(int n) {
    	return (n < 0) ? -n : n;
    }
    /**
     * 0,1、-１を返す
     * @param n	nの符号を求める
     * @return 符号(0,1,-1)
     */
    public static int sign(int n) {
    	return (n == 0) ? 0 : (n < 0) ? -1 : 1;
    }
    /**
     * 最大値、最小値のチェック
     * @param n	値
     * @param min	最小値
     * @param max	最大値
     * @return 最小値から最大値の间の値
     */
    public static int clamp(int n, int min, int max) {
    	return (n < min) ? min : (n > max) ? max : n;
    }
    /**
     * 固定少数を整数にする
     * @param n　固定少数のｎ
     * @return 整数値
     */
	public static int fx2i(int n) {
		return n >> FX32_SHIFT;
	}
	/**
	 * 固定少数にする
	 * @param n	整数値n
	 * @return	固定少数表示
	 */
	public static int i2fx(int n) {
		return n << FX32_SHIFT;
	}
    /**
     * 固定少数の乗算
     * @param v1	乗数
     * @param v2	被乗数
     * @return	答
     */
	public static int fx_mul(int v1, int v2) {
		// The long product keeps v1*v2 from overflowing before the shift.
		return (int) ((((long)v1) * v2) >> FX32_SHIFT);
	}
    /**
     * 固定少数の除算
     * @param v1	被除数
     * @param v2	除数
     * @return	答
     */
	public static int fx_div(int v1, int v2) {
		// A v2 of zero throws ArithmeticException.
		return (int) ((((long)v1) << FX32_SHIFT) / v2);
	}
	
    /**
     * 固定少数のSIN値を返す
     * @param n	角度
     * @return	SIN値
     */
	public static int fx_sin(int n) {
        long angle = n;
        int value;

        // Negative angles are raised one whole turn per pass.
        while(angle < 0) {angle += fx2PI;}	/* 2PIの範囲 */
	    // Converts radians to quarter turns. The low 12 bits are the position within the quarter,
	    // bit 12 mirrors the index and bit 13 negates. fxPI/2 (6434) gives 4095, the last table
	    // entry.
	    angle = fx_mul((int)angle, FX32_2_PI);	/* 2/PIをかける */
        if(((angle & FX32_ONE) > 0)) {	/* 四分の一区間 */
        	value = _sin_tab[4095 - ((int)angle & 0xfff)] >> 3;
        }
        else {
        	value = _sin_tab[(int)angle & 0xfff] >> 3;
        }
        if((angle & (FX32_TWO)) > 0) {value = -value;}	/* 後半は負 */
        return value;
    } 
	/**
	 * 固定少数のCOS値を返す
	 * @param n	角度
	 * @return	COS値
	 */
    public static int fx_cos(int n) {
        long angle = n;
        int value;

        while(angle < 0) {angle += fx2PI;}	/* 2PIの範囲 */
	    // Adding a quarter turn gives cos(x) = sin(x + π/2).
	    angle = fx_mul((int)angle, FX32_2_PI) + FX32_ONE;	/* 2/PI */
        if(((angle & FX32_ONE) > 0)) {	/* 四分の一区間 */
        	value = _sin_tab[4095 - ((int)angle & 0xfff)] >> 3;
        }
        else {
        	value = _sin_tab[(int)angle & 0xfff] >> 3;
        }
        if((angle & (FX32_TWO)) > 0) {value = -value;}	/* 後半は負 */
        return value;
    } 
    /**
     * アークタンジェント２
     */
    public static int fx_atan2(int y, int x) {
        int r;
        int ay;

        // The divisors below are always positive: x+ay when x>=0, and ay-x when x<0.
        if(y != 0) {
	        ay = Math.abs(y);
	        if(x >= 0) { /* 第１、４象限 */
	            r = fx_div(x - ay, x + ay);
	            // 3217 is fxPI/4 and 9651 is 3·fxPI/4. atan2(1,1) gives r=0, so the result is
	            // 3217. Output is in fixed-point radians.
	            r = fx_mul(804, fx_mul(fx_mul(r, r), r)) - fx_mul(4021, r) + 3217;
	        }
	        else { /* 第２、３象限 */
	            r = fx_div(x + ay, ay - x);
	            r = fx_mul(804, fx_mul(fx_mul(r, r), r)) - fx_mul(4021, r) + 9651;
	        }
	        if(y < 0) {r = -r;}
        }
        else {r = (x > 0) ? 0 : -fxPI;}
        return r;
    }
    /**
     * イージング（動きの制御
     */
    public static int fx_ease(int rate){
        // Computes rate²·(3−2·rate). Inputs 0, FX32_HALF and FX32_ONE give 0, 2048 and 4096.
        return fx_mul(fx_mul(rate, rate), FX32_ONE + FX32_TWO - fx_mul(FX32_TWO, rate));
    }
    /**
     * 平方根
     * @param a　引数
     * @return	平方根値
     */
    public static int fx_sqrt(int a) {
        // Integer square root of the raw value with no rescaling, so fx_sqrt(FX32_ONE) is 64. A
        // negative input gives 0.
        return (int) Math.sqrt(a);
    }
    /**
     * 正規化ベクトル
     * @param vx	X値
     * @param vy	Y値
     * @return	正規化値
     */
    public static int[] v2x_normalize(int vx, int vy) {
        int l;
        int[] ret = new int[2];
        // Components must stay within ±46340 so the int squares do not overflow.
        int[] val = new int[] {vx * vx, vy * vy};
        
        l = val[0] + val[1];
        l = fx_sqrt(l);
        // A zero vector keeps l at 0 and returns (0,0). For (3,4), l=5 and the result is
        // (2457,3276), about (0.6,0.8).
        if(l > 0) {l = fx_div(FX32_ONE, l);}
        ret[0] = fx_mul(vx, l);
        ret[1] = fx_mul(vy, l);
        
        return ret;
    }
    /**
     * ベクトルの長さ
     * @param vx	X値
     * @param vy	Y値
     * @return	長さ
     */
    public static int v2x_length(int vx, int vy) {
        return fx_sqrt((vx * vx) + (vy * vy));
    }
}
