/*
 * Builds Glide image requests, mostly center-cropped with rounded corners, and loads them into
 * ImageViews. The void load* overloads all end in loadIntoView, which goes through
 * applyViewAndRequest, loadRounded, contextRequestWithPlaceholder and activityRequest, then calls
 * into(view). createCornerDrawable makes a GradientDrawable with the same corner shape, set as the
 * view background so it shows behind the image. The other builders return a RequestBuilder that
 * the caller must finish, usually with into. Every method is static and no state is shared between
 * calls.
 */
package com.calneno.common.util.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.calneno.common.framework.imageload.glide.transform.LabelTransform;
import com.calneno.common.framework.imageload.glide.transform.RoundedCornersTransform;
import com.app.common.util.ActivityUtil;
import com.app.common.util.AppContextHolder;
import com.app.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载工具类
 */
public class ImageLoader {

    /**
     * Names which corners get rounded. createCornerDrawable maps each value to a radii array,
     * RoundedCornersTransform receives it in loadRounded, and a null value means all four corners
     * in both places.
     */
    public enum CornerType {
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT,
        OTHER_TOP_LEFT, OTHER_TOP_RIGHT, OTHER_BOTTOM_LEFT, OTHER_BOTTOM_RIGHT,
        DIAGONAL_FROM_TOP_LEFT, DIAGONAL_FROM_TOP_RIGHT
    }

    /**
     * 加载带圆角的图片（默认背景色）
     */
    public static void loadWithCorners(ImageView view, Object url, int radius, CornerType cornerType) {
        // Uses defaultColor() as the fill of the rounded background.
        loadWithCornerColor(view, url, radius, cornerType, defaultColor());
    }

    /**
     * 加载带圆角的图片（指定背景色）
     */
    public static void loadWithCornerColor(ImageView view, Object url, int radius, CornerType cornerType, @ColorInt int cornerColor) {
        // The corner drawable becomes the view background, not a Glide placeholder, because
        // loadWithBackground passes placeholderRes 0.
        Drawable placeholder = createCornerDrawable(cornerColor, radius, cornerType);
        loadWithBackground(view, url, radius, cornerType, placeholder);
    }

    /**
     * 加载带圆角的图片（指定背景 drawable）
     */
    public static void loadWithBackground(ImageView view, Object url, int radius, CornerType cornerType, Drawable placeholder) {
        // A placeholderRes of 0 keeps applyViewAndRequest from changing the view's scale type.
        loadIntoView(view, url, radius, cornerType, 0, placeholder);
    }

    /**
     * 加载带圆角的图片（指定占位资源）
     */
    public static void loadWithPlaceholder(ImageView view, Object url, int radius, CornerType cornerType, @DrawableRes int placeholderRes) {
        // A null background leaves the view's current background as it is. A non-zero
        // placeholderRes switches the view to CENTER_INSIDE.
        loadIntoView(view, url, radius, cornerType, placeholderRes, null);
    }

    /**
     * 加载带圆角的图片（指定占位资源+背景色）
     */
    public static void loadWithPlaceholderColor(ImageView view, Object url, int radius, CornerType cornerType,
                                                @DrawableRes int placeholderRes, @ColorInt int cornerColor) {
        Drawable background = createCornerDrawable(cornerColor, radius, cornerType);
        loadIntoView(view, url, radius, cornerType, placeholderRes, background);
    }

    /**
     * 核心加载方法
     */
    public static void loadIntoView(ImageView view, Object url, int radius, CornerType cornerType,
                                    @DrawableRes int placeholderRes, Drawable background) {
        // into(view) starts the load and binds it to the view, so a later load into the same view
        // replaces this one.
        applyViewAndRequest(view, url, radius, cornerType, placeholderRes, background).into(view);
    }

