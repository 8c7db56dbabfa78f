/*
 * Builds social shares of a live broadcast through ShareSDK. share maps a ShareType to a ShareSDK
 * platform and a numeric platform id, buildShareParam fills a ShareParams with a title, text, an
 * image and a share-page link whose query carries values signed by getShareSignParam, and doShare
 * hands these to the platform once the caller's listener is attached. getImagetFromCache turns an
 * image URL into a file path in Fresco's main disk cache so that the Weibo branch can attach a
 * local image.
 */
package com.eldanex.commerce.sdk.room;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.net.http.SignHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShareUtils {

    /**
     * Each integer code equals the index of its tag in shareTagArray, e.g. WECHAT 0, WEIBO 2,
     * QZONE 4.
     */
    public static final int QQ_VALUE=3;
    public static final int WECHAT_VALUE=0;
    public static final int WECHAT_FRIENDS_VALUE=1;
    public static final int WEIBO_VALUE=2;
    public static final int QZONE_VALUE=4;



    public static final String QQ_TAG="QQ";
    public static final String WECHAT_TAG="WECHAT";
    public static final String WECHAT_FRIENDS_TAG="WECHAT_FRIENDS";
    public static final String WEIBO_TAG="WEIBO";
    public static final String QZONE_TAG="QZONE";

    /**
     * Ordered so that shareTagArray[QQ_VALUE] is QQ_TAG, and likewise for every other code.
     */
    public static final String[] shareTagArray={WECHAT_TAG,WECHAT_FRIENDS_TAG,WEIBO_TAG,QQ_TAG,QZONE_TAG};


    private static final String Tag=ShareUtils.class.getSimpleName();

    public static final int SHARE_SUCESS=4000;
    public static final int SHARE_FAIL=4001;
    public static final int SHARE_CANCLE=4003;
    public static final int SHARE_SUCESS2=4004;
    public static final int SHARE_FAIL2=4005;
    public static final int SHARE_CANCLE2=4006;


    public static final int SHARE_TIP_NOT_HAD_SHOW=0;
    public static final int SHARE_TIP_HAD_SHOW=1;

    public static String SHARE_TAG="share";

    /**
     * Returns the absolute path of the image's encoded bytes in the main file cache, or an empty
     * string when there is no entry. The key is built from the URI alone with a null caller
     * context, so only images already fetched for this exact URI are found. The cast requires that
     * the disk cache hands back file-backed resources.
     */
    public static String getImagetFromCache(String urlString){
        String imagePath="";
        ImageRequest imageRequest=ImageRequest.fromUri(urlString);

        CacheKey cacheKey=DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest,null);
        if(ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)){
            BinaryResource resource= ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            File file=((FileBinaryResource)resource).getFile();
            imagePath=file.getAbsolutePath();

        }
        return imagePath;
    }

    public enum ShareType{QQ,QQZone,WChat,WChatFriends,WeiBo}

    public static void share(ShareType shareType,PlatformActionListener listener,String userId,String anchorId,
                             String anchorName,String anchorImgUrl){
        Platform platfrom=null;
        // Numeric platform id. It is sent as platid in the signed link, and in buildShareParam the
        // value 2229 selects the Weibo layout.
        int uploadShareType=0;

        if(shareType!=null) {

            switch (shareType) {
                case QQ:
                    uploadShareType = 22301;
                    platfrom = ShareSDK.getPlatform(QQ.NAME);
                    break;
                case QQZone:
                    uploadShareType = 22302;
                    platfrom = ShareSDK.getPlatform(QZone.NAME);
                    break;
                case WChat:
                    uploadShareType = 22401;
                    platfrom = ShareSDK.getPlatform(Wechat.NAME);
                    break;
                case WChatFriends:
                    uploadShareType = 22402;
                    platfrom = ShareSDK.getPlatform(WechatMoments.NAME);
                    break;
                // For Weibo, SSO is turned off, and any valid stored authorization is removed
                // along with its cookies before sharing, so the user authorizes again on each
                // share.
                case WeiBo:
                    uploadShareType = 2229;
                    platfrom = ShareSDK.getPlatform(SinaWeibo.NAME);
                    platfrom.SSOSetting(false);
                    if (platfrom.isAuthValid()) {
                        platfrom.removeAccount(true);
                        ShareSDK.removeCookieOnAuthorize(true);
                    }
                    break;
            }

            // Parameters are built after the switch because the platform id chosen there is part
            // of the signed query.
            Platform.ShareParams shareParams = buildShareParam(userId, anchorName, anchorId, anchorImgUrl, uploadShareType);
            platfrom.setPlatformActionListener(listener);
            doShare(platfrom, shareParams);
        }

    }

    private static void doShare(Platform platfrom, Platform.ShareParams shareParams) {
        platfrom.share(shareParams);
    }

    @NonNull
    private static Platform.ShareParams buildShareParam(String userId, String anchorName, String anchorId, String anchorImgUrl, int uploadShareType) {
        Platform.ShareParams mShareSP=new Platform.ShareParams();
        mShareSP.setTitle("只想优雅直播，不料华丽相遇!");
        // The returned map supplies livesign and r. The link must reuse this same r so that it
        // matches the values that were signed.
        Map<String,String> shareParams=getShareSignParam(uploadShareType,userId,anchorId);

        // Weibo carries the share-page link inside the text itself and attaches only a local
        // cached image. If the avatar is not in the disk cache, no image is set.
        if(uploadShareType==2229){
            mShareSP.setText(anchorName+"(ID:"+anchorId+")正在直播～快来偶遇TA，不嗨不算玩！"
                    +String.format(Locale.CHINA,"http://share.example/static/share/share-page.html?platid=%1$d&oemid=%2$d&guagua_id=%3$s&target_guagua_id=%4$s&livesign=%5$s&r=%6$s",2229,76,userId,anchorId,shareParams.get("livesign"),shareParams.get("r")));
            if(!TextUtils.isEmpty(anchorImgUrl)){
                String path=getImagetFromCache(anchorImgUrl);
                if(!TextUtils.isEmpty(path)){
                    mShareSP.setImagePath(path);
                }
            }
        }else{
            // Other platforms share as a web page. The same signed link is used as both the title
            // URL and the page URL.
            mShareSP.setTitleUrl(String.format(Locale.CHINA, "http://share.example/static/share/share-page.html?platid=%1$d&oemid=%2$d&guagua_id=%3$s&target_guagua_id=%4$s&livesign=%5$s&r=%6$s",uploadShareType,76,userId,anchorId,shareParams.get("livesign"),shareParams.get("r")));
            mShareSP.setText(anchorName+"(ID:"+anchorId+")正在直播，你还不快来撩一波！");
            // The avatar URL is sent directly unless it is empty or the device model equals one
            // specific string. In those cases the bundled logo bitmap is sent instead, and the
            // cast requires that drawable to be a bitmap.
            if(!TextUtils.isEmpty(anchorImgUrl)&&!Build.MODEL.equals("SM-N9100")){
                mShareSP.setImageUrl(anchorImgUrl);
            }else{
                Drawable drawable = ContextCompat.getDrawable(LiveApplication.getInstance(), R.drawable.li_share_logo);
                Bitmap shareBmp=((BitmapDrawable)drawable).getBitmap();
                mShareSP.setImageData(shareBmp);
            }
            mShareSP.setShareType(Platform.SHARE_WEBPAGE);
            mShareSP.setUrl(String.format(Locale.CHINA,"http://share.example/static/share/share-page.html?platid=%1$d&oemid=%2$d&guagua_id=%3$s&target_guagua_id=%4$s&livesign=%5$s&r=%6$s",uploadShareType,76,userId,anchorId,shareParams.get("livesign"),shareParams.get("r")));

        }
        return mShareSP;
    }

    /**
     * Collects platid, the fixed oemid 76, both user ids and r, then signs them. buildShareParam
     * later reads livesign from this map, which only the addSign call can have put there.
     */
    private static Map<String, String> getShareSignParam(int platid, String userId, String anchorId) {
        Map<String, String> shareParams = new HashMap<String, String>();
        shareParams.put("platid", String.valueOf(platid));
        shareParams.put("oemid", "76");
        shareParams.put("guagua_id", userId);
        shareParams.put("target_guagua_id", anchorId);
        // r is the current time in milliseconds, so links generated at different moments carry
        // different r values.
        shareParams.put("r", String.valueOf(System.currentTimeMillis()));
        SignHelper.addSign(shareParams);
        return shareParams;
    }


}
