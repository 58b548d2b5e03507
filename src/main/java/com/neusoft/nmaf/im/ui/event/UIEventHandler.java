/*
 * Marks a handler method with the event type it handles; RUNTIME retention lets the marker be read
 * by reflection while the app runs.
 */
package com.neusoft.nmaf.im.ui.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注处理某类UIEvent的方法，方法参数为UIEvent
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UIEventHandler {
	UIEventType value();
}
