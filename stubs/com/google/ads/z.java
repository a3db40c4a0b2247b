// Stand-in for a class of the ad SDK, which can't be had here: only what aa_2 uses.
package com.google.ads;

final class z {
    final Object e = new Object();

    static void access$100(z owner, w listener, d data) {
    }

    static void access$300(z owner) {
    }
}
