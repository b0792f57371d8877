// Stand-in for the plug-in framework's ElraVikParam: the one argument of callFunction, a map or an int.
package com.elravik.framework.java;

import java.util.Map;

public class ElraVikParam {
	final Object value;

	public ElraVikParam(Map<String, String> map) {
		value = map;
	}

	public ElraVikParam(int number) {
		value = number;
	}
}
