package com.lorrafen.config.rx;

import b.b.d.g;

/**
 * Stateless, so one shared INSTANCE serves every use; the private constructor prevents other
 * instances.
 */
public final class _$$Lambda$a$zI1NiKwqGA57PI6vCz5IkLdRKZ4 implements g {
   public static final _$$Lambda$a$zI1NiKwqGA57PI6vCz5IkLdRKZ4 INSTANCE = new _$$Lambda$a$zI1NiKwqGA57PI6vCz5IkLdRKZ4();

   private _$$Lambda$a$zI1NiKwqGA57PI6vCz5IkLdRKZ4() {
   }

   @Override
   public final Object apply(Object input) {
      return null;
   }
}
