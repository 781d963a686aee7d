/*
 * Class named for the report response body; it declares no fields at all.
 */
package com.renrerio.app.struct.product;

public class RspAddReportBody {

}
