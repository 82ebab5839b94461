package com.yalantis.ucrop;

/**
 * Stand-in for uCrop (com.yalantis.ucrop, not served for androidx): only its crop options, which the
 * slide editor keeps for its picker. There is no crop screen: a picked image is used as it is.
 */
public class UCrop {

    public static class Options {
        public float aspectRatioX;
        public float aspectRatioY;

        /** -1, -1: free ratio */
        public void withAspectRatio(float x, float y) {
            aspectRatioX = x;
            aspectRatioY = y;
        }
    }
}
