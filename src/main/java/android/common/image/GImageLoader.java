/*
 * Wraps Glide to show images in an ImageView, mostly fetched by id from an image server whose base
 * URL is set once through the static config call. Id-based loads turn the id and an optional size
 * into a server URL through getImageUrl, then hand it to Glide with optional placeholder, fallback
 * and error drawables. Other methods load local files, resource ids or bundled asset JPEGs. The
 * base URL is static, so config must run before any id-based load, or getImageUrl throws.
 */
package android.common.image;

import android.common.UrlUtility;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * 图片加载工厂
 */
public class GImageLoader {
    private static GImageLoader sInstance;
    /**
     * Base server address used by every id-based load; it stays null until config is called.
     */
    private static String _serviceUrl;
    private GImageLoader() {}

    /**
     * Creates the instance on first use; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static GImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (GImageLoader.class) {
                if (sInstance == null)
                    sInstance = new GImageLoader();
            }
        }
        return sInstance;
    }

    /**
     * 初始化图片加载器
     * @param context
     * @param baseUrl 图片提供服务器地址
     */
    public static void config(Context context, String baseUrl) {
        _serviceUrl = baseUrl;
        Glide
                .get(context)
                .setMemoryCategory(MemoryCategory.HIGH);
    }

    /**
     * 展示图片
     * @param context
     * @param imageId 图片ID
     * @param imageView 图片控件
     */
    public void displayImage(Context context, String imageId, ImageView imageView) {
        // Resolves to the width/height overload with both values zero, which gives the unsized URL
        // and no placeholder drawable.
        displayImage(context, imageId, 0, 0, imageView);
    }

    /**
     * 展示图片
     * @param context
     * @param imageId 图片ID
     * @param placeholder 默认未加载完成占位图片
     * @param imageView 图片控件
     */
    public void displayImage(Context context, String imageId, int placeholder, ImageView imageView) {
        // Passes the placeholder as resId, so the same drawable shows while loading, for a null
        // model and on error.
        displayImage(context, imageId, placeholder, 0, 0, imageView);
    }

    /**
     * 展示图片
     * @param context
     * @param imageId 图片ID
     * @param resId 出错占位图
     * @param width 指定宽度
     * @param height 指定高度
     * @param imageView 图片控件
     */
    public void displayImage(Context context, String imageId, int resId, int width, int height, ImageView imageView) {
        // A null id skips the load entirely, and the view keeps whatever it already shows.
        if (imageId != null) {
            String url = getImageUrl(imageId, width, height);
            Glide.with(context)
                    .load(url)
                    .placeholder(resId)
                    .fallback(resId)
                    .error(resId)
                    .into(imageView);
        }
    }

    /**
     * 展示图片
     * @param context
     * @param imageId 图片ID
     * @param width 指定宽度
     * @param height 指定高度
     * @param imageView 图片控件
     */
    public void displayImage(Context context, String imageId, int width, int height, ImageView imageView) {
        String url = getImageUrl(imageId, width, height);
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 展示图片
     * @param context
     * @param imageId 图片Id
     * @param resId 出错占位图
     * @param imageView
     */
    public void displayImage(Context context, String imageId, int resId, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        String url = getImageUrl(imageId, 0, 0);
        // Crops to fill the view and reports success or failure to the caller's listener; width
        // and height are zero, so this always requests the unsized image.
        Glide.with(context).load(url).centerCrop().placeholder(resId).fallback(resId).error(resId).listener(listener).into(imageView);
    }

    private String getImageUrl(String imageId, int width, int height) {
        String url;
        if (!TextUtils.isEmpty(_serviceUrl)) {
            // Both sizes must be non-zero to request a resized image; for example, 200 by 0 falls
            // through to the plain download URL.
            if (width != 0 && height != 0) {
                url = UrlUtility.format("util/ImageDownloadBySize?imageId={0}&width={1}&height={2}", imageId, width, height);
            }else {
                url = UrlUtility.format("util/ImageDownload?imageId={0}", imageId);
            }
        }else {
            // Thrown when config was never called or was given an empty base URL.
            throw new RuntimeException("the baseUrl of the ImageLoader is can not be NULL");
        }

        // The relative path, such as util/ImageDownload?imageId=abc, is joined onto the configured
        // server address.
        return UrlUtility.combine(_serviceUrl, url);
    }

    /**
     * 展示本地file
     * @param context
     * @param path 图片路径
     * @param imageView
     */
    public void displayLocalFile(Context context, String path, ImageView imageView) {
        File file = new File(path);
        // A missing file is ignored, and the view keeps its current image.
        if (file.exists())
            Glide.with(context).load(file).into(imageView);
    }

    /**
     * 展示本地file
     * @param context
     * @param path 图片路径
     * @param imageView
     */
    public void displayLocalFile(Context context, String path, ImageView imageView, int width, int height) {
        File file = new File(path);
        if (file.exists())
            Glide.with(context).load(file).override(width, height).into(imageView);
    }

    /**
     * 展示本地资源图片
     * @param context
     * @param rId 图片资源Id
     * @param imageView
     */
    public void displayAssestFile(Context context, int rId, ImageView imageView) {
        // Zero is never a valid Android resource id, so it is treated as no image.
        if (rId != 0)
            Glide.with(context).load(rId).into(imageView);
    }

    /**
     * 清除缓存
     * @param context
     */
    public void clearCache(final Context context) {
        // Glide clears its memory on the main thread only.
        Glide.get(context).clearMemory();
        // Glide's disk cache clear does blocking file work and must not run on the main thread, so
        // it gets a thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    public void displayAssetImage(Context context, String fileId, int resId, ImageView imageView) {
        // Points at the bundled asset named fileId plus .jpg; memory and disk caching are both
        // off, so each call decodes the asset afresh.
        Uri url = Uri.parse("file:///android_asset/" + fileId + ".jpg");
        Glide.with(context)
                .load(url)
                .fitCenter()
                .fallback(resId)
                .error(resId)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .into(imageView);

    }

    public void getBitmap(Context context, String imageId, int resId, SimpleTarget<Bitmap> simpleTarget)
    {
        // Delivers a centre-cropped Bitmap to the given target instead of a view, with no fade
        // animation; a null id does nothing.
        if(imageId!=null){
            String url = getImageUrl(imageId, 0, 0);
            Glide.with(context).load(url).asBitmap().centerCrop().placeholder(resId).fallback(resId).error(resId).dontAnimate().into(simpleTarget);
        }
    }
}
