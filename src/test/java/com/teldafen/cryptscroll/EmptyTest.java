/*
 * Checks that the empty activity is already finishing once onCreate returns, before start or
 * resume run.
 */
package com.teldafen.cryptscroll;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyTest {

	@Test
	public void closesItselfAtOnce() {
		assertTrue(Robolectric.buildActivity(empty.class).create().get().isFinishing());
	}
}
