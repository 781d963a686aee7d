/*
 * Body for the ad request; it declares no fields, so it carries nothing.
 */
package com.renrerio.app.struct.ad;

public class ReqAdBody {

}
