// Stand-in replacement for the RTDE client library com.github.o5h.skynet.ur.rtde,
// which no registry serves, written for this project.
package com.github.o5h.skynet.ur.rtde;

/** Receives what the robot controller sends back; called on the client's reader thread. */
public interface RTDEOutputHandler {

    /** The protocol version now in effect, after a reply to {@link RTDEClient#requestProtocolVersion(int)}. */
    void onProtocolVersion(int protocolVersion);

    /** One value of a data package; VECTOR6D values arrive as a fresh {@code double[6]}. */
    void onData(RTDEOutputParam output, Object value);
}
