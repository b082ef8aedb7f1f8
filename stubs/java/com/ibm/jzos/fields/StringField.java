// Stand-in for IBM JZOS's StringField, which ships with Java on z/OS only.
package com.ibm.jzos.fields;

public class StringField {
	private final int offset;
	private final int length;

	public StringField(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public void putString(String value, byte[] buffer) {
		byte[] bytes = String.format("%-" + length + "." + length + "s", value).getBytes();
		System.arraycopy(bytes, 0, buffer, offset, Math.min(bytes.length, length));
	}
}
