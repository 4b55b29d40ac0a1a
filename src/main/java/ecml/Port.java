/*
 * Port component that inherits everything from BasicComponent and adds nothing of its own.
 */
package ecml;

public class Port extends BasicComponent {
	
}
