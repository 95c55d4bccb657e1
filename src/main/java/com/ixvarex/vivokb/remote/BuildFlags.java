/*
 * One compile-time constant, set to true, for code that branches on build type.
 */
package com.ixvarex.vivokb.remote;

/**
 * Build-time switches. DEBUG builds offer the handwriting keyboards and settings.
 */
public final class BuildFlags {
	public static final boolean DEBUG = true;
}
