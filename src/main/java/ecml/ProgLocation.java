/*
 * Plain holder of a location's name, invariant and flow text, each starting as an empty string.
 */
package ecml;

public class ProgLocation {
	public String locName = "";
	public String invariant = "";
	public String flow = "";
}
