// Stand-in for FloatWindow (com.yhao.floatwindow): a built floating window.
package com.yhao.floatwindow;

public interface IFloatWindow {
    void show();
}
