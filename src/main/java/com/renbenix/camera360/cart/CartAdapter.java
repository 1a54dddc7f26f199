/*
 * Pairs a width and height in pixels with a Passport for one cart entry.
 */
package com.renbenix.camera360.cart;

import com.renbenix.camera360.shop.model.entity.Passport;

public class CartAdapter {

    public static class CartInfo {
        public int width;
        public int height;
        public Passport passport;
    }
}
