package com.tencent.tauth;

/**
 * Stand-in for the Tencent open SDK's result listener (see Tencent): the app only passes one on.
 */
public interface IUiListener {
}
