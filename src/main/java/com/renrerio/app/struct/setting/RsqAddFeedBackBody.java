/*
 * Feedback response body; it declares no fields, so it carries nothing.
 */
package com.renrerio.app.struct.setting;

public class RsqAddFeedBackBody {

}
