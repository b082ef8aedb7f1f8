/*
 * Prints the library level, runs one query built from the command-line arguments, prints rc, cc
 * and every output and message line, then calls free.
 */
package com.beldelia.gimapi;

public class Example {
	public static void main(String[] args) {
		System.out.println("GIMAPI level " + GimApi.version().output[0]);
		// The fifth argument, the filter, is optional; without it an empty byte array is passed.
		GimApiResult result = GimApi.query(args[0].getBytes(), args[1].getBytes(), args[2].getBytes(), args[3].getBytes(), (args.length > 4 ? args[4] : "").getBytes());
		System.out.println("rc " + result.rc + " cc " + result.cc);
		for (String line : result.output) {
			System.out.println(line);
		}
		for (String line : result.messages) {
			System.out.println(line);
		}
		GimApi.free();
	}
}
