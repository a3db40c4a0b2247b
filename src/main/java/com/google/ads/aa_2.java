/*
 * Calls one static method on c with a and b, then another on c while holding the lock on c.e.
 */
package com.google.ads;

final class aa_2 implements Runnable {
    final z c;
    final w a;
    final d b;

    aa_2(z ownerz, w listener2, d data2) {
        c = ownerz;
        a = listener2;
        b = data2;
    }

    @Override
    public final void run() {
        z.access$100(c, a, b);
        synchronized (c.e) {
            z.access$300(c);
        }
    }
}
