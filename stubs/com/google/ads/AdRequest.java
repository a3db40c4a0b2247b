// Stand-in for the ad SDK's request, which can't be had here: it asks for nothing.
package com.google.ads;

public class AdRequest {
    public static final String a = "test device";

    public AdRequest a(String testDevice) {
        return this;
    }
}
