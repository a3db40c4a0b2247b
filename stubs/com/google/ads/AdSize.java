// Stand-in for the ad SDK's banner sizes, which can't be had here: a width and a height in pixels.
package com.google.ads;

public class AdSize {
    public static final AdSize b = new AdSize(320, 50);
    public static final AdSize c = new AdSize(468, 60);
    public static final AdSize d = new AdSize(728, 90);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
