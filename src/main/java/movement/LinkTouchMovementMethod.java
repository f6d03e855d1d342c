/*
 * Replaces LinkMovementMethod's touch handling so a ClickableSpan is highlighted on press and
 * clicked on release. Each DOWN or UP is turned into a character offset. A span at that offset
 * takes the event, and any other position clears the selection and defers to the superclass.
 */
package movement;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点击 ClickableSpan 时按下显示选中, 抬起时触发点击; 点在其他位置时按普通文字处理
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {
    private static LinkTouchMovementMethod sInstance;

    public static LinkTouchMovementMethod getInstance() {
        // Created on first call and then shared by every TextView that uses this method.
        if (sInstance == null) {
            sInstance = new LinkTouchMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts view coordinates into text-layout coordinates by taking off padding and
            // adding scroll. A touch at x = 120 with 16 px left padding and no scroll gives x =
            // 104.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // getOffsetForHorizontal picks the nearest character offset, so a touch past the end
            // of a line maps to that line's last offset.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // An empty range finds spans that cover the offset, including spans that start or end
            // exactly there.
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // When spans overlap, only the first one returned is clicked.
                    links[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
            // Clears a highlight left from an earlier DOWN on a span, then lets the superclass
            // handle plain text.
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
