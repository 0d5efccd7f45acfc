/*
 * Callers pass a type code and two objects, and get one object back.
 */
package com.torbedor.iReader.module.proxy;

/**
 * A module's call channel: an object asked for by its code.
 */
public interface Proxy {
    Object transactObject(int type, Object target, Object extra);
}
