package com.lorrafen.rx;

import b.b.d.f;

public class RxErrorHandler {

    public static void setDefaultErrorHandler(f<? super Throwable> handler) {
        // The handler is set only when both checks fail; otherwise this call changes nothing.
        if (b.b.h.a_2.a() || b.b.h.a_2.c() != null) {
            return;
        }

        b.b.h.a_2.a(handler);
    }
}
