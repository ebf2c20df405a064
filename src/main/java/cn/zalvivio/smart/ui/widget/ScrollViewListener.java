/*
 * Callback that receives a MyScrollView's new and previous scroll offsets.
 */
package cn.zalvivio.smart.ui.widget;

public interface ScrollViewListener {
	void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
