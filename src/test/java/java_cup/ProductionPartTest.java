/*
 * Checks production_part's equals, hashCode and toString through a minimal subclass whose action
 * flag can differ between parts that must still compare equal.
 */
package java_cup;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProductionPartTest {

	/**
	 * The action flag is held in a field so the test can vary it and show that it plays no part in
	 * equality.
	 */
	static class Part extends production_part {
		final boolean action;

		Part(String label, boolean action) {
			super(label);
			this.action = action;
		}

		public boolean is_action() {
			return action;
		}
	}

	@Test
	public void partsAreEqualByLabelOnly() {
		assertEquals(new Part("a", true), new Part("a", false));
		assertEquals(new Part(null, true), new Part(null, false));
		assertNotEquals(new Part("a", true), new Part("b", true));
		assertNotEquals(new Part(null, true), new Part("a", true));
		assertNotEquals(new Part("a", true), new Part(null, true));
		assertFalse(new Part("a", true).equals((Object) "a"));
		// The hash is the label's hash, or 0 for a null label. toString gives the label followed
		// by a colon, or a single space when the label is null.
		assertEquals("a".hashCode(), new Part("a", true).hashCode());
		assertEquals(0, new Part(null, true).hashCode());
		assertEquals("a:", new Part("a", true).toString());
		assertEquals(" ", new Part(null, true).toString());
	}
}
