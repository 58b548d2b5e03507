/*
 * Serializable base class for entities inside the module; it has no fields.
 */
package com.neusoft.nmaf.common;

import java.io.Serializable;

/**
 * 模块内部的实体
 */
public class NMafBaseEntity implements Serializable {
	private static final long serialVersionUID = -7995717179024306707L;
}
