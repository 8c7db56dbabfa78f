/*
 * Holds a room's audio format: codec type, sample rate, channels, bits per sample, bandwidth and
 * per-pack time.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_AUDIO_CONFIG_INFO implements Serializable {
	public byte m_byCodeType;
	public int m_dwSamplesPerSec;
	public short m_wChannels;
	public short m_wBitsPerSample;
	public short m_wBandWidth;
	public short m_wPerPackTimes;
}
