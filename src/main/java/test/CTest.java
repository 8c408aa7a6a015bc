/*
 * Entry point whose main is empty, so running it does nothing.
 */
package test;

public class CTest {

	public static void main(String[] args) {
	}
}
