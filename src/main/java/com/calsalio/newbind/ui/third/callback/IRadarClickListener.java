/*
 * Callback that receives the position and model of a clicked radar item.
 */
package com.calsalio.newbind.ui.third.callback;

public interface IRadarClickListener<T> {

    void onRadarItemClick(int postion, T model);
}
