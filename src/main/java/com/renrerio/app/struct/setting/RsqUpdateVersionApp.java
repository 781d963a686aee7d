/*
 * Intermediate wrapper that places the version details under a single field named app.
 */
package com.renrerio.app.struct.setting;

public class RsqUpdateVersionApp {

	public RsqUpdateVersionBody app;
}
