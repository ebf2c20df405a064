/*
 * Page contract: createView builds the view, and UpdateUI binds one position's data to it.
 */
package cn.zalvivio.smart.ui.widget.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T>{
    public View createView(Context context);
    public void UpdateUI(Context context, int position, T data);
}
