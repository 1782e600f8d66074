/*
 * An event type with no fields; only its class carries meaning.
 */
package com.bravano.vvportal.recharge;

public class RechargeCoinEvent {
}
