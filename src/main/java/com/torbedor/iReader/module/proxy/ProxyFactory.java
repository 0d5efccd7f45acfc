/*
 * Only AdProxy.class yields a proxy, a new one per call; every other class gives null.
 */
package com.torbedor.iReader.module.proxy;

/**
 * Creates the proxies of the app's modules.
 */
public class ProxyFactory {
    public static Object createProxy(Class<?> cls) {
        return cls == AdProxy.class ? new AdProxy() : null;
    }
}
