/*
 * Reports whether a click comes within 500 ms of the last accepted click, using one timestamp
 * shared by all callers.
 */
package cn.fp917.util;

/**
 * 防止按钮连续点击
 */
public class ClickThrottle {
    private static long lastClickTime = 0;

    public static boolean isRapidClick() {
        boolean isRapidClick = false;
        long currentClickTime = System.currentTimeMillis();

        if (currentClickTime - lastClickTime < 500) {
            isRapidClick = true;
        } else {
            // Only accepted clicks move the timestamp: after an accepted click at T, a click at
            // T+300 returns true and one at T+600 returns false.
            lastClickTime = currentClickTime;
        }

        return isRapidClick;
    }
}
