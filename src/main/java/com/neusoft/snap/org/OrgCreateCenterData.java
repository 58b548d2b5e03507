/*
 * Serializable creation center record; the adapter displays only name.
 */
package com.neusoft.snap.org;

import java.io.Serializable;

/**
 * 创作中心信息
 * 
 */
public class OrgCreateCenterData implements Serializable {
	public String associateDirector;
	public String director;
	public String name;
}
