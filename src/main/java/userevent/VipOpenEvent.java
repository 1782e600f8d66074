/*
 * A field-less event whose type alone carries the signal.
 */
package userevent;

public class VipOpenEvent {
}
