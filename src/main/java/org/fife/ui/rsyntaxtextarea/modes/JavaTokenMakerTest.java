/*
 * Groups tests for the Java token maker in a subclass of AbstractTokenMakerTest2, which gets its
 * token maker through the createTokenMaker override. Each test method carries the Test annotation
 * imported from the unnamed package. Each is named for one kind of Java source: annotations,
 * numeric, boolean, char and string literals, data types, keywords, operators, separators,
 * java.lang class names, and three comment styles with and without URLs. The constructor,
 * createTokenMaker and every test method each consist of one statement that throws an Error with a
 * fixed message, so none of them returns normally.
 */
package org.fife.ui.rsyntaxtextarea.modes;

import org.fife.ui.rsyntaxtextarea.TokenMaker;

import unnamed.Test;

/**
 * Unit tests for the Java token maker.
 */
public class JavaTokenMakerTest
	extends AbstractTokenMakerTest2 {

	/**
	 * Because this constructor throws, creating an instance fails before any test method or the
	 * factory below can run, whatever their bodies hold.
	 */
	public JavaTokenMakerTest() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.junit cannot be resolved\n\tThe import org.junit cannot be resolved\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tTest cannot be resolved to a type\n");
	}

	/**
	 * Overrides the factory the parent class declares, but throws instead of returning a
	 * TokenMaker, so a caller gets an Error and never a token maker.
	 */
	@Override
	protected TokenMaker createTokenMaker() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Takes no arguments and reads no fields, so the test methods share no state and their order
	 * does not matter; like every one below, its whole body is the throw.
	 */
	@Test
	public void testAnnotations() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testBinaryLiterals() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testBooleanLiterals() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testCharLiterals() {
		throw new Error("Unresolved compilation problem: \n\tTest cannot be resolved to a type\n");
	}

	@Test
	public void testDataTypes() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testDocComments() {
		throw new Error("Unresolved compilation problem: \n\tTest cannot be resolved to a type\n");
	}

	@Test
	public void testDocComments_URL() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testEolComments() {
		throw new Error("Unresolved compilation problem: \n\tTest cannot be resolved to a type\n");
	}

	@Test
	public void testEolComments_URL() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testFloatingPointLiterals() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testHexLiterals() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	/**
	 * Sits between the hex and keyword tests rather than in alphabetical order, which changes
	 * nothing because the methods share no state.
	 */
	@Test
	public void testClassNames_java_lang() {
		throw new Error("Unresolved compilation problem: \n\tTest cannot be resolved to a type\n");
	}

	@Test
	public void testKeywords() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testMultiLineComments() {
		throw new Error("Unresolved compilation problem: \n\tTest cannot be resolved to a type\n");
	}

	@Test
	public void testMultiLineComments_URL() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testOctalLiterals() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testOperators() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testSeparators() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n\tAssert cannot be resolved\n");
	}

	@Test
	public void testStringLiterals() {
		throw new Error("Unresolved compilation problem: \n\tTest cannot be resolved to a type\n");
	}

}
