/*
 * Runs a ViewPager as a banner carousel over a list of items. With two or more items it reports
 * two extra pages, so the first and last real pages each have a copy at the far end, and a page
 * change listener jumps silently from a copy to its real page once scrolling stops. A row of
 * indicator dots follows the selected real page, and an optional LoopTimer advances pages, pausing
 * while the pager is touched. Items, indicator and auto play should be set before setAdapter,
 * which builds the dots, installs the listener and timer, and moves to the start page; setItems
 * refreshes these later. LoopTask lets one timer advance several pagers.
 */
package com.draravan.m.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draravan.m.lib.R;
import com.calneno.common.tool.LoopTimer;
import com.app.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerController<T> {

    /**
     * A value of -1 means unset, and getStartPosition then falls back to the first real page.
     */
    private int startPosition = -1;

    private LoopTimer autoPlayer;
    private LoopTimer.Task autoPlayTask;
    /**
     * Zero or less keeps auto play disabled. Any other value is both the first delay and the
     * period when the timer is scheduled.
     */
    private long autoPlayInterval;
    /**
     * Every dot gets this drawable, and only the dot of the current page is marked selected, so a
     * selector drawable can show it differently.
     */
    @DrawableRes
    private int indicatorRes = R.drawable.selector_banner_indicator2;

    private LinearLayout indicatorContainer;
    private final ViewPager viewPager;
    private final Context context;
    private List<T> items;

    /**
     * @param context 上下文
     * @param viewPager 需要滚动的 ViewPager
     */
    public BannerController(@NonNull Context context, @NonNull ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        // A limit this large keeps every page alive until setAdapter replaces it with the page
        // count minus one.
        this.viewPager.setOffscreenPageLimit(Integer.MAX_VALUE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initAutoPlay() {
        if (isAutoPlayEnabled()) {
            if (autoPlayer == null) {
                autoPlayer = new LoopTimer();
            }

            if (autoPlayTask == null) {
                autoPlayTask = new LoopTimer.Task() {
                    @Override
                    public void run() {
                        scrollToNext();
                    }
                };
            }
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    // Down and move pause playback, while up, cancel and every other action resume
                    // it, so the banner never advances under a finger.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            updateAutoPlay(false);
                            break;
                        default:
                            updateAutoPlay(true);
                            break;
                    }
                    // Returning false leaves the event to the ViewPager, so swiping still works.
                    return false;
                }
            });
        }
    }

    private void updateIndicators() {
        if (indicatorContainer == null) {
            return;
        }
        // There is one dot per real item, not per pager page, and a single item gets no dots.
        if (items == null || items.size() <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            return;
        }

        indicatorContainer.removeAllViews();
        indicatorContainer.setVisibility(View.VISIBLE);
        // The dot size comes from the container height. WRAP_CONTENT and MATCH_PARENT are
        // negative, so they fall back to 7.5dp; for example, a 12px tall container gets 12x12 dots
        // with 12px gaps.
        int w = indicatorContainer.getLayoutParams().height;
        if (w <= 0) {
            w = DensityUtils.dp(7.5f);
        }
        for (int i = 0; i < items.size(); i++) {
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            if (i > 0) {
                lp.leftMargin = w;
            }
            iv.setLayoutParams(lp);
            iv.setImageResource(indicatorRes);
            indicatorContainer.addView(iv);
        }
        // The first dot matches the default start page, and onPageSelected corrects it after any
        // other start.
        indicatorContainer.getChildAt(0).setSelected(true);
    }

    /**
     * Later updateAutoPlay calls return false until setAdapter runs initAutoPlay again and creates
     * a new timer.
     */
    public void release() {
        updateAutoPlay(false);
        this.autoPlayer = null;
    }

    /**
     * @return ViewPager 的 itemCount
     */
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        // For example, 3 items give 5 pages, 1 item gives 1 page, and an empty list gives 0.
        return isLooping() ? items.size() + 2 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Maps a pager page to an item index. For example, with 3 items (5 pages), 0 maps to 2, 4 maps
     * to 0, and 1, 2 and 3 map to 0, 1 and 2. Without looping the position comes back unchanged.
     */
    public int toRealPosition(int position) {
        if (isLooping()) {
            if (position == 0) {
                return items.size() - 1;
            } else if (position == getItemCount() - 1) {
                return 0;
            }
            position--;
        }
        return position;
    }

    public int getStartPosition() {
        return startPosition > -1 ? startPosition : (isLooping() ? 1 : 0);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Items, indicator and auto play settings are read here, so they must be set first. Each call
     * adds another page change listener.
     */
    public void setAdapter(@NonNull PagerAdapter adapter) {
        updateIndicators();
        this.viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The last selected page, read once scrolling stops.
            int currentPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            /**
             *  SCROLL_STATE_IDLE  页面停止
             *  SCROLL_STATE_DRAGGING  开始滑动
             *  SCROLL_STATE_SETTLING  已经松开，页面开始滚动至最近位置
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                // Waits for the idle state so the jump follows the animation. With 5 pages,
                // settling on page 0 jumps to 3, and settling on page 4 jumps to 1.
                if (state == ViewPager.SCROLL_STATE_IDLE && isLooping()) {
                    PagerAdapter adapter1 = viewPager.getAdapter();
                    int count = adapter1.getCount();

                    if (count > 1) {
                        if (currentPosition == 0) {
                            viewPager.setCurrentItem(count - 2, false);
                        } else if (currentPosition == count - 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                LinearLayout indicator = indicatorContainer;
                if (indicator == null) {
                    return;
                }
                // Converts to the item index so it can be compared with dot indices.
                position = toRealPosition(position);
                for (int i = indicator.getChildCount() - 1; i >= 0; i--) {
                    indicator.getChildAt(i).setSelected(i == position);
                }
            }
        });
        initAutoPlay();
        // With looping and no start position set, this is page 1, the first real item.
        viewPager.setCurrentItem(getStartPosition(), false);
    }

    public boolean isAutoPlayEnabled() {
        return items != null && items.size() > 1 && autoPlayInterval > 0;
    }

    public boolean isLooping() {
        return items != null && items.size() > 1;
    }

    /**
     * Wraps from the last page to page 0 with animation. When looping, the last page is the copy
     * of the first, which the idle listener swaps for page 1, so auto play keeps moving forward.
     */
    public void scrollToNext() {
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        if (count > 1) {
            int current = viewPager.getCurrentItem();
            if (current == count - 1) {
                current = 0;
            } else {
                current += 1;
            }
            viewPager.setCurrentItem(current, true);
        }
    }

    public void setItems(List<T> items) {
        // Before an adapter is set this only stores the list. After that it rebuilds the dots,
        // notifies the adapter and returns to the start page.
        this.items = items;
        PagerAdapter adapter = getViewPager().getAdapter();
        if (adapter != null) {
            updateIndicators();
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(getStartPosition(), false);
        }
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setIndicatorContainer(LinearLayout indicatorContainer) {
        setIndicator(indicatorContainer, R.drawable.selector_banner_indicator2);
    }

    public void setIndicator(LinearLayout indicatorContainer, @DrawableRes int indicatorRes) {
        this.indicatorContainer = indicatorContainer;
        this.indicatorRes = indicatorRes;
    }

    /**
     * Must precede setAdapter, since initAutoPlay reads these values. A null timer or task is
     * replaced there with a default.
     */
    public void setAutoPlay(LoopTimer autoPlayer, LoopTimer.Task task, long interval) {
        this.autoPlayer = autoPlayer;
        this.autoPlayTask = task;
        this.autoPlayInterval = interval;
    }

    /**
     * 手动 更新轮播状态
     */
    public boolean updateAutoPlay(boolean play) {
        if (autoPlayer == null) {
            return false;
        }
        if (play && !autoPlayer.isRunning()) {
            // The interval is also the first delay, so the first advance comes one full interval
            // after playback starts.
            autoPlayer.schedule(autoPlayTask, autoPlayInterval, autoPlayInterval);
            return true;
        } else if (!play && autoPlayer.isRunning()) {
            autoPlayer.cancel();
            return true;
        }
        return false;
    }

    /**
     * A single LoopTimer task that advances one or more pagers on each run.
     */
    public static class LoopTask implements LoopTimer.Task {

        private ViewPager pager;
        private List<ViewPager> pagers;

        /**
         * Null is ignored. The first pager is kept alone in a field, and the second moves both
         * pagers into the list. Adding the same pager twice makes it advance twice per run.
         */
        public void addPager(ViewPager pager) {
            if(pager == null){
                return;
            }
            if(this.pager == null && pagers == null){
                this.pager = pager;
                return;
            }
            if(pagers == null) {
                pagers = new ArrayList<>();
                pagers.add(this.pager);
                this.pager = null;
            }
            pagers.add(pager);
        }

        /**
         * Uses the same wrap rule as scrollToNext.
         */
        public void advancePage(ViewPager viewPager) {
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter.getCount();
            if (count > 1) {
                int current = viewPager.getCurrentItem();
                if (current == count - 1) {
                    current = 0;
                } else {
                    current += 1;
                }
                viewPager.setCurrentItem(current, true);
            }
        }

        @Override
        public void run() {
            if(pager != null){
                advancePage(pager);
            } else if(pagers != null){
                for(int i = 0; i < pagers.size(); i++){
                    advancePage(pagers.get(i));
                }
            }
        }
    }

}
