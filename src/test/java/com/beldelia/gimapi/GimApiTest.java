/*
 * JUnit tests of GimApi covering the reported level, selection from a temporary text CSI, the
 * result for an unopenable CSI, free after a query, and refusal to initialise when a hash file
 * does not match.
 */
package com.beldelia.gimapi;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.Test;

public class GimApiTest {
	@Test
	public void version() {
		assertArrayEquals(new String[] {"03070000"}, GimApi.version().output);
	}

	@Test
	public void querySelectsByZoneTypeSubentryAndFilter() throws Exception {
		Path csi = Files.createTempFile("csi", ".txt");
		Files.write(csi, Arrays.asList(
			"MVST SYSMOD UA00001 FMID=HBB7790 RECDATE=26001",
			"MVST SYSMOD UA00002 FMID=HBB77C0 RECDATE=26002",
			"MVST DDDEF SMPTLIB FMID=HBB77C0",
			"MVSD SYSMOD UA00003 FMID=HBB77C0 RECDATE=26003",
			"GLOBAL SYSMOD UA00004 FMID=HBB77C0 RECDATE=26004"));
		// Only zones MVST and MVSD, SYSMOD entries and FMID HBB77C0 pass, so UA00001, the DDDEF
		// and the GLOBAL entry drop out; each line gives zone, name and the requested RECDATE.
		GimApiResult result = GimApi.query(csi.toString().getBytes(), "MVST,MVSD".getBytes(), "SYSMOD".getBytes(), "RECDATE".getBytes(), "FMID='HBB77C0'".getBytes());
		assertEquals(0, result.rc);
		assertArrayEquals(new String[] {"MVST UA00002 RECDATE=26002", "MVSD UA00003 RECDATE=26003"}, result.output);
	}

	@Test
	public void queryOfMissingCsiFails() {
		GimApiResult result = queryMissingCsi();
		// An unopenable CSI yields 12 in both rc and cc plus one message naming the path.
		assertEquals(12, result.rc);
		assertEquals(12, result.cc);
		assertArrayEquals(new String[] {"CSI /no/such/csi could not be opened"}, result.messages);
	}

	@Test
	public void freeAfterQuery() {
		// free is exercised after a query, the same order Example uses.
		queryMissingCsi();
		assertEquals(0, GimApi.free().rc);
	}

	/**
	 * Wildcard zones and subentries with an empty filter, against a path that does not exist.
	 */
	private static GimApiResult queryMissingCsi() {
		return GimApi.query("/no/such/csi".getBytes(), "*".getBytes(), "SYSMOD".getBytes(), "*".getBytes(), new byte[0]);
	}

	@Test
	public void libraryThatFailsItsHashIsRefused() throws Exception {
		Path dir = Files.createTempDirectory("hash");
		Files.write(dir.resolve("gimapi.so.sha256"), "0".getBytes());
		URL classes = GimApi.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent forces a fresh copy of GimApi whose static initializer runs again, finding
		// the temporary directory's sha256 file before the real one.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL(), classes}, null)) {
			Class.forName("com.beldelia.gimapi.GimApi", true, loader);
			fail();
		} catch (ExceptionInInitializerError e) {
			// The initializer's failure arrives wrapped in ExceptionInInitializerError; the cause
			// holds the mismatch message.
			assertEquals("JNI library integrity check failed: hash mismatch", e.getCause().getMessage());
		}
	}
}
