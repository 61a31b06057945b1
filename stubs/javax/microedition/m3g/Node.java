// Plain stand-in for the JSR-184 class Node (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Base of the scene graph nodes. */
public abstract class Node extends Transformable
{
}
