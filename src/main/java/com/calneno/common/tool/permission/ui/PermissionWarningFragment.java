/*
 * Shows a card at the top of the activity's content that names the first permission being asked
 * for, using the icon, title and description from a PermissionWarningUi callback. show() adds the
 * fragment under its canonical class name, and dismiss() finds it by that tag. The card fades and
 * slides in from above to a top offset. dismiss() plays the reverse motion, then calls itself
 * again after the animation so the second call removes the fragment. The animator field records
 * whether an enter animation has run and not yet been reversed.
 */
package com.calneno.common.tool.permission.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calneno.common.R;
import com.app.common.util.AppContextHolder;
import com.app.common.util.DensityUtils;
import com.app.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：权限申请警告界面
 */
public final class PermissionWarningFragment extends Fragment {
  /**
   * Bundle key for the permission list given to show().
   */
  private static final String ARG_PERMISSIONS = "request_permissions";

  private static final int ANIMATION_DURATION = 250;

  /** 页面移动距离 */
  private static final int TRANSLATION_DISTANCE = 100;

  /** 页面回调 */
  private PermissionWarningUi callback;

  /** 页面动画 */
  private AnimatorSet animator;

  /**
   * Clearing animator first means a later dismiss() goes straight to removal. Removal uses
   * commitAllowingStateLoss and ignores any exception, so it can run after the activity has saved
   * its state.
   */
  private void finish() {
    animator = null;
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    try {
      activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    } catch (Exception e) {
    }
  }

  /**
   * 隐藏
   */
  public static void dismiss(@NonNull FragmentActivity activity) {
    try {
      Fragment fragment = activity.getSupportFragmentManager()
        .findFragmentByTag(PermissionWarningFragment.class.getCanonicalName());
      if (fragment instanceof PermissionWarningFragment) {
        PermissionWarningFragment windowNotice = (PermissionWarningFragment) fragment;
        // 延迟一会儿再执行移除，让移除动画执行结束
        if (windowNotice.playExitAnimation()) {
          // Retries after 250 + 10 = 260 ms. By then playExitAnimation has cleared animator, so
          // the second call removes the fragment without animating again.
          windowNotice.requireView().postDelayed(() -> dismiss(activity), ANIMATION_DURATION + 10);
          return;
        }
        // Reached when no enter animation is pending, for example when the card finished early or
        // is dismissed a second time.
        windowNotice.finish();
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * 顶部偏移量
   */
  private int getTopOffset() {
    // Falls back to the application context when the fragment is detached, so the dimension can
    // still be read.
    FragmentActivity activity = getActivity();
    Context context = getContext();
    if (context == null) {
      context = AppContextHolder.get();
    }

    // 距离顶部的偏移量
    int topOffset = context.getResources().getDimensionPixelSize(R.dimen.dialog_shape_padding);
    if (activity != null && StatusBarUtils.isStatusBarVisible(activity)) {
      // 如果状态栏是显示的，就要加上状态栏的高度
      topOffset += StatusBarUtils.getStatusBarHeight(context);
    }
    return topOffset;
  }

  // 显示
  public static void show(@NonNull FragmentActivity activity, @NonNull ArrayList<String> permissions, @NonNull PermissionWarningUi callback) {
    // The callback is kept in a field, not in the arguments, so an instance built again by the
    // framework has no callback and onViewCreated removes it.
    PermissionWarningFragment fragment = new PermissionWarningFragment();
    Bundle args = new Bundle();
    args.putStringArrayList(ARG_PERMISSIONS, permissions);
    fragment.setArguments(args);
    fragment.setCallback(callback);
    ViewUtils.hideKeyboard(activity);
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Adds the card on top of the activity's content view, not inside a layout chosen by the
    // caller.
    transaction.add(android.R.id.content, fragment, PermissionWarningFragment.class.getCanonicalName());
    transaction.commitAllowingStateLoss();
  }

  /**
   * 设置回调对象
   *
   * @param callback 权限申请警告回调
   */
  private void setCallback(PermissionWarningUi callback) {
    this.callback = callback;
  }

  /**
   * Runs at most once while animator is set. The card moves from 100 dp above its place, converted
   * to pixels, down to getTopOffset(), while fading in from 0 to 1.
   */
  private void startEnterAnimation() {
    if (animator != null) {
      return;
    }
    animator = new AnimatorSet();
    animator.setDuration(ANIMATION_DURATION);
    animator.playTogether(
      ObjectAnimator.ofFloat(getView(), View.ALPHA, 0f, 1f),
      ObjectAnimator.ofFloat(
        getView(), View.TRANSLATION_Y, -DensityUtils.dpToPx(TRANSLATION_DISTANCE), getTopOffset()));
    animator.start();
  }

  /**
   * Returns false when no enter animation is recorded. Otherwise it clears the field before
   * playing the exit motion and returns true.
   */
  private boolean playExitAnimation() {
    if (animator == null) {
      return false;
    }
    // AnimatorSet.reverse exists from API 26 on. Older versions build a mirror set from the top
    // offset back to -100 dp, with alpha going from 1 to 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AnimatorSet animatorCache = animator;
      animator = null;
      animatorCache.reverse();
    } else {
      animator = null;

      AnimatorSet exitAnimator = new AnimatorSet();
      exitAnimator.setDuration(ANIMATION_DURATION);
      exitAnimator.playTogether(
        ObjectAnimator.ofFloat(getView(), View.ALPHA, 1f, 0f),
        ObjectAnimator.ofFloat(
          getView(), View.TRANSLATION_Y, getTopOffset(), -DensityUtils.dpToPx(TRANSLATION_DISTANCE)));
      exitAnimator.start();
    }
    return true;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_permission_warning, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    callback = null;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ImageView iconView = view.findViewById(R.id.warningIv);
    TextView titleView = view.findViewById(R.id.titleTv);
    TextView summaryView = view.findViewById(R.id.messageTv);

    // Arguments are always set by show(); requireArguments throws if they are missing.
    Bundle arguments = requireArguments();
    List<String> permissions = arguments.getStringArrayList(ARG_PERMISSIONS);

    PermissionWarningUi callback = this.callback;
    FragmentActivity activity = getActivity();
    // 检查传递过来的参数是否有效
    if (permissions == null || permissions.isEmpty() || callback == null || activity == null) {
      // An empty list, a missing callback or a detached fragment removes the card at once, with no
      // animation.
      finish();
      return;
    }

    // Only the first permission is shown, even when several were requested.
    String permission = permissions.get(0);
    // 显示权限图标
    Drawable icon = callback.getIcon(activity, permission);
    if (icon != null) {
      iconView.setImageDrawable(icon);
      iconView.setVisibility(View.VISIBLE);
    } else {
      iconView.setVisibility(View.GONE);
    }

    // 显示权限标题
    CharSequence title = callback.getTitle(activity, permission);
    titleView.setText(title);

    // 显示权限摘要
    CharSequence summary = callback.getDescription(activity, permission);
    summaryView.setText(summary);

    // Starts only after the views are filled in, so the card does not slide in with empty text.
    startEnterAnimation();
  }
}
