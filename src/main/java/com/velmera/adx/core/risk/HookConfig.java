package com.velmera.adx.core.risk;

/**
 * Mutable flag, false by default, that turns on the hook section.
 */
class HookConfig {
    public boolean isCheckHook = false;
}
