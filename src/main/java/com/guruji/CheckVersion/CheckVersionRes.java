package com.guruji.CheckVersion;

/**
 * Reply to the version check; allowed is a Boolean, so a missing key leaves it null.
 */
public class CheckVersionRes {

    /**
     * True when a newer version than the one sent is available.
     */
    private Boolean allowed;

    public Boolean getAllowed() {
        return allowed;
    }
}
