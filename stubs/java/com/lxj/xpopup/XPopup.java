package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * Stand-in for the XPopup library (com.lxj.xpopup, not served by the registries): only the members
 * the app calls. A popup shows its view in a dialog window.
 */
public class XPopup {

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
