/*
 * Serializing it succeeds only if the map and everything in it are Serializable.
 */
package com.framework.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Wraps a map so that it can be put into a Bundle as a Serializable.
 */
public class SerializableMap implements Serializable {
	private Map map;

	public void setMap(Map map) {
		this.map = map;
	}
}
