package com.neusoft.androidlib;

/**
 * Auto-generated R.java.
 */
public final class R {
    public static final class xml {
        public static final int provider_paths = 0x7f110001;
    }
}
