/*
 * Stand-in for the ad SDK's AdRequest (the real SDK can't be had here): it only keeps the test
 * devices it is given; nothing is ever requested from an ad network.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    private final Set<String> mTestDevices = new HashSet<String>();

    public AdRequest addTestDevice(String testDevice) {
        mTestDevices.add(testDevice);
        return this;
    }
}
