// Plain stand-in for the JSR-120 interface Message (javax.wireless.messaging), which no registry
// serves; it holds only what the game calls.
package javax.wireless.messaging;

/** A message sent through a MessageConnection. */
public interface Message
{
}
