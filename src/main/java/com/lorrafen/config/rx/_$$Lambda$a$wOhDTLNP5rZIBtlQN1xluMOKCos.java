package com.lorrafen.config.rx;

import b.b.w;

/**
 * Holds only a w field, f$1, and no code here assigns it.
 */
public final class _$$Lambda$a$wOhDTLNP5rZIBtlQN1xluMOKCos {
   private w f$1;
}
