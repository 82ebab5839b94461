package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's listener: the confirmed text of an input popup. */
public interface OnInputConfirmListener {
    void onConfirm(String text);
}
