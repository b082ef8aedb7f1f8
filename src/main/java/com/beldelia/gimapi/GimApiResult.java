/*
 * Bundles the int codes rc and cc with the output and message lines of one GimApi call.
 */
package com.beldelia.gimapi;

final class GimApiResult {
	final int rc;
	final int cc;
	final String[] output;
	final String[] messages;

	GimApiResult(int rc, int cc, String[] output, String[] messages) {
		this.rc = rc;
		this.cc = cc;
		this.output = output;
		this.messages = messages;
	}
}
