package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's listener: the popup was cancelled. */
public interface OnCancelListener {
    void onCancel();
}
