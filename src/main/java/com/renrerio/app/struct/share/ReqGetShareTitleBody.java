/*
 * Share title request body; it declares no fields, so it carries nothing.
 */
package com.renrerio.app.struct.share;

public class ReqGetShareTitleBody {

}
