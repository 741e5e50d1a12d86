/*
 * Runs URLProvider.fetchDiscoveryJson on an executor thread, which stores the discovery result and
 * always returns null.
 */
package com.garnelix.harmonyhub.common;

import java.util.concurrent.Callable;

/**
 * Discovery callable.
 *
 */

public final class DiscoveryCallable implements Callable
{
    @Override
    public final Object call()
    {
        return URLProvider.fetchDiscoveryJson();
    }
}
