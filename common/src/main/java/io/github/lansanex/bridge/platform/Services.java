/*
 * Finds the loader's IPlatformHelper once, at class load; with none registered, orElseThrow makes
 * that load fail.
 */
package io.github.lansanex.bridge.platform;

import io.github.lansanex.bridge.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

public class Services {
    // The loader module on the classpath registers its helper under META-INF/services.
    public static final IPlatformHelper PLATFORM = ServiceLoader.load(IPlatformHelper.class).findFirst().orElseThrow();
}
