/*
 * Owns the system sensor service and two sensor listeners: a ShakeDetector fed by the
 * accelerometer and a TwistDetector fed by the gyroscope, each delivering to at most one client
 * listener. Shake settings live in fields of the manager. Every shake setter stores its value and
 * calls rebuildShakeDetector, which swaps in a freshly built detector and re-registers it if a
 * shake listener was active. Twist detection turns gyroscope rotation into a progress value from 0
 * to 1, reports that progress as it changes, then sends a completion event with the turned angles
 * and resets itself after a delay. Sensor and registration errors are caught and printed rather
 * than thrown.
 */
package com.yd.saas.hm.adx.core.manage;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.yd.saas.hm.adx.sdk.bridge.ThreadBridge;

/**
 * Motion sensor facade coordinating shake (accelerometer) and twist (gyroscope) detection.
 * Singleton; handles SensorManager, registration lifecycle, and ShakeDetector reconfiguration.
 * Use {@link #getInstance(Context)} for access; {@link #configureShake} and the setShake* methods
 * update detectors and rebuild the shake chain when active.
 */
public class MotionSensorManager {

    /**
     * Published through double-checked locking in getInstance; volatile makes the fully
     * constructed object visible to other threads.
     */
    private static volatile MotionSensorManager instance;
    private SensorManager systemSensorManager;

    private Sensor accelerometer;
    private Sensor gyroscope;

    private ShakeListener shakeListener;
    private boolean isShakeRegistered = false;

    private ShakeDetector shakeSensorListener;

    private TwistListener twistListener;
    private boolean isTwistRegistered = false;
    /**
     * Created once and reused across registrations, so its progress and filter state carry over
     * from one twist listener to the next.
     */
    private final TwistDetector twistSensorListener;

    /**
     * These defaults are used by buildShakeDetector until a setter changes them. The 15 m/s²
     * default is about 1.53 g once divided by standard gravity.
     */
    private ShakeDetector.ShakeMode shakeMode = ShakeDetector.ShakeMode.DOUBLE_DIRECTION;
    private ShakeDetector.AxisMode shakeAxisMode = ShakeDetector.AxisMode.XYZ;
    private float shakeAcceleration = 15.0f;
    private float shakeAngleThreshold = 35.0f;
    private long shakeDurationMs = 3000;

    /**
     * Set twist sensitivity (0.5–5.0). Updates adaptive activation threshold, progress rate,
     * and session increment limit accordingly.
     */
    public void setTwistSensitivity(float sensitivity) {
        // Unlike the shake setters, this neither rebuilds nor re-registers anything; the running
        // detector uses the new values on its next event.
        twistSensorListener.setSensitivity(sensitivity);
    }

    /**
     * Update shake configuration and rebuild the detector chain when active.
     *
     * @param mode shake direction mode
     * @param accelerationMs2 acceleration threshold (m/s²)
     * @param angleDegrees angle threshold (degrees)
     * @param durationMs sustained shake duration (ms)
     * @param axisMode axis mode (X/Y/Z/XY/XYZ)
     */
    public void configureShake(ShakeDetector.ShakeMode mode, float accelerationMs2,
                               float angleDegrees, long durationMs, ShakeDetector.AxisMode axisMode) {
        this.shakeMode = mode;
        this.shakeAcceleration = accelerationMs2;
        this.shakeAngleThreshold = angleDegrees;
        this.shakeDurationMs = durationMs;
        this.shakeAxisMode = axisMode;
        rebuildShakeDetector();
    }

    /**
     * Update shake axis detection mode and rebuild the detector chain when active.
     *
     * @param axisMode axis mode (X/Y/Z/XY/XYZ)
     */
    public void setShakeAxisMode(ShakeDetector.AxisMode axisMode) {
        this.shakeAxisMode = axisMode;
        rebuildShakeDetector();
    }

