/*
 * A plain data holder with public mutable fields and no checks, so consumers must treat any field
 * as possibly null.
 */
package com.draravan.feature.share;

import android.graphics.Bitmap;

/**
 * 截屏事件: ScreenshotDetector posts it on the default EventBus with the decoded screenshot.
 * image, title and content fill the footer of the share picture; empty ones fall back to the
 * watermark texts.
 */
public class ScreenShotEvent {

    public Bitmap bitmap;

    /**
     * Logo URL drawn in the footer.
     */
    public String image;

    public String title;

    public String content;
}
