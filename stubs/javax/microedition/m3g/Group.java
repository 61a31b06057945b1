// Plain stand-in for the JSR-184 class Group (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

/** Holds child nodes. */
public class Group extends Node
{
	Vector children = new Vector();

	public Group()
	{
	}

	public void addChild(Node child)
	{
		children.addElement(child);
	}
}
