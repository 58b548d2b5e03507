/*
 * Declares an empty public class with no fields or methods.
 */
package com.neusoft.snap.pingan.views;

public class CEditTextUtils {
}
