/*
 * Logging entry points whose empty bodies discard every message and argument.
 */
package com.neusoft.snap.views.calendar;

final class Logr {


    public static void d(String message){

    }

    public static void d(String message, Object... args) {

    }
}