    /**
     * Update shake sensitivity (acceleration threshold) and rebuild the detector chain.
     *
     * @param accelerationMs2 acceleration threshold (m/s²); smaller = more sensitive
     */
    public void setShakeSensitivity(float accelerationMs2) {
        this.shakeAcceleration = accelerationMs2;
        rebuildShakeDetector();
    }

    /**
     * Update shake direction mode and rebuild the detector chain.
     *
     * @param mode shake direction mode (single/double direction)
     */
    public void setShakeDirection(ShakeDetector.ShakeMode mode) {
        this.shakeMode = mode;
        rebuildShakeDetector();
    }

    /**
     * Update shake angle threshold and rebuild the detector chain.
     *
     * @param degrees angle threshold (±degrees)
     */
    public void setShakeAngleThreshold(float degrees) {
        this.shakeAngleThreshold = degrees;
        rebuildShakeDetector();
    }

    /**
     * Update shake duration and rebuild the detector chain.
     *
     * @param durationMs sustained shake duration (ms)
     */
    public void setShakeDuration(long durationMs) {
        this.shakeDurationMs = durationMs;
        rebuildShakeDetector();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static MotionSensorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MotionSensorManager.class) {
                if (instance == null) {
                    instance = new MotionSensorManager(context);
                }
            }
        }

        return instance;
    }

    private MotionSensorManager(Context context) {
        // 初始化SensorManager
        try {
            // If this throws, the sensor fields stay null and the error is only printed; the
            // detectors below are still created.
            systemSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            initializeSensors();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
        // 初始化传感器监听器
        twistSensorListener = new TwistDetector();
        shakeSensorListener = buildShakeDetector();
    }


    public boolean isTwistSupport() {
        // This is null when the device reports no default gyroscope or when sensor setup failed.
        return gyroscope != null;
    }

    private void initializeSensors() {
        accelerometer = systemSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = systemSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void registerShakeListener(ShakeListener listener) {
        try {
            // Clearing any earlier registration first means at most one shake listener receives
            // callbacks.
            unregisterShakeListener(); // 先注销之前的监听器

            // Set before registering, because the detector's callback reads this field on every
            // detection instead of capturing a listener.
            this.shakeListener = listener;

            systemSensorManager.registerListener(
                    shakeSensorListener,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_GAME
            );

            isShakeRegistered = true;
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public void unregisterShakeListener() {
        try {
            if (isShakeRegistered) {
                systemSensorManager.unregisterListener(shakeSensorListener);
                shakeListener = null;
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        } finally {
            // Reset in finally so the flag is false even when unregistering throws.
            isShakeRegistered = false;
        }
    }

    public void registerTwistListener(TwistListener listener) {
        try {
            unregisterTwistListener(); // 先注销之前的监听器

            // Returns without registering when the device has no gyroscope.
            if (twistListener != null || gyroscope == null) {
                return;
            }

            this.twistListener = listener;
            // The detector, not the manager, calls the listener, so it needs its own reference.
            twistSensorListener.setTwistListener(twistListener);

            systemSensorManager.registerListener(
                    twistSensorListener,
                    gyroscope,
                    SensorManager.SENSOR_DELAY_GAME
            );

            isTwistRegistered = true;
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public void unregisterTwistListener() {
        try {
            if (isTwistRegistered) {
                systemSensorManager.unregisterListener(twistSensorListener);
                twistListener = null;
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        } finally {
            isTwistRegistered = false;
        }
    }

    private ShakeDetector buildShakeDetector() {
        // Converts the acceleration threshold to g by dividing by standard gravity, e.g. 15 m/s² /
        // 9.80665 ≈ 1.53 g. The grace, count and wait values are fixed here, and no setter changes
        // them.
        return new ShakeDetector.Builder()
                .setAxisMode(shakeAxisMode)
                .setShakeMode(shakeMode)
                .setCustomThresholdG(shakeAcceleration / SensorManager.GRAVITY_EARTH)
                .setAngleThreshold(shakeAngleThreshold)
                .setDurationMs(shakeDurationMs)
                .setGraceMs(1000)
                .setShakeCountRequired(1)
                .setWaitTimeMs(0)
                .build((xAccValue, yAccValue, zAccValue) -> {
                    // Reads the field at event time, so once the field is cleared the detector
                    // stays silent even while it is still registered.
                    if (shakeListener != null) {
                        shakeListener.onShakeDetected(xAccValue, yAccValue, zAccValue);
                    }
                });
    }

    private void rebuildShakeDetector() {
        // The listener is saved first because unregisterShakeListener nulls the field. When
        // nothing is registered, the new detector is only built and waits for the next
        // registration.
        boolean wasRegistered = isShakeRegistered;
        ShakeListener currentListener = shakeListener;
        if (wasRegistered) {
            unregisterShakeListener();
        }
        shakeSensorListener = buildShakeDetector();
        if (wasRegistered && currentListener != null) {
            registerShakeListener(currentListener);
        }
    }

    /**
     * Each unregister call does nothing harmful when nothing is registered, so release can be
     * called more than once.
     */
    public void release() {
        unregisterShakeListener();
        unregisterTwistListener();
    }

    public interface ShakeListener {
        void onShakeDetected(int xAccValue, int yAccValue, int zAccValue);
    }

    public interface TwistListener {
        void onTwistProgress(float progress);
        void onTwistCompleted(int turnX, int turnY, int turnZ, int turnTms);
    }

    /**
     * Turns filtered gyroscope rates into a progress value. A session opens when the X–Y rotation
     * speed exceeds adaptiveThreshold. Within a session, progress grows up to a per-session cap;
     * outside one, it slowly decays. Reaching 1 fires completion, and a reset follows 1.5 s later.
     */
    private static class TwistDetector implements SensorEventListener {
        private TwistListener listener;
        private long lastTimestampNs = 0L;
        /**
         * Low-pass estimate of each axis's rate, which applyHighPassFilter subtracts to remove
         * slow drift.
         */
        private final float[] gyroBias = new float[3];

        private static final float BASE_ACTIVATION_THRESHOLD = 1.5f;
        private float sensitivityMultiplier = 1.0f;
        private float adaptiveThreshold = BASE_ACTIVATION_THRESHOLD;

        private static final float BASE_PROGRESS_RATE = 0.4f;
        private float currentProgressRate = BASE_PROGRESS_RATE;

        private static final long SESSION_TIMEOUT_MS = 400L;

        private float accumulatedIncrementInSession = 0f;

        /**
         * setSensitivity replaces this value; at multiplier 1.0 it becomes 0.12.
         */
        private float maxSingleSessionIncrement = 0.25f;

        private boolean isInTwistSession = false;
        private long sessionStartTime = 0L;

        private float accumulatedAngleX = 0f;
        private float accumulatedAngleY = 0f;
        private float accumulatedAngleZ = 0f;
        /**
         * Moved forward while all accumulated angles stay under 5°, so it ends up marking when the
         * rotation first passed 5° on some axis.
         */
        private long quietStartTime = 0L;
        private boolean angleTrackingStarted = false;
        private static final float RAD_TO_DEG = 57.29578f;

        private float currentProgress = 0f;
        private long lastValidTwistTime = 0L;
        private boolean isComplete = false;

        private static final float PROGRESS_DECAY_RATE = 0.015f;
        private static final long RESET_DELAY_MS = 3000L;

        private float cutoffScale = 1.0f;

        public void setTwistListener(TwistListener listener) {
            this.listener = listener;
        }

        public void setSensitivity(float multiplier) {
            // Clamps to 0.5–5.0, e.g. 10 becomes 5. With multiplier 2 the threshold is 1.5 / 2^1.1
            // ≈ 0.70 rad/s, the rate 0.4 × (0.9 + 1.2) = 0.84, the session cap 0.12 × √2 ≈ 0.17
            // and the cutoff scale 1.5. Higher multipliers let smaller rotations count and add
            // progress faster.
            this.sensitivityMultiplier = Math.max(0.5f, Math.min(5.0f, multiplier));
            adaptiveThreshold = BASE_ACTIVATION_THRESHOLD / (float) Math.pow(sensitivityMultiplier, 1.1f);
            currentProgressRate = BASE_PROGRESS_RATE * (0.9f + 0.6f * sensitivityMultiplier);
            maxSingleSessionIncrement = 0.12f * (float) Math.sqrt(sensitivityMultiplier);
            cutoffScale = 1.0f + 0.5f * (sensitivityMultiplier - 1.0f);
        }

        private float[] applyHighPassFilter(float[] gyro, float dt) {
            // A first-order filter: with dt 0.02 s and scale 1, a 1.5 Hz cutoff gives rc ≈ 0.106 s
            // and alpha ≈ 0.83. The bias then moves 17% toward the raw rate per sample, so a
            // steady rotation fades from the output.
            float cutoffFreq = 1.5f * cutoffScale;
            float rc = 1.0f / (6.28f * cutoffFreq);
            float alpha = (float) Math.exp(-dt / rc);

            float[] filtered = new float[3];
            for (int i = 0; i < 3; i++) {
                gyroBias[i] = alpha * gyroBias[i] + (1 - alpha) * gyro[i];
                filtered[i] = gyro[i] - gyroBias[i];
            }
            return filtered;
        }

        public float getCurrentProgress() {
            return currentProgress;
        }

        /**
         * Clamped to 0–1 and always reported to the listener, even when unchanged.
         */
        public void setProgress(float progress) {
            currentProgress = Math.max(0f, Math.min(1f, progress));
            notifyProgress();
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) return;

                long currentTs = event.timestamp;
                float dt = (currentTs - lastTimestampNs) * 1e-9f;
                // The first event, whose previous timestamp is 0, and any gap over 0.5 s would
                // give huge steps, so both use a nominal 0.02 s.
                if (dt <= 0 || dt > 0.5f) dt = 0.02f;
                lastTimestampNs = currentTs;

                float[] filteredValues = applyHighPassFilter(event.values, dt);

                checkTwistMotion(filteredValues[0], filteredValues[1], filteredValues[2], dt);
                checkProgressReset();
            } catch (Exception e) {
                System.err.print(e.getMessage());
            }
        }

        private void checkTwistMotion(float gyroX, float gyroY, float gyroZ, float dt) {
            // Only the X and Y rates open sessions and add progress; Z still adds to the reported
            // angle.
            float twistMagnitude = (float) Math.sqrt(gyroX * gyroX + gyroY * gyroY);
            long now = System.currentTimeMillis();
            if (!isInTwistSession && twistMagnitude > adaptiveThreshold) {
                isInTwistSession = true;
                sessionStartTime = now;
                accumulatedIncrementInSession = 0f;
                // Angles build up across sessions and are zeroed only once per twist, after the
                // post-completion reset clears angleTrackingStarted.
                if (!angleTrackingStarted) {
                    angleTrackingStarted = true;
                    accumulatedAngleX = 0f;
                    accumulatedAngleY = 0f;
                    accumulatedAngleZ = 0f;
                    quietStartTime = now;
                }
            }

            float previousProgress = currentProgress;

            if (isInTwistSession) {
                accumulatedAngleX += gyroX * dt * RAD_TO_DEG;
                accumulatedAngleY += gyroY * dt * RAD_TO_DEG;
                accumulatedAngleZ += gyroZ * dt * RAD_TO_DEG;
                if (Math.abs(accumulatedAngleX) < 5f && Math.abs(accumulatedAngleY) < 5f && Math.abs(accumulatedAngleZ) < 5f) {
                    quietStartTime = now;
                }

                if (twistMagnitude > adaptiveThreshold) {
                    float strengthRatio = (twistMagnitude - adaptiveThreshold) / adaptiveThreshold;
                    float effectiveRatio = (float) Math.sqrt(strengthRatio);

                    // Example with defaults (threshold 1.5, rate 0.4): magnitude 3.0 gives ratio 1
                    // and square root 1, so at dt 0.02 the increment is 0.4 × 1 × 0.02 × 10 =
                    // 0.08.
                    float microIncrement = currentProgressRate * effectiveRatio * dt * 10;

                    // The session cap limits one burst: with a cap of 0.25 and steps of 0.08,
                    // three steps add 0.24 and the fourth adds only 0.01.
                    if (accumulatedIncrementInSession + microIncrement <= maxSingleSessionIncrement) {
                        currentProgress = Math.min(1.0f, currentProgress + microIncrement);
                        accumulatedIncrementInSession += microIncrement;
                    } else {
                        float allowedIncrement = maxSingleSessionIncrement - accumulatedIncrementInSession;
                        currentProgress = Math.min(1.0f, currentProgress + allowedIncrement);
                        accumulatedIncrementInSession = maxSingleSessionIncrement;
                    }

                    lastValidTwistTime = now;
                }

                // A session ends after 400 ms, or after 200 ms once speed drops below 70% of the
                // threshold. A continued twist then opens a new session with a fresh cap.
                if ((now - sessionStartTime > SESSION_TIMEOUT_MS) ||
                        (twistMagnitude < adaptiveThreshold * 0.7f && (now - sessionStartTime > 200))) {
                    isInTwistSession = false;
                }
            } else {
                if (currentProgress > 0 && currentProgress < 1.0f) {
                    // Decay is 0.015 per second, e.g. 0.0003 per 0.02 s sample. That is below the
                    // 0.001 change needed to notify, so single decay steps are not reported.
                    currentProgress = Math.max(0, currentProgress - PROGRESS_DECAY_RATE * dt);
                }
            }

            if (Math.abs(currentProgress - previousProgress) > 0.001f) {
                notifyProgress();
            }

            // isComplete blocks repeated completions until the delayed reset. Meanwhile progress
            // stays at 1, because increments are capped at 1 and decay only applies below 1.
            if (!isComplete && currentProgress >= 1.0f && previousProgress < 1.0f) {
                isComplete = true;
                currentProgress = 1.0f;
                notifyProgress();
                notifyCompletion();

                // Runs on the UI thread 1.5 s later, and clearing angleTrackingStarted lets the
                // next twist start its angle tracking from zero.
                ThreadBridge.runOnUiThreadDelayed("", new Runnable() {
                    @Override
                    public void run() {
                        currentProgress = 0f;
                        notifyProgress();
                        isComplete = false;
                        angleTrackingStarted = false;
                    }
                }, 1500);
            }
        }

        private void checkProgressReset() {
            long now = System.currentTimeMillis();
            // After 3 s without a valid twist, progress drops to a tenth and the timer restarts,
            // so 0.5 becomes 0.05, then 0.005 three seconds later.
            if (currentProgress > 0 && currentProgress < 1.0f &&
                    now - lastValidTwistTime > RESET_DELAY_MS) {
                currentProgress *= 0.1f;
                notifyProgress();
                lastValidTwistTime = now;
            }
        }

        private void notifyProgress() {
            if (listener != null) {
                listener.onTwistProgress(currentProgress);
            }
        }

        private void notifyCompletion() {
            if (listener != null) {
                // Angles are rounded and clamped to ±180, e.g. 200.4 becomes 180.
                int turnX = Math.max(-180, Math.min(180, Math.round(accumulatedAngleX)));
                int turnY = Math.max(-180, Math.min(180, Math.round(accumulatedAngleY)));
                int turnZ = Math.max(-180, Math.min(180, Math.round(accumulatedAngleZ)));
                // Elapsed wall-clock time since quietStartTime, measured with the same clock as
                // the session timings.
                int turnTms = (int) (System.currentTimeMillis() - quietStartTime);
                listener.onTwistCompleted(turnX, turnY, turnZ, turnTms);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    }
}
