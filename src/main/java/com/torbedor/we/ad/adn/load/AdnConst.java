/*
 * Type codes passed to AdProxy to choose which kind of ad loader it returns.
 */
package com.torbedor.we.ad.adn.load;

public class AdnConst {
    public static final int ADN_TYPE_SCREEN = 9001;
    public static final int ADN_TYPE_REWARD = 9002;
    public static final int ADN_TYPE_NATIVE = 9003;
    public static final int ADN_TYPE_INTERSTITIAL = 9004;
}
