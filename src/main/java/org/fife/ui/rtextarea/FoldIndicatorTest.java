/*
 * Declares two JUnit 4 test methods, each with an empty body.
 */
package org.fife.ui.rtextarea;

import org.junit.Test;

public class FoldIndicatorTest {
	
	@Test
	public void testGetSetFoldIconBackground() {
	}

	@Test
	public void testGetSetFoldIconArmedBackground() {
	}

}
