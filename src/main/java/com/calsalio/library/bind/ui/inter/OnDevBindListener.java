package com.calsalio.library.bind.ui.inter;

/**
 * Result listener of an IBindUIService bind screen (T is the result type).
 */
public interface OnDevBindListener<T> {
}
