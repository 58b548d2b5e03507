/*
 * Wraps a single text string in a public, mutable field.
 */
package com.neusoft.snap.vo;

public class FaceText {

    public String text;

    public FaceText(String text) {
        this.text = text;
    }

}
