// Plain stand-in for the JSR-120 interface TextMessage (javax.wireless.messaging), which no
// registry serves; it holds only what the game calls.
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message
{
	void setPayloadText(String data);
}
