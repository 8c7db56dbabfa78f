package com.eldanex.commerce.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** Fresco loading helpers. */
public class FrescoUtil {

	/** Shows the picture at url decoded at about width x height pixels; an empty url clears the view. */
	public static void displayImgWithResize(SimpleDraweeView view, String url, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			view.setImageURI((Uri) null);
			return;
		}
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
				.setResizeOptions(new ResizeOptions(width, height)).build();
		view.setController(Fresco.newDraweeControllerBuilder().setOldController(view.getController())
				.setImageRequest(request).build());
	}
}
