package wl.mx.chilis.android.data.models;

import java.io.Serializable;

/**
 * An optional of a ShoppingCartProduct ("optionals"). No code reads its fields.
 */
public class ShoppingCartOptional implements Serializable {

    /**
     * A fixed version keeps serialized carts readable after the class changes.
     */
    private static final long serialVersionUID = 1L;
}
