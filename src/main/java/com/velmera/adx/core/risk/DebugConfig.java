/*
 * Mutable flag, false by default, that turns on the debug section.
 */
package com.velmera.adx.core.risk;

class DebugConfig {
    public boolean isCheckDeBug = false;
}
