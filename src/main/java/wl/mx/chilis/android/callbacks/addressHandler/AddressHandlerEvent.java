package wl.mx.chilis.android.callbacks.addressHandler;

/**
 * Base event that carries the instance count of the address handler
 * that posted it.
 */

public class AddressHandlerEvent {

    /**
     * Lets receivers ignore events posted by a different address handler instance.
     */
    public final long currentInstanceCount;

    public AddressHandlerEvent(long addressHandlerInstanceCount) {
        currentInstanceCount = addressHandlerInstanceCount;
    }
}
