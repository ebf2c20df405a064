/*
 * Factory interface whose one method supplies a holder of the given type.
 */
package cn.zalvivio.smart.ui.widget.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
