// Stand-in for the Facebook Audience Network SDK, which the game supplies: banner sizes, by height in dp.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50(50),
    BANNER_HEIGHT_50(50),
    BANNER_HEIGHT_90(90);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
