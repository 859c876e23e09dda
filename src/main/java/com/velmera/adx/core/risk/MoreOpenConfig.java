package com.velmera.adx.core.risk;

/**
 * Mutable flag, false by default, that turns on the moreOpen section.
 */
class MoreOpenConfig {
    public boolean isCheckMoreOpen = false;
}
