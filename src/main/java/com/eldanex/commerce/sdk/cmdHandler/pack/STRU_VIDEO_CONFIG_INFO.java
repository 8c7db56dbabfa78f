/*
 * Carries a video configuration: codec type, frame width and height, colour space, frame rate and
 * quality.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_VIDEO_CONFIG_INFO implements Serializable {
	public byte m_byCodeType;
	public short m_sFrameWidth;
	public short m_sFrameHeight;
	public short m_sColorSpace;
	public short m_sFramesPerSec;
	public byte m_byVideoQuality;
}
