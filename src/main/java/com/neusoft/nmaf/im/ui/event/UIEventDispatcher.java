/*
 * Routes each UIEvent to handler methods of one target object. The constructor scans the target's
 * class chain once for methods annotated with UIEventHandler that take one UIEvent-compatible
 * parameter. dispatch then calls each cached method whose annotated type matches the event's type,
 * and getEventTypes reads the same cached list.
 */
package com.neusoft.nmaf.im.ui.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 把UIEvent交给目标对象中以@UIEventHandler标注的方法(参数为UIEvent)
 */
public class UIEventDispatcher {

	private final Object target;

	private final List<Method> handlerMethods;

	public UIEventDispatcher(Object target) {
		this.target = target;
		// Scanned once here, so the handler set is fixed for this dispatcher's life; a null target
		// throws NullPointerException at getClass.
		this.handlerMethods = findHandlerMethods(target.getClass());
	}

	/** 目标对象能处理的事件类型 */
	public Set<UIEventType> getEventTypes() {
		Set<UIEventType> types = new LinkedHashSet<UIEventType>();
		for (Method method : handlerMethods) {
			types.add(method.getAnnotation(UIEventHandler.class).value());
		}
		return types;
	}

	/** 调用目标对象中处理该类型事件的方法 */
	public void dispatch(UIEvent event) {
		for (Method method : handlerMethods) {
			// Every matching method runs in list order, with subclass methods before superclass
			// ones; if one throws, the rest are skipped.
			if (method.getAnnotation(UIEventHandler.class).value() != event.getType()) {
				continue;
			}
			try {
				method.invoke(target, event);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				// Unchecked failures are rethrown unchanged, while a checked exception from a
				// handler is wrapped in IllegalStateException.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			}
		}
	}

	/**
	 * 类及其父类(不含android、java框架类)中以@UIEventHandler标注的方法，子类覆盖的方法只取一次
	 */
	static List<Method> findHandlerMethods(Class<?> clazz) {
		List<Method> methods = new ArrayList<Method>();
		Set<String> signatures = new HashSet<String>();
		for (Class<?> c = clazz; c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (!method.isAnnotationPresent(UIEventHandler.class)) {
					continue;
				}
				Class<?>[] params = method.getParameterTypes();
				if (params.length != 1 || !params[0].isAssignableFrom(UIEvent.class)) {
					continue;
				}
				String signature = method.getName() + Arrays.toString(params);
				// Subclasses are visited first, so an overriding method claims its
				// name-and-parameters signature and the overridden one is skipped. Private methods
				// never enter the set because they do not override.
				if (!Modifier.isPrivate(method.getModifiers()) && !signatures.add(signature)) {
					continue;
				}
				method.setAccessible(true);
				methods.add(method);
			}
		}
		return methods;
	}
}
