// Stand-in for the SDK's PluginLoader: instantiates a plugin class by name when the app ships it.
package com.ad4screen.sdk.plugins;

import com.ad4screen.sdk.Log;

public final class PluginLoader {
    /** A new instance of the named class, or null when the app doesn't have it. */
    public static Object getPlugin(String className, int version) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            Log.internal("PluginLoader|Can't load plugin " + className + " v" + version, e);
            return null;
        }
    }
}
