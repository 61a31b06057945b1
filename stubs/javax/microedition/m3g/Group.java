// Plain stand-in for the JSR-184 class Group (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps nothing; the group is never rendered. */
public class Group extends Node
{
	public Group()
	{
	}

	/**
	 * Dropped, unlike JSR-184.
	 */
	public void addChild(Node child)
	{
	}
}
