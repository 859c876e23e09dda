package com.velmera.adx.core.risk;

/**
 * Mutable flag, false by default, that turns on the emulator section.
 */
class EmulatorConfig {
    public boolean isCheckEmulator = false;
}
