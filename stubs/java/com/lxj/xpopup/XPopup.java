package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * Stand-in for the XPopup library (com.lxj.xpopup, not served by the registries): only the members
 * the app calls. A popup shows its view in a dialog window.
 */
public class XPopup {
    /** The colour of the popups' buttons (XPopup.setPrimaryColor). */
    private static int primaryColor = Color.parseColor("#121212");

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }


    public static class Builder {
        private final Context context;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** The popup's view is made again on each show: the stand-in always keeps it, so this is accepted and has no effect. */
        public Builder isDestroyOnDismiss(boolean destroy) {
            return this;
        }

        /** The keyboard opens with an input popup on a device; there is none here. */
        public Builder autoOpenSoftInput(boolean open) {
            return this;
        }

        /** The popup moves above an open keyboard on a device; there is none here. */
        public Builder moveUpToKeyboard(boolean move) {
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        /** How the popup enters on a device; the stand-in's dialog window has no animation. */
        public Builder popupAnimation(PopupAnimation animation) {
            return this;
        }

        /** A loading popup: a spinner and its title. */
        public LoadingPopupView asLoading(CharSequence title, LoadingPopupView.Style style) {
            LoadingPopupView popupView = new LoadingPopupView(context);
            popupView.setTitle(title);
            asCustom(popupView);
            return popupView;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.dismissOnBackPressed = dismissOnBackPressed;
            popupView.dismissOnTouchOutside = dismissOnTouchOutside;
            return popupView;
        }

        /**
         * An input popup: title, content, the text in the input, its hint; confirm hands the text on.
         */
        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent, CharSequence hint,
                                            OnInputConfirmListener confirmListener, OnCancelListener cancelListener, int bindLayoutId, int maxLength) {
            return asCustom(new InputConfirmPopupView(context, title, content, inputContent, hint, confirmListener, cancelListener, maxLength));
        }
    }
}
