/*
 * A Flutter fragment with texture rendering and an optional bitmap background. The bitmap can be
 * set before or after the view exists: it is stored, then applied in onCreateView or straight
 * away. findTextureView locates the TextureView in the fragment's view tree, where the last frame
 * can be read.
 */
package io.flutter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.android.RenderMode;

/**
 * The guide (privacy) page and the login launchpad of SplashActivity. It renders into a
 * TextureView, so its last frame can be taken as the background of the page that follows.
 */
public class GuideFlutterFragment extends MainFlutterFragment {
    @Nullable
    private Bitmap backgroundBitmap;

    public static GuideFlutterFragment newInstance(String url) {
        // Texture mode, unlike the surface mode of MainFlutterFragment pages, draws into a
        // TextureView whose content can be copied.
        return create(GuideFlutterFragment.class, url, null, RenderMode.texture);
    }

    /**
     * Shown behind the Flutter view until the page draws; null shows none.
     */
    public void setBackgroundBitmap(@Nullable Bitmap bitmap) {
        backgroundBitmap = bitmap;
        View view = getView();
        if (view != null) {
            // With no view yet, the bitmap waits for onCreateView.
            applyBackground(view);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        applyBackground(view);
        return view;
    }

    private void applyBackground(View view) {
        // Null is skipped, so a null only stops a later onCreateView from setting a background; a
        // background already set stays.
        if (backgroundBitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), backgroundBitmap));
        }
    }

    /**
     * The first TextureView in view's tree (depth first), or null.
     */
    @Nullable
    public TextureView findTextureView(@Nullable View view) {
        // Pre-order search: each node is tested before its children, and the first match in child
        // order wins. A null view is neither type and gives null.
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextureView found = findTextureView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
