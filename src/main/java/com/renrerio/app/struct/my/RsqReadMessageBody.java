/*
 * Response body that declares no fields, so a read-message reply carries data only in rsphead.
 */
package com.renrerio.app.struct.my;

public class RsqReadMessageBody {

}
