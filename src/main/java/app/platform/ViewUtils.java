package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

/** Class for handling display metric, focus events, and traversal of the View hierarchy. */
public final class ViewUtils {
  /** Utility functional interface. */
  public interface ViewPredicate {
    /** Returns if this notification matches a predicate. */
    boolean matches(@NonNull View view);
  }

  /** Utility functional interface. */
  public interface DisplayMetricsListener {
    /** Receives updated display metrics. */
    void updateDisplayMetrics(float width, float height, float pixelRatio);
  }

  /**
   * Does nothing when no Activity is reachable from the context, including when the context is
   * null.
   */
  public static void notifyDisplayMetrics(
      @Nullable Context context, @NonNull DisplayMetricsListener listener) {
    // Uses the maximum window metrics of the Activity found in the context.
    final Activity activity = findActivity(context);
    if (activity != null) {
      // Maximum bounds rather than the current window's, so a split screen or multi-window size is
      // not reported here.
      final WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(activity);
      final float windowWidth = windowMetrics.getBounds().width();
      final float windowHeight = windowMetrics.getBounds().height();
      final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      // Width and height are in pixels; density is the ratio, e.g. 1080 px at density 2.0 is 540
      // logical units.
      listener.updateDisplayMetrics(windowWidth, windowHeight, displayMetrics.density);
    }
  }

  /** Returns if the view contains the focused view anywhere within its hierarchy. */
  public static boolean hasFocusedView(@Nullable View view) {
    // True when the view itself or any descendant reports focus.
    return findView(view, View::hasFocus);
  }

  /** Returns the Activity in the given context, or null. */
  @Nullable
  public static Activity findActivity(@Nullable Context context) {
    // Unwraps ContextWrapper layers recursively until an Activity appears or a context that is not
    // a wrapper ends the search.
    if (context == null) {
      return null;
    } else if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      return findActivity(((ContextWrapper) context).getBaseContext());
    }
    return null;
  }

  /** Returns if the view contains the view anywhere within its hierarchy. */
  public static boolean hasViewOfType(@Nullable View view, Class<? extends View> viewType[]) {
    return findView(
        view,
        (v) -> {
          // Matches instances of any listed type, subclasses included; an empty array matches no
          // view.
          for (int i = 0; i < viewType.length; i++) {
            if (viewType[i].isInstance(v)) {
              return true;
            }
          }
          return false;
        });
  }

  /** Iterates over the view's hierarchy for a matching view. */
  public static boolean findView(@Nullable View view, @NonNull ViewPredicate predicate) {
    if (view == null) {
      return false;
    }
    // Depth first, checking the parent before its children and stopping at the first match.
    if (predicate.matches(view)) {
      return true;
    }
    if (view instanceof ViewGroup) {
      final ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        if (findView(viewGroup.getChildAt(i), predicate)) {
          return true;
        }
      }
    }
    return false;
  }
}
