/*
 * Ad response body with a single string field, imgurl, and nothing else.
 */
package com.renrerio.app.struct.ad;

public class RsqAdBody {

	public String imgurl;
}
