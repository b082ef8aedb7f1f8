/*
 * Loads a bundled native library when the class initializes, then exposes static wrappers that
 * send an 8-byte command plus caller byte arrays to a single native gimapi method. The static
 * block builds the command buffers and copies the .so resource into an owner-only temp directory.
 * It checks the copy's SHA-256 against a companion resource, loads it, and calls init() for an
 * entry value that every later call passes back. Any failure in that block throws, so the wrappers
 * only run after init() returned nonzero.
 */
package com.beldelia.gimapi;

import com.ibm.jzos.fields.StringField;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class GimApi {
	/**
	 * Set once from init() in the static block and passed unchanged as the first argument of each
	 * gimapi call.
	 */
	private static int gimEntry = 0;
	
	private static final int CMDLENGTH = 8;

	private static byte[] QUERY = new byte[CMDLENGTH];
	private static byte[] VERSION = new byte[CMDLENGTH];
	private static byte[] FREE = new byte[CMDLENGTH];

	static {
		// Each literal is exactly CMDLENGTH characters, so putString fills all 8 bytes of its
		// buffer from offset 0.
		StringField stringFieldCmd = new StringField(0, CMDLENGTH);	
		stringFieldCmd.putString("QUERY   ", QUERY);
		stringFieldCmd.putString("VERSION ", VERSION);
		stringFieldCmd.putString("FREE    ", FREE);
		
		String libName = "gimapi";
		System.out.println("Copyright 2026 Example Vendor Corp");
		try {
        	String expectedOS = "z/OS";
    		String osName = System.getProperty("os.name");
    		// A different OS name only prints a warning, and loading still proceeds.
    		if (!expectedOS.equals(osName))
    		{
    			System.err.format("Attempting to load JNI functions, expected operating system %s but Java reports %s.", expectedOS, osName);
    		}
    		// Owner-only permissions on the directory and the file limit access to the copied
    		// library between the hash check and System.load.
    		File tmpDir = Files.createTempDirectory("com.beldelia.gimapi",
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------"))).toFile();
    		tmpDir.deleteOnExit();

    		File nativeLibTmpFile = Files.createTempFile(tmpDir.toPath(), libName, ".so").toFile();
			nativeLibTmpFile.deleteOnExit();

			try (InputStream in = GimApi.class.getResourceAsStream("/" + libName + ".so")) {
                if (in == null) {
                    throw new RuntimeException("Could not find resource for JNI dll in jar");
                }
                Files.copy(in, nativeLibTmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

			Files.setPosixFilePermissions(nativeLibTmpFile.toPath(),PosixFilePermissions.fromString("rwx------"));

			String expectedHash;
			try (InputStream hashIn = GimApi.class.getResourceAsStream("/" + libName + ".so.sha256")) {
				if (hashIn == null) {
					throw new RuntimeException("JNI library hash resource not found");
				}

				BufferedReader reader =
					new BufferedReader(new InputStreamReader(hashIn, StandardCharsets.UTF_8));

				String line = reader.readLine();
				if (line == null) {
					throw new RuntimeException("JNI library hash file is empty");
				}

				// Only the first line is used, trimmed of surrounding whitespace, and any later
				// lines are ignored.
				expectedHash = line.trim();
			}

			MessageDigest md = MessageDigest.getInstance("SHA-256");

			// The copied file is hashed, not the resource stream, so the bytes verified are the
			// bytes System.load reads.
			try (InputStream is = Files.newInputStream(nativeLibTmpFile.toPath())) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) != -1) {
					md.update(buf, 0, n);
				}
			}

			// Convert digest bytes to hex so we can compare to the provided hash string.
			byte[] digestBytes = md.digest();
			// Each byte becomes two hex digits (0x0a gives "0a"), so a 32-byte SHA-256 digest
			// yields 64 characters.
			StringBuilder sb = new StringBuilder(digestBytes.length * 2);
			for (byte b : digestBytes) {
				sb.append(String.format("%02x", b & 0xff)); // b & 0xff = get unsigned byte value (0-255, no negative values)
			}
			String computedHash = sb.toString();

			// The comparison ignores case, so an uppercase hex hash in the resource still matches.
			if (!expectedHash.equalsIgnoreCase(computedHash)) {
				throw new RuntimeException("JNI library integrity check failed: hash mismatch");
			}

			System.load(nativeLibTmpFile.getAbsolutePath());
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new RuntimeException("Failed to load JNI library " + libName, e);
		}
		// init() is native, so it can only run after System.load has succeeded.
		gimEntry = init();
		if (gimEntry == 0) {
			throw new RuntimeException("GIMAPI init failed (LOADGIM returned 0)");
		}
	}
	
	private GimApi() {

	}

	private static native int init();

	static GimApiResult version() {
		return gimapi(gimEntry, VERSION, null, 0, null, 0, null, 0, null, 0, null, 0);
	}

	/**
	 * Every length comes from .length, so a null argument throws NullPointerException before the
	 * native call, while version and free pass null with length 0.
	 */
	static GimApiResult query(byte[] csi, byte[] zone, byte[] entryType, byte[] subEntryType, byte[] filter) {
		return gimapi(gimEntry, QUERY, csi, csi.length, zone, zone.length, entryType, entryType.length, subEntryType, subEntryType.length, filter, filter.length);
	}

	static native GimApiResult gimapi(int entry, byte[] command, byte[] csi, int csiLength, byte[] zone, int zoneLength, byte[] entryType, int entryTypeLength, byte[] subEntryType, int subEntryTypeLength, byte[] filter, int filterLength);

	static GimApiResult free() {
		return gimapi(gimEntry, FREE, null, 0, null, 0, null, 0, null, 0, null, 0);
	}
}
