/*
 * Detection phases, entered in listed order, falling back to DETECTING_FINGER when the finger
 * leaves.
 */
package com.cyvatix.heartratedetect;

public enum STATE {
    NONE,
    DETECTING_FINGER,
    WAIT_STABLE,
    RUNNING,
    STOPPED
}
