package com.braterix.mpos;

public final class R {
    private R() {
    }
}
