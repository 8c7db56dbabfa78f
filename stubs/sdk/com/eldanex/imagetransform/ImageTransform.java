/*
 * Stand-in for the native GPU beauty filter (com.eldanex.imagetransform.ImageTransform). There is no
 * GPU here, so isGpuUseful answers false and the app uses the CPU filter; a beauty filter made here is
 * that same filter (LibFilter).
 */
package com.eldanex.imagetransform;

import com.eldanex.mediafilter.LibFilter;

import java.util.ArrayList;
import java.util.List;

public class ImageTransform {
	private final List<Integer> mFilters = new ArrayList<Integer>();

	public boolean isGpuUseful() {
		return false;
	}

	/** Makes a beauty filter for width x height frames of inType to outType (LibFilter's types). */
	public long initBeauty(int width, int height, int smooth, int white, int inType, int outType) {
		int handle = LibFilter.EffectInit(width, height);
		LibFilter.ImageTypeInfo types = new LibFilter.ImageTypeInfo();
		types.m_iInType = inType;
		types.m_iOutType = outType;
		LibFilter.EffectSetOptions(handle, LibFilter.OPTION_IMAGE_TYPE, types);
		LibFilter.BeautyMagicInfo beauty = new LibFilter.BeautyMagicInfo();
		beauty.m_iEnable = 1;
		beauty.m_iSmoothValue = smooth;
		beauty.m_iWhiteValue = white;
		LibFilter.EffectSetOptions(handle, LibFilter.OPTION_BEAUTY, beauty);
		mFilters.add(handle);
		return handle;
	}

	public void beauty(long handle, byte[] in, byte[] out) {
		LibFilter.Effect((int) handle, in, in.length, out, out.length);
	}

	public void releaseBeauty(long handle) {
		LibFilter.EffectClose((int) handle);
		mFilters.remove(Integer.valueOf((int) handle));
	}

	/** Releases the filters still open. */
	public void close() {
		for (int handle : mFilters) {
			LibFilter.EffectClose(handle);
		}
		mFilters.clear();
	}
}
