/*
 * Bridges the IMotionDelegate interface onto the process-wide MotionSensorManager singleton, so
 * each method fetches the singleton with the stored application context and forwards the call.
 * Integer codes from callers are turned into ShakeDetector enums here, one for direction and one
 * for axis, before they reach the manager. Manager callbacks are wrapped back into the interface's
 * callback types. Because the manager is shared, settings and listeners applied through any
 * adapter instance affect every other instance.
 */
package com.yd.saas.hm.adx.core.manage;

import android.content.Context;

import com.yd.saas.hm.adx.view.IMotionDelegate;

/**
 * Facade implementation for MotionDelegate.
 */
public class MotionDelegateAdapter implements IMotionDelegate {

    private final Context context;

    public MotionDelegateAdapter(Context context) {
        // Only the application context is kept, so the shared manager does not hold on to the
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    /** {@inheritDoc} */
    @Override
    public void registerShakeListener(final ShakeCallback callback) {
        // Adapts the manager's (x, y, z) callback to ShakeCallback. Registering again
        // replaces any earlier shake listener, because the manager unregisters first.
        MotionSensorManager.getInstance(context).registerShakeListener(
                (x, y, z) -> callback.onShake(x, y, z)
        );
    }

    /** {@inheritDoc} */
    @Override
    public void setShakeSensitivity(float sensitivityG) {
        // The value is passed unchanged; the manager treats it as m/s² and divides it by standard
        // gravity when it builds the detector.
        MotionSensorManager.getInstance(context).setShakeSensitivity(sensitivityG);
    }

    /** {@inheritDoc} */
    @Override
    public void configureShake(int directionFlags, float gForce, float anglePlusMinus,
                               long durationMs) {
        // Passes axis code 0, which toAxisMode maps to XYZ, so this overload always detects on all
        // three axes.
        applyShakeConfig(directionFlags, gForce, anglePlusMinus, durationMs, 0);
    }

    /** {@inheritDoc} */
    @Override
    public void configureShake(int directionFlags, float gForce, float anglePlusMinus,
                               long durationMs, int axisFlags) {
        applyShakeConfig(directionFlags, gForce, anglePlusMinus, durationMs, axisFlags);
    }

    /** {@inheritDoc} */
    @Override
    public void setShakeAxis(int axisFlags) {
        applyShakeAxis(axisFlags);
    }

    /**
     * Direction code 2 selects DOUBLE_DIRECTION, and any other value, including 0 or 1, selects
     * SINGLE_DIRECTION. The manager stores all five values and rebuilds its detector,
     * re-registering it if a shake listener is active.
     */
    public void applyShakeConfig(int directionFlags, float gForce, float anglePlusMinus,
                                 long durationMs, int axisFlags) {
        ShakeDetector.ShakeMode shakeMode;
        if (directionFlags == 2) {
            shakeMode = ShakeDetector.ShakeMode.DOUBLE_DIRECTION;
        } else {
            shakeMode = ShakeDetector.ShakeMode.SINGLE_DIRECTION;
        }
        ShakeDetector.AxisMode axisMode = toAxisMode(axisFlags);
        MotionSensorManager.getInstance(context).configureShake(
                shakeMode, gForce, anglePlusMinus, durationMs, axisMode);
    }

    public void applyShakeAxis(int axisFlags) {
        MotionSensorManager.getInstance(context).setShakeAxisMode(toAxisMode(axisFlags));
    }

    /**
     * Codes 1 to 5 map to X, Y, Z, XY and XYZ; any other value, such as 0 or 7, falls back to XYZ.
     */
    private static ShakeDetector.AxisMode toAxisMode(int axisFlags) {
        switch (axisFlags) {
            case 1: return ShakeDetector.AxisMode.X;
            case 2: return ShakeDetector.AxisMode.Y;
            case 3: return ShakeDetector.AxisMode.Z;
            case 4: return ShakeDetector.AxisMode.XY;
            case 5: return ShakeDetector.AxisMode.XYZ;
            default: return ShakeDetector.AxisMode.XYZ;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void registerTwistListener(final TwistCallback callback) {
        // The anonymous listener forwards both events unchanged; nothing is registered if the
        // device has no gyroscope.
        MotionSensorManager.getInstance(context).registerTwistListener(
                new MotionSensorManager.TwistListener() {
                    @Override
                    public void onTwistProgress(float progress) {
                        callback.onTwistProgress(progress);
                    }

                    @Override
                    public void onTwistCompleted(int turnX, int turnY, int turnZ, int turnTms) {
                        callback.onTwistCompleted(turnX, turnY, turnZ, turnTms);
                    }
                }
        );
    }

    /** {@inheritDoc} */
    @Override
    public void setTwistSensitivity(float sensitivity) {
        MotionSensorManager.getInstance(context).setTwistSensitivity(sensitivity);
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        // Stops both the shake and twist listeners on the shared manager, which includes any
        // registered through other adapters.
        MotionSensorManager.getInstance(context).release();
    }
}
