/*
 * Stand-in for PureData for Android's PdDispatcher (libpd), which no registry here serves. The app
 * registers no listeners, so the receive methods have nothing to pass on; subclasses override them
 * and call them first.
 */
package org.puredata.core.utils;

import org.puredata.core.PdReceiver;

public abstract class PdDispatcher implements PdReceiver {

    @Override
    public abstract void print(String s);

    @Override
    public void receiveBang(String source) {
    }

    @Override
    public void receiveFloat(String source, float x) {
    }

    @Override
    public void receiveSymbol(String source, String symbol) {
    }

    @Override
    public void receiveList(String source, Object... args) {
    }

    @Override
    public void receiveMessage(String source, String symbol, Object... args) {
    }
}
