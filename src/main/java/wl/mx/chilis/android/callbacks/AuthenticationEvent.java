/*
 * Data-free event; receivers react to its type alone.
 */
package wl.mx.chilis.android.callbacks;

public class AuthenticationEvent {
}