    /**
     * 创建圆角背景 Drawable
     */
    public static Drawable createCornerDrawable(@ColorInt int color, int radius, CornerType cornerType) {
        // Every call returns a new filled rectangle, so callers never share one drawable.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // A radius of 0 or less gives square corners whatever cornerType is.
        if (radius <= 0) {
            return drawable;
        }
        // A null cornerType rounds all four corners, the same as ALL.
        if (cornerType == null) {
            drawable.setCornerRadius(radius);
            return drawable;
        }
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. For example, TOP_LEFT with radius 12 gives {12,12,0,0,0,0,0,0}.
        switch (cornerType) {
            case ALL:
                drawable.setCornerRadius(radius);
                break;
            case TOP_LEFT:
                drawable.setCornerRadii(new float[]{radius, radius, 0f, 0f, 0f, 0f, 0f, 0f});
                break;
            case TOP_RIGHT:
                drawable.setCornerRadii(new float[]{0f, 0f, radius, radius, 0f, 0f, 0f, 0f});
                break;
            case BOTTOM_RIGHT:
                drawable.setCornerRadii(new float[]{0f, 0f, 0f, 0f, radius, radius, 0f, 0f});
                break;
            case BOTTOM_LEFT:
                drawable.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, radius, radius});
                break;
            case TOP:
                drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
                break;
            case BOTTOM:
                drawable.setCornerRadii(new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius});
                break;
            case LEFT:
                drawable.setCornerRadii(new float[]{radius, radius, 0f, 0f, 0f, 0f, radius, radius});
                break;
            case RIGHT:
                drawable.setCornerRadii(new float[]{0f, 0f, radius, radius, radius, radius, 0f, 0f});
                break;
            // The OTHER_* values round every corner except the named one. For OTHER_TOP_LEFT only
            // the first pair stays 0.
            case OTHER_TOP_LEFT:
                drawable.setCornerRadii(new float[]{0f, 0f, radius, radius, radius, radius, radius, radius});
                break;
            case OTHER_TOP_RIGHT:
                drawable.setCornerRadii(new float[]{radius, radius, 0f, 0f, radius, radius, radius, radius});
                break;
            case OTHER_BOTTOM_LEFT:
                drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, 0f, 0f});
                break;
            case OTHER_BOTTOM_RIGHT:
                drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, radius, radius});
                break;
            // The DIAGONAL_* values round the named corner and the one opposite it.
            // DIAGONAL_FROM_TOP_LEFT rounds top-left and bottom-right.
            case DIAGONAL_FROM_TOP_LEFT:
                drawable.setCornerRadii(new float[]{radius, radius, 0f, 0f, radius, radius, 0f, 0f});
                break;
            case DIAGONAL_FROM_TOP_RIGHT:
                drawable.setCornerRadii(new float[]{0f, 0f, radius, radius, 0f, 0f, radius, radius});
                break;
        }
        return drawable;
    }

    /**
     * 创建默认圆角背景
     */
    public static Drawable createDefaultCornerDrawable(int radius, CornerType cornerType) {
        return createCornerDrawable(defaultColor(), radius, cornerType);
    }

    /**
     * 默认背景色
     */
    @ColorInt
    public static int defaultColor() {
        // ARGB value with alpha 0xff, so the background is fully opaque.
        return 0xfff7fafe;
    }

    /**
     * 根据 Fragment 创建请求
     */
    public static RequestBuilder<Drawable> fragmentRequest(Fragment fragment, Object url) {
        return fragmentRequestFull(fragment, url, 0, true);
    }

    /**
     * 根据 Fragment 创建请求（指定占位资源）
     */
    public static RequestBuilder<Drawable> fragmentRequestWithPlaceholder(Fragment fragment, Object url, int placeholderRes) {
        return fragmentRequestFull(fragment, url, placeholderRes, true);
    }

    /**
     * 根据 Fragment 创建请求（完整版）
     */
    public static RequestBuilder<Drawable> fragmentRequestFull(Fragment fragment, Object url, int placeholderRes, boolean crossFade) {
        // The placeholder resource is shown while this request loads.
        RequestOptions options = new RequestOptions().placeholder(placeholderRes);
        // The cross-fade flag only adds dontAnimate when false. With true, the options stay as placeholder sets them.
        if (!crossFade) {
            options.dontAnimate();
        }
        return Glide.with(fragment).load(url).apply(options);
    }

    /**
     * 根据 Fragment 创建请求（指定 Options）
     */
    public static RequestBuilder<Drawable> fragmentRequestWithOptions(Fragment fragment, Object url, RequestOptions options) {
        return Glide.with(fragment).load(url).apply(options);
    }

    /**
     * 根据 Fragment 创建请求（指定变换）
     */
    public static RequestBuilder<Drawable> fragmentRequestWithTransforms(Fragment fragment, Object url, Transformation<Bitmap>... transforms) {
        // A single transform is applied as it is. Several are wrapped in a MultiTransformation and
        // run in array order.
        if (transforms.length == 1) {
            return Glide.with(fragment).load(url).apply(RequestOptions.bitmapTransform(transforms[0]));
        }
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transforms);
        return Glide.with(fragment).load(url).apply(RequestOptions.bitmapTransform(multi));
    }

    /**
     * 根据 Context 创建请求
     */
    public static RequestBuilder<Drawable> contextRequest(Context context, Object url) {
        // No placeholder and cross-fade kept. Context validity is checked inside activityRequest.
        return activityRequest(context, url, 0, true);
    }

    /**
     * 加载图片，支持加载回调
     */
    public static RequestBuilder<Drawable> loadWithCallback(final Context context, final Object url, final float density, final LoadListener listener) {
        // onResourceReady returns true, so Glide does not give this first result to the target
        // itself. Instead a second request, sized from the result's intrinsic size, is loaded into
        // the same target.
        return contextRequest(context, url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, final Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // Posting to the Handler of the current thread's looper defers the follow-up
                // request until this callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Context ctx = context;
                        // When the context is an Activity that is finishing or destroyed, the
                        // follow-up load and the listener call are both skipped.
                        if (ctx instanceof Activity) {
                            Activity act = (Activity) ctx;
                            if (act.isFinishing() || act.isDestroyed()) {
                                return;
                            }
                        }
                        // Intrinsic sizes can be -1 for drawables without a size. In that case
                        // loadResized takes its no-override branch and keeps density for the later
                        // target-density adjustment.
                        loadResized(context, model, resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), density, null).into(target);
                        // The listener receives the first, unresized drawable. The resized request
                        // was given a null listener, so the listener is not told about the second
                        // load.
                        if (listener != null) {
                            listener.onResourceReady(model, resource);
                        }
                    }
                });
                return true;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning true when a listener exists keeps Glide from passing the failure to
                // the target. With no listener, false lets the target handle it.
                if (listener != null) {
                    listener.onLoadFailed(model, e);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 根据 Context 创建请求（指定占位资源）
     */
    @Nullable
    public static RequestBuilder<Drawable> contextRequestWithPlaceholder(Context context, Object url, int placeholderRes) {
        // Same as contextRequest, but with the given placeholder resource.
        return activityRequest(context, url, placeholderRes, true);
    }

    /**
     * 根据 Context 创建圆角请求（指定占位资源和圆角半径）
     */
    public static RequestBuilder<Drawable> contextRequestSized(Context context, Object url, int placeholderRes, int radius) {
        // Passes a null cornerType, so loadRounded uses Glide's RoundedCorners for all four
        // corners.
        return loadRounded(context, url, placeholderRes, radius, null);
    }

    /**
     * 按尺寸加载图片（像素密度适配）
     */
    public static RequestBuilder<Drawable> loadResized(Context context, Object url, int width, int height, final float density, final LoadListener listener) {
        // width and height are read as pixels at the source density. With a positive density, each
        // is divided by it before DensityUtils.dpToPx: for example, 300 at density 3 passes 100.
        // With density 0 or less, the sizes are used unchanged.
        RequestOptions options;
        float adjustedDensity = density;
        // Without a usable size, nothing is resized here and the density correction happens in
        // onResourceReady instead.
        if (width <= 0 || height <= 0) {
            options = RequestOptions.noTransformation();
        } else {
            int w = density > 0 ? DensityUtils.dpToPx((float) width / density) : width;
            int h = density > 0 ? DensityUtils.dpToPx((float) height / density) : height;
            // overrideOf fixes the decoded size and dontTransform drops any other transformation.
            // adjustedDensity is then set to 0 because the size already accounts for density,
            // which turns off the correction below.
            options = RequestOptions.overrideOf(w, h).dontTransform();
            adjustedDensity = 0f;
        }
        // A final copy is needed so the anonymous listener can read the value chosen above.
        final float captured = adjustedDensity;
        return contextRequestWithOptions(context, url, options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFailed(model, e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Only bitmaps get the correction, and only when the size was not overridden. For
                // example, with screen density 3, captured 2 and bitmap density 320, the target
                // density is (int)(3 / 2 * 320) = 480. That makes the drawable's intrinsic size
                // 1.5 times the bitmap's.
                if (resource instanceof BitmapDrawable && captured > 0) {
                    float screenDensity = DensityUtils.getDensity();
                    if (captured != screenDensity) {
                        int targetDensity = (int) (screenDensity / captured * ((BitmapDrawable) resource).getBitmap().getDensity());
                        ((BitmapDrawable) resource).setTargetDensity(targetDensity);
                    }
                }
                if (listener != null) {
                    listener.onResourceReady(model, resource);
                }
                // false lets Glide still deliver the resource to the target after the listener
                // runs.
                return false;
            }
        });
    }

    /**
     * 加载圆角图片
     */
    @Nullable
    public static RequestBuilder<Drawable> loadRounded(Context context, Object url, int placeholderRes, int radius, CornerType cornerType) {
        // CenterCrop runs first so the corners are cut from the cropped image, not from the
        // source.
        RequestOptions options = new RequestOptions();
        List<Transformation<Bitmap>> transforms = new ArrayList<>();
        transforms.add(new CenterCrop());
        // A radius of 0 or less adds no rounding, so only CenterCrop is applied.
        if (radius > 0) {
            if (cornerType == null) {
                // The cornerType is handed to RoundedCornersTransform with 0 as its second
                // argument, which sets the rounding for the chosen corners.
                transforms.add(new RoundedCorners(radius));
            } else {
                transforms.add(new RoundedCornersTransform(radius, 0, cornerType));
            }
        }
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transforms);
        options.transform(multi);
        // The same chain is registered for WebpDrawable, so animated WebP frames get the crop and
        // corners that static bitmaps get through transform(multi).
        options.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(multi));
        RequestBuilder<Drawable> req = contextRequestWithPlaceholder(context, url, placeholderRes);
        // Applies the options only when a builder was returned, and passes null through otherwise.
        return req != null ? req.apply(options) : null;
    }

    /**
     * 加载圆角 + 标签图片
     */
    public static RequestBuilder<Drawable> loadRoundedWithLabel(Context context, Object url, int placeholderRes, int radius,
                                                                CornerType cornerType, String label, int labelBgColor) {
        // Same chain as loadRounded, with a LabelTransform added after the corner step.
        RequestOptions options = new RequestOptions();
        List<Transformation<Bitmap>> transforms = new ArrayList<>();
        transforms.add(new CenterCrop());
        if (radius > 0) {
            if (cornerType == null) {
                transforms.add(new RoundedCorners(radius));
            } else {
                transforms.add(new RoundedCornersTransform(radius, 0, cornerType));
            }
            // The label is drawn only when radius is positive, and after the corners are rounded.
            transforms.add(new LabelTransform(label, labelBgColor));
        }
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transforms);
        options.transform(multi);
        options.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(multi));
        return contextRequestWithPlaceholder(context, url, placeholderRes).apply(options);
    }

    /**
     * 根据 Context 创建请求（完整版）
     */
    public static RequestBuilder<Drawable> activityRequest(Context context, Object url, int placeholderRes, boolean crossFade) {
        RequestManager manager;
        // When ActivityUtil.isContextValid rejects the context, the request is built on the
        // context from AppContextHolder instead of the rejected one.
        if (!ActivityUtil.isContextValid(context)) {
            context = AppContextHolder.getContext();
        }
        // FragmentActivity is a subclass of Activity, so it has to be tested first or the Activity
        // branch would catch it.
        if (context instanceof FragmentActivity) {
            manager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            manager = Glide.with((Activity) context);
        } else {
            manager = Glide.with(context);
        }
        RequestOptions options = new RequestOptions().placeholder(placeholderRes);
        if (!crossFade) {
            options.dontAnimate();
        }
        return manager.load(url).apply(options);
    }

    /**
     * 根据 Context 创建请求（指定 Options）
     */
    public static RequestBuilder<Drawable> contextRequestWithOptions(Context context, Object url, RequestOptions options) {
        // Unlike activityRequest, the context is used without a validity check or fallback.
        return Glide.with(context).load(url).apply(options);
    }

    /**
     * 根据 Context 创建请求（指定变换）
     */
    public static RequestBuilder<Drawable> contextRequestWithTransforms(Context context, Object url, Transformation<Bitmap>... transforms) {
        // Same single-or-multi transform handling as fragmentRequestWithTransforms, but bound to a
        // Context.
        if (transforms.length == 1) {
            return Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(transforms[0]));
        }
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transforms);
        return Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(multi));
    }

    /**
     * 根据 support Fragment 创建请求
     */
    public static RequestBuilder<Drawable> supportFragmentRequest(androidx.fragment.app.Fragment fragment, Object url) {
        // androidx Fragment variant. No placeholder and cross-fade kept.
        return supportFragmentRequestFull(fragment, url, 0, true);
    }

    /**
     * 根据 support Fragment 创建请求（指定占位资源）
     */
    public static RequestBuilder<Drawable> supportFragmentRequestWithPlaceholder(androidx.fragment.app.Fragment fragment, Object url, int placeholderRes) {
        return supportFragmentRequestFull(fragment, url, placeholderRes, true);
    }

    /**
     * 根据 support Fragment 创建请求（完整版）
     */
    public static RequestBuilder<Drawable> supportFragmentRequestFull(androidx.fragment.app.Fragment fragment, Object url, int placeholderRes, boolean crossFade) {
        // Same option rules as fragmentRequestFull, but tied to the androidx Fragment lifecycle.
        RequestOptions options = new RequestOptions().placeholder(placeholderRes);
        if (!crossFade) {
            options.dontAnimate();
        }
        return Glide.with(fragment).load(url).apply(options);
    }

    /**
     * 根据 support Fragment 创建请求（指定 Options）
     */
    public static RequestBuilder<Drawable> supportFragmentRequestWithOptions(androidx.fragment.app.Fragment fragment, Object url, RequestOptions options) {
        return Glide.with(fragment).load(url).apply(options);
    }

    /**
     * 根据 support Fragment 创建请求（指定变换）
     */
    public static RequestBuilder<Drawable> supportFragmentRequestWithTransforms(androidx.fragment.app.Fragment fragment, Object url, Transformation<Bitmap>... transforms) {
        // Same transform handling as fragmentRequestWithTransforms, for androidx fragments.
        if (transforms.length == 1) {
            return Glide.with(fragment).load(url).apply(RequestOptions.bitmapTransform(transforms[0]));
        }
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(transforms);
        return Glide.with(fragment).load(url).apply(RequestOptions.bitmapTransform(multi));
    }

    /**
     * 应用视图相关设置并创建请求
     */
    @Nullable
    public static RequestBuilder<Drawable> applyViewAndRequest(ImageView view, Object url, int radius, CornerType cornerType,
                                                               @DrawableRes int placeholderRes, Drawable defaultDrawable) {
        // The scale type stays CENTER_INSIDE after the image arrives, and the image itself is
        // already center-cropped by loadRounded.
        if (placeholderRes != 0) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (defaultDrawable != null) {
            // The background shows through the transparent corners left by rounding, which is why
            // it is built with the same radius and cornerType.
            view.setBackground(defaultDrawable);
        }
        return loadRounded(view.getContext(), url, placeholderRes, radius, cornerType);
    }

    /**
     * 应用视图相关设置并创建圆角标签请求
     */
    public static RequestBuilder<Drawable> applyViewAndRoundedLabel(ImageView view, Object url, int radius, CornerType cornerType,
                                                                    @DrawableRes int placeholderRes, Drawable defaultDrawable,
                                                                    String label, int labelBgColor) {
        // Same view setup as applyViewAndRequest. The caller must call into on the returned
        // builder to start the load.
        if (placeholderRes != 0) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (defaultDrawable != null) {
            view.setBackground(defaultDrawable);
        }
        return loadRoundedWithLabel(view.getContext(), url, placeholderRes, radius, cornerType, label, labelBgColor);
    }

    /**
     * 加载四角圆角的图片（默认背景色）
     */
    public static void loadSimple(ImageView view, Object url, int size) {
        // size is used as the corner radius, and a null cornerType rounds all four corners over
        // the default background.
        loadWithCorners(view, url, size, null);
    }

    /**
     * 图片加载结果回调
     */
    public interface LoadListener {
        /**
         * Called with the loaded drawable once the request succeeds.
         */
        void onResourceReady(Object model, Drawable resource);

        /**
         * The error passed here can be null because Glide's failure exception is nullable.
         */
        void onLoadFailed(Object model, Throwable error);
    }
}
