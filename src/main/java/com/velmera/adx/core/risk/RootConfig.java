package com.velmera.adx.core.risk;

/**
 * Mutable flag, false by default, that turns on the root section.
 */
class RootConfig {
    public boolean isCheckRoot = false;
}
