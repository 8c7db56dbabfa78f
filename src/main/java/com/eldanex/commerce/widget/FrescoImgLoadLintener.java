package com.eldanex.commerce.widget;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Base for listeners of a Fresco image load (a drawee controller listener); subclasses override
 * the outcomes they act on. A failure is logged.
 */
public class FrescoImgLoadLintener extends BaseControllerListener<ImageInfo> {

    @Override
    public void onFailure(String id, Throwable throwable) {
        LogUtils.w("FrescoImgLoadLintener", "image " + id + " failed to load: " + throwable);
    }
}
