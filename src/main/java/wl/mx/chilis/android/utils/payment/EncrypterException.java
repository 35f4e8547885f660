/*
 * A checked exception that wraps a message together with its underlying cause.
 */
package wl.mx.chilis.android.utils.payment;

public class EncrypterException extends Exception{

	private static final long serialVersionUID = 2699577096011945290L;

	public EncrypterException(String message, Throwable cause) {
		super(message, cause);

	}

}
