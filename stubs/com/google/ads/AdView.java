package com.google.ads;

/**
 * Stand-in for the ad SDK's AdView, which is not rebuilt here: MediaLayout only declares a field
 * of this type, so the stand-in has no members and shows no ads.
 */
public class AdView {
}
