package com.welbenex.api;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.utilities.ServiceLocatorUtilities;

/** Test helper: the services as the application's own binder gives them. */
public final class Services {

    /**
     * Built once per JVM on first use of the class; every get asks the same locator.
     */
    private static final ServiceLocator LOCATOR = ServiceLocatorUtilities.bind(new EBPApplicationBinder());

    private Services() {}

    public static <T> T get(Class<T> type) {
        return type.cast(LOCATOR.getService(type));
    }
}
