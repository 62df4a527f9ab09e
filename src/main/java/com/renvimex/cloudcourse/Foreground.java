package com.renvimex.cloudcourse;

/**
 * Foreground listening; MyApplication keeps a Binding to let its listener go on terminate.
 */
public class Foreground {

	public interface Binding {
		void unbind();
	}
}
