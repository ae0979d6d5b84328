/*
 * status decides the page's path: 90 or 92 counts as success, anything else as failure.
 */
package com.ixsario.xcobject;

/** The server's answer to step 2 of a payment. */
public class XCRechargeData {
	public int status;
	public String returnInfo;
	public String outOrderNum;
}
