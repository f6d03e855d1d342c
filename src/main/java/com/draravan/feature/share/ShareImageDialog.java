/*
 * Shows a screenshot preview above the platform chooser that ChooserDialog builds. It also offers
 * a helper that decodes an image file at reduced size for such a preview.
 */
package com.draravan.feature.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.draravan.m.lib.R;

import java.util.List;

/**
 * 截屏分享框: 在平台选择框上方预览将要分享的截图
 */
public class ShareImageDialog extends ChooserDialog {

    /**
     * @param thumb  预览图(加了水印的截图), 为空时预览原图
     * @param bitmap 原截图
     */
    public ShareImageDialog(Activity activity, List<SharePlatform> targets, Bitmap thumb, Bitmap bitmap) {
        super(activity, targets);
        // The watermarked thumbnail wins over the raw screenshot; when both are null the preview
        // view is left as the layout has it.
        Bitmap preview = thumb != null ? thumb : bitmap;
        if (preview != null) {
            ImageView previewView = findViewById(R.id.iv_share_preview);
            previewView.setImageBitmap(preview);
            previewView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按采样率解码图片文件, 采样后的宽高都不小于 reqSize. 例如 4000x3000 的图片、reqSize 300
     * 得到 inSampleSize 8, 即 500x375. 解码失败返回 null
     */
    public static Bitmap decodeSampled(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight and allocates no
        // pixels; the null return below covers files whose size could not be read.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The loop doubles only while both halved sides stay at or above reqSize, so the smaller
        // side decides: a 1000x200 image with reqSize 300 keeps sample size 1 and decodes at full
        // size.
        while (options.outWidth / (sampleSize * 2) >= reqSize
                && options.outHeight / (sampleSize * 2) >= reqSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
