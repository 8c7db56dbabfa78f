package com.eldanex.commerce.bean;

import com.eldanex.commerce.utils.UploadUserHeadUtils;

/**
 * What an image upload needs: the file, whose image it is, which image (uploadType, e.g.
 * "imgBig") and where the answer goes.
 */
public class UploadImg {
    public String filePath;
    public long userId;
    public String uploadType;
    public UploadUserHeadUtils.OnUploadImgCallback callback;
}
