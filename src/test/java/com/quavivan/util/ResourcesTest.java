/*
 * Checks that string and dialog lookups by id address the key table, with an id 100000 past the
 * base giving null, that error codes survive throwing and construction, and that formatString
 * fills numbered placeholders.
 */
package com.quavivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Resource tables: an id is 0x40000000 plus the index of its key; errors carry their codes.
 */
public class ResourcesTest {

	@Test
	public void idsAddressTheKeyList() {
		RscBase rsc = Resources.getResources(new Group(Locale.EN_US, Locale.EN_US));
		assertEquals("", rsc.getString(0x40000000));
		assertNull(rsc.getString(0x40000000 + 100000));
		assertEquals(0, rsc.getDialog(0x40000001, 0).getParamCount());
	}

	@Test
	public void errorsCarryTheirCode() {
		try {
			ObjConst.throwError((short) 35);
			// Reached only if throwError returns instead of throwing.
			fail();
		} catch (F1Exception e) {
			assertEquals(35, e.getError());
		}
		assertEquals(2, new InvalidArgumentException().getError());
	}

	@Test
	public void formatStringFillsPlaceholders() {
		// %1 takes the first argument and %2 the second.
		assertEquals("a 1 b 2", RscBase.formatString("a %1 b %2", "1", "2"));
	}
}
