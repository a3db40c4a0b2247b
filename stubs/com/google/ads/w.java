// Stand-in for a listener type of the ad SDK, which can't be had here: only the type that aa_2 holds.
package com.google.ads;

interface w {
}
