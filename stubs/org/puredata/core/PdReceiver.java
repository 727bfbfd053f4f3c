/*
 * Stand-in for PureData for Android's PdReceiver (libpd), which no registry here serves: what
 * PdBase hands the patch's messages to. Written from the app's use of it.
 */
package org.puredata.core;

public interface PdReceiver {

    void print(String s);

    void receiveBang(String source);

    void receiveFloat(String source, float x);

    void receiveSymbol(String source, String symbol);

    void receiveList(String source, Object... args);

    void receiveMessage(String source, String symbol, Object... args);
}
