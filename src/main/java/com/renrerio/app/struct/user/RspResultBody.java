/*
 * Response body type that declares no fields at all.
 */
package com.renrerio.app.struct.user;

public class RspResultBody {

}
