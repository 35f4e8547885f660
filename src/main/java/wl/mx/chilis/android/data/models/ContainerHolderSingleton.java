package wl.mx.chilis.android.data.models;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the tag manager container holder once it has loaded, so later refreshes can reach it.
 */
public class ContainerHolderSingleton {

    /**
     * Static, so it lives as long as the process.
     */
    private static ContainerHolder sContainerHolder;

    private ContainerHolderSingleton() {
    }

    public static ContainerHolder getContainerHolder() {
        // Null until setContainerHolder has been called.
        return sContainerHolder;
    }

    public static void setContainerHolder(ContainerHolder containerHolder) {
        sContainerHolder = containerHolder;
    }
}
