/*
 * Checks model-level behaviour through public entry points: the Version tool's printed output,
 * dotted-key reads from Globals, the configuration error for an unknown provider name, and the
 * ModelFactory MBean listing providers.
 */
package com.lornelor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import com.lornelor.model.util.Globals;

public class ModelFactoryTest {
	@Test
	public void versionPrintsWhatVersionHolds() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped here and restored in finally, so a failing main does not leave
		// later tests writing into the buffer.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			Version.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buf.toString("UTF-8");
		assertTrue(text, text.contains("1.2") && text.contains("20180625") && text.contains("639"));
	}

	@Test
	public void settingsAreReadByDottedKey() {
		assertEquals("90", Globals.getProperty("log.interval"));
		assertEquals(null, Globals.getProperty("log.noSuchKey"));
	}

	@Test
	public void unknownProviderIsAConfigError() {
		try {
			ModelFactory.getMgrProvider("noSuchProvider");
			fail();
		} catch (ModelException e) {
			assertEquals(ModelException.ErrorCode.ERR_CONFIG, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().contains("noSuchProvider"));
		}
	}

	@Test
	public void factoryMBeanShowsTheProviders() throws Exception {
		// The provider is requested first so that it is among those the MBean lists. The trailing
		// * lets the name carry further key properties.
		ModelFactory.getMgrProvider("sqlProvider");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		Set<ObjectName> names = server.queryNames(new ObjectName("com.lornelor:path=model,name=ModelFactory,*"), null);
		// Exactly one match is required, so a second factory bean under this pattern would also
		// fail the test.
		assertEquals(1, names.size());
		String providers = (String) server.getAttribute(names.iterator().next(), "MgrProviders");
		assertTrue(providers, providers.contains("sqlProvider"));
	}
}
