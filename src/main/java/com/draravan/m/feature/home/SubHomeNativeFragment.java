/*
 * Base for native home tabs that turn off the common app bar and fade a custom top bar in as the
 * content scrolls.
 */
package com.draravan.m.feature.home;

import android.view.View;
import android.view.ViewGroup;

import com.draravan.m.common.base.BaseAppFragment;
import com.draravan.m.feature.topbar.PageScrollState;
import com.app.common.util.DensityUtils;

public abstract class SubHomeNativeFragment extends BaseAppFragment {

    /**
     * native TopBar透明效果,调用此方法
     *
     * @param offsetY  滚动距离
     * @param topbar   标题栏
     * @param topBarInfo 配置
     */
    public void applyScrollAlpha(float offsetY, ViewGroup topbar, PageScrollState topBarInfo) {
        if (topBarInfo == null) {
            topBarInfo = new PageScrollState(null);
        }
        // Offsets are given in dp and converted to pixels. Example with start 100px and end 300px:
        // offset 50 hides the bar, 200 gives alpha 0.5, and 400 is clamped to 300, giving 1.0,
        // which is then capped at getMaxAlpha().
        float start = DensityUtils.dpToPx(topBarInfo.getStartOffset());
        float end = DensityUtils.dpToPx(topBarInfo.getEndOffset());
        float interval = end - start;
        if (offsetY < start) {
            topbar.setVisibility(View.GONE);
            topbar.setAlpha(0f);
        } else {
            topbar.setVisibility(View.VISIBLE);
            offsetY = offsetY > end ? end : offsetY;
            float progress = (offsetY - start) / interval;
            topbar.setAlpha(progress > topBarInfo.getMaxAlpha() ? topBarInfo.getMaxAlpha() : progress);
        }
    }

    @Override
    protected boolean onCreateCommonAppBar() {
        return false;
    }
}
