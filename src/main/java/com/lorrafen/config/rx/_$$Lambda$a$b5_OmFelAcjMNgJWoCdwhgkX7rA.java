package com.lorrafen.config.rx;

import b.b.w;
import b.b.y;

/**
 * subscribe has an empty body, so the emitter receives no call.
 */
public final class _$$Lambda$a$b5_OmFelAcjMNgJWoCdwhgkX7rA implements y {
   @Override
   public final void subscribe(w emitter) {
   }
}
