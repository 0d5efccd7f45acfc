/*
 * Describes a registry keyed by type, in which get and set tie the stored object's type to its
 * Class key at compile time.
 */
package com.dj.api.api;

/**
 * The lookup contract between the host and its modules: an implementation is registered under its
 * interface with set() and found again with get().
 */
public interface IMgr {
    <Api> Api get(Class<Api> cls);

    <Api> void set(Class<Api> cls, Api api);

    int getVersion();
}
