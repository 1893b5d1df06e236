/*
 * Declares a generic supplier whose single get() method returns a T.
 */
package com.renrinex.BotaFTInterface.impl.program;

public interface ValueProvider<T> {

    T get();

}
