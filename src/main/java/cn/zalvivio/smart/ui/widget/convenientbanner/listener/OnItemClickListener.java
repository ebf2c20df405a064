/*
 * Callback that receives only the position of the clicked item.
 */
package cn.zalvivio.smart.ui.widget.convenientbanner.listener;

public interface OnItemClickListener {
    //点击监听
    public void onItemClick(int position);
}
