/*
 * Supplies Fresco's in-memory bitmap cache limits based on the app's memory class from
 * ActivityManager. The total size comes from getMaxCacheSize, and the other limits depend on the
 * Android version.
 */
package com.eldanex.commerce.bean;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.eldanex.commerce.lib.utils.LogUtils;

public class FrescoCacheParams implements Supplier<MemoryCacheParams> {
    private static String Tag = FrescoCacheParams.class.getSimpleName();



    private ActivityManager activityManager;
    public FrescoCacheParams(ActivityManager activityManager){
        this.activityManager=activityManager;
    }
    @Override
    public MemoryCacheParams get() {
       int maxCacheSize=getMaxCacheSize();
        LogUtils.e(Tag, "fresco cache size = " + maxCacheSize);
       MemoryCacheParams memoryCacheParams;
       if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
           LogUtils.e(Tag, "fresco cache size 11111111");
           // Fresco's argument order is max cache size, max entries, eviction queue size, eviction
           // queue entries and max entry size. On Lollipop and later this gives 56 entries, a
           // third of the size for eviction, 10 eviction entries and 2 MB per entry.
           memoryCacheParams=new MemoryCacheParams(maxCacheSize, 56, maxCacheSize / 3,10, 2 * 1024 * 1024);
       }else{
           LogUtils.e(Tag, "fresco cache size 22222222");
           memoryCacheParams=new MemoryCacheParams(maxCacheSize, 256, Integer.MAX_VALUE, Integer.MAX_VALUE,  Integer.MAX_VALUE);
       }
        return memoryCacheParams;
    }

    private int getMaxCacheSize() {
        // The memory class is in megabytes and is converted to bytes; for example, 128 becomes
        // 134217728.
        final int maxMemory =Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
        final int maxCacheSize;

        // Under 32 MB the cache is 4 MB, under 64 MB it is 6 MB, and otherwise it is a quarter of
        // the memory; for example, 128 MB gives 32 MB. The 8 MB branch applies only at SDK 9 or
        // lower.
        if (maxMemory < 32* 1024* 1024) {
            maxCacheSize =4* 1024 * 1024;
        } else if (maxMemory < 64 * 1024 * 1024) {
            maxCacheSize=6* 1024 * 1024;
        }else {
            if (Build.VERSION.SDK_INT > 9) {
                LogUtils.e(Tag, "==========>  getMaxCacheSize :"+maxMemory / 4);
                maxCacheSize=maxMemory / 4;
            }else{
                maxCacheSize=8* 1024 * 1024;
            }

        }
        return maxCacheSize;
    }
}
