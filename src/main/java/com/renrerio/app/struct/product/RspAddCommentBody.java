/*
 * Comment response body that declares no fields, so results travel in rsphead alone.
 */
package com.renrerio.app.struct.product;

public class RspAddCommentBody {

}
