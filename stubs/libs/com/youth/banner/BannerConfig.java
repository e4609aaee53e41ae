/*
 * Stand-in for Banner 1.x (com.youth.banner.BannerConfig): the values the app passes to
 * Banner.setBannerStyle and setIndicatorGravity, and the default page delay.
 */
package com.youth.banner;

public class BannerConfig {

    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;

    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    public static final int TIME = 2000;
}
