/*
 * Contract for a loading indicator; msg may be null.
 */
package loading;

import androidx.annotation.Nullable;

/**
 * 加载提示：请求开始时显示，结束时隐藏
 */
public interface LoadingCallback {
    void showLoading(@Nullable String msg);

    void hideLoading();
}
