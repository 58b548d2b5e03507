package com.neusoft.snap.utils;

public class MessageUtil {
}
