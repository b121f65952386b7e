/*
 * Camera state lives in static fields, so every CCamera instance shares one position, look point
 * and target. setTarget stores a goal and clears m_bTarget, and each later update call steps
 * m_vLook toward that goal until it is close enough.
 */
package com.valdeza.Rpn00;

public class CCamera {
	public static final float	HEIGHT	= 0;
	private static final float	TARGET_MOVE = 0.100f;
	
	public static CVec3 m_vPos		= new CVec3(0,1,0);
	public static float m_fAngle	= 4.71238f;
	public static CVec3 m_vUp		= new CVec3(0,1,0);
	public static CVec3 m_vLook		= new CVec3(0,0,0);
	
	public static CVec3 m_vTarget	= new CVec3();
	public static boolean m_bTarget = true;
	private static CVec3 tv = new CVec3();

	public void update() {
		if (!m_bTarget) {
			// tv is scratch space reused on every call. Each axis whose offset is larger than
			// TARGET_MOVE is moved one TARGET_MOVE step against the sign of the offset. For
			// example, an x offset of -0.35 adds 0.1 to m_vLook.x.
			tv.sub(m_vLook, m_vTarget);
			if (tv.x < 0) {
				if (tv.x < -TARGET_MOVE) {
					m_vLook.x += TARGET_MOVE;
				}
			} else {
				if (tv.x > TARGET_MOVE) {
					m_vLook.x -= TARGET_MOVE;
				}
			}
			if (tv.y < 0) {
				if (tv.y < -TARGET_MOVE) {
					m_vLook.y += TARGET_MOVE;
				}
			} else {
				if (tv.y > TARGET_MOVE) {
					m_vLook.y -= TARGET_MOVE;
				}
			}
			if (tv.z < 0) {
				if (tv.z < -TARGET_MOVE) {
					m_vLook.z += TARGET_MOVE;
				}
			} else {
				if (tv.z > TARGET_MOVE) {
					m_vLook.z -= TARGET_MOVE;
				}
			}
			// Uses the offset measured before this call's steps. Below 0.2 the goal counts as
			// reached and stepping stops.
			if (tv.length() < TARGET_MOVE *2) {
				m_bTarget = true;
			}
		}
	}
	
	public void move(float ang) {
	}
	
	public void setTarget(float x,float y,float z) {
		m_vTarget.x = x; 
		m_vTarget.y = y;
		m_vTarget.z = z;
		m_bTarget = false;
	}

}
