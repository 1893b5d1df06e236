// Stand-in replacement for the RTDE client library com.github.o5h.skynet.ur.rtde,
// which no registry serves, written for this project.
package com.github.o5h.skynet.ur.rtde;

/** Controller output variables this project subscribes to. */
public enum RTDEOutputParam {

    /** Generalised TCP force [fx, fy, fz, mx, my, mz]. */
    actual_TCP_force("actual_TCP_force", "VECTOR6D");

    /** Variable name as sent in the output setup. */
    final String rtdeName;
    /** RTDE type string, as the controller answers it. */
    final String rtdeType;

    RTDEOutputParam(String rtdeName, String rtdeType) {
        this.rtdeName = rtdeName;
        this.rtdeType = rtdeType;
    }
}
