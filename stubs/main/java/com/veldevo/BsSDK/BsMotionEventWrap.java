package com.veldevo.BsSDK;

/**
 * Replacement for the maker's BsSDK BsMotionEventWrap: only used as a parameter type
 * (IncentiveHelper.checkTouchEvent), so it carries nothing.
 */
public class BsMotionEventWrap {
}
