package com.alrito.jklakshmicement;

/**
 * Interface fields are implicitly public static final, visible to every implementing class.
 */
public interface Constants {

	// progress bar's maximum value
	static final int PROGRESS_MAX = 100;

}
