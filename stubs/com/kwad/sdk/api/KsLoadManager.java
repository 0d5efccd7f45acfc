package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's loader: it loads no ad.
 */
public class KsLoadManager {
}
