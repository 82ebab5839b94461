package com.lxj.xpopup.enums;

/** Stand-in for XPopup's popup animations (only the names the app uses). */
public enum PopupAnimation {
    TranslateFromTop, TranslateFromBottom, ScaleAlphaFromCenter
}
