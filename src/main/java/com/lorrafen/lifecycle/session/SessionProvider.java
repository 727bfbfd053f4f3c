package com.lorrafen.lifecycle.session;

import b.b.p;

public interface SessionProvider {

    p<SessionInfo> observeSession();

    boolean isActive();
}
