/*
 * A single method maps a page name to the class that shows it.
 */
package com.torbedor.iReader.module.idriver;

/**
 * A plugin built into the app as a module: it names the class of each of its pages.
 */
public interface IModule {
    String getEnterName(String page);
}
