/*
 * Static holder of the coupon for the home popup. Callers read and replace current directly, with
 * no locking, and must check both current and its button for null.
 */
package com.draravan.m.coupon;

/**
 * 首页弹窗的优惠券: the coupon the home popup shows now, or null when there is none.
 */
public class CouponState {

    public static Coupon current;

    public static class Coupon {

        public String id;

        public Button button;
    }

    public static class Button {

        /**
         * Opened when the popup's button is selected.
         */
        public String link;
    }
}
