/*
 * Turns raw accelerometer samples into shake callbacks, with all configuration fixed by the
 * Builder at build time. Each sample, whether from onSensorChanged or onAccelerometerData, goes to
 * handleSensor. There a first-order low-pass filter tracks gravity, which is subtracted to get
 * linear acceleration, and per-axis peaks are kept. A shake window opens on the first strong
 * sample taken while the device is tilted past the angle threshold. It ends by firing the listener
 * once enough direction changes and time have built up, or by reset when strong samples stop for
 * longer than the grace time or the window runs past twice the duration.
 */
package com.yd.saas.hm.adx.core.manage;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇识别检测器
 *
 * 特性总结：
 *  - 支持 X/Y/Z/XY/XYZ 轴
 *  - 支持 DOUBLE_DIRECTION（方向变化检测）和 SINGLE_DIRECTION（单次剧烈幅度）
 *  - 使用低通滤波近似算法获取重力向量，并通过去除重力得到线性加速度（线性加速度以 m/s^2 为准，阈值按 g 比较）
 *  - 通过起始倾角检测、最小方向变化数、总持续时间、相邻摇动最小间隔、断开宽限时间来去抖
 *  - 可配置 API（Builder）
 */
public class ShakeDetector implements SensorEventListener {
    // region 配置枚举

    /**
     * 轴向模式
     */
    public enum AxisMode {
        /**
         * 关注X轴,单轴
         */
        X,
        /**
         * 关注Y轴,单轴
         */
        Y,
        /**
         * 关注Z轴,单轴
         */
        Z,

        /**
         * 只关注X+Y轴
         */
        XY,
        /**
         * 关注所有轴
         */
        XYZ
    }

    /**
     * 摇一摇模式
     */
    public enum ShakeMode {
        /**
         * 单次幅度模式
         */
        SINGLE_DIRECTION,
        /**
         * 方向变化模式
         */
        DOUBLE_DIRECTION
    }

    /**
     * 阈值定义
     */
    public enum Sensitivity {
        /**
         * 低
         */
        LOW(3.0f),
        /**
         * 中
         */
        MEDIUM(2.3f),
        /**
         * 高
         */
        HIGH(1.5f);

        /**
         * Threshold on the linear-acceleration magnitude, in multiples of gravity; a lower value
         * triggers on gentler motion, so HIGH (1.5) is the most sensitive preset.
         */
        final float g;

        Sensitivity(float g) {
            this.g = g;
        }
    }

    // endregion

    // region Listener

    /**
     * 摇一摇回调
     * x/y/z 的值均是绝对值单位被放大了100倍,需要自行除以100f
     */
    public interface ShakeListener {
        /**
         * Each value is the peak absolute linear acceleration on that axis in m/s^2, times 100 and
         * rounded; e.g. a 12.34 m/s^2 peak on X arrives as 1234.
         */
        void onShakeDetected(int xAccValue, int yAccValue, int zAccValue);
    }

    // endregion

    // region 配置字段

    private final AxisMode axisMode;
    /**
     * In DOUBLE_DIRECTION only sign flips between consecutive strong samples count; in
     * SINGLE_DIRECTION any strong sample sets the count to 1.
     */
    private final ShakeMode shakeMode;
    /**
     * 阈值g值
     */
    private final float shakeThresholdG;
    /**
     * 偏差角度,自行调整
     */
    private final float angleThreshold;
    /**
     * 摇动总持续时长
     */
    private final long shakeDurationMs;
    /**
     * Minimum gap between two callbacks; a window that qualifies sooner after the previous
     * callback is reset without notifying.
     */
    private final long shakeWaitTimeMs;
    /**
     * 交互检测宽限时长,距上次超过阈值的时间超过该时长则重置本次检测
     */
    private final long graceMs;
    /**
     * 单次交互视为摇一摇,必须达到的方向变化次数,默认1次
     */
    private final int shakeCountRequired;
    /**
     * May be null; detection and resets still run, only the callback is skipped.
     */
    private final ShakeListener listener;

    // endregion

    // region 状态变量
    private ShakeDetector(Builder builder, ShakeListener listener) {
        this.axisMode = builder.axisMode;
        this.shakeMode = builder.shakeMode;
        // NaN means no custom threshold was set, so the preset applies; any other value, including
        // zero or negative, overrides it.
        this.shakeThresholdG = Float.isNaN(builder.customThresholdG)
                ? builder.sensitivity.g : builder.customThresholdG;
        this.angleThreshold = builder.angleThreshold;
        this.shakeDurationMs = builder.durationMs;
        this.shakeWaitTimeMs = builder.waitTimeMs;
        this.graceMs = builder.graceMs;
        this.shakeCountRequired = builder.shakeCountRequired;
        this.listener = listener;
        float shakeThresholdMS2 = shakeThresholdG * SensorManager.GRAVITY_EARTH;
        // Per-axis floor is 1 m/s^2 unless the threshold in m/s^2 is smaller; MEDIUM gives 2.3 ×
        // 9.807 ≈ 22.6 so the floor is 1, while a custom 0.05 g gives about 0.49.
        this.axisFloorMs2 = Math.min(1f, shakeThresholdMS2);
    }

    /**
     * Wall-clock milliseconds when the current window opened; 0 means no window is open.
     */
    private long shakeStartTime = 0;
    /**
     * 0 means no strong sample yet in this window, so the first one can never count as a flip.
     */
    private int lastDirection = 0;
    /**
     * Peaks persist until reset, and they keep growing while no window is open, so a reported peak
     * can come from a sample taken before the window began.
     */
    private float maxX, maxY, maxZ;
    /**
     * Starts at 0, so the first qualifying window passes the wait check because wall-clock time
     * far exceeds the wait.
     */
    private long lastShakeTime = 0;
    private long lastAboveThresholdTime = 0;
    private int validShakeCount = 0;

    // endregion

    // region 低通滤波（重力分离）
    /**
     * 低通滤波器
     */
    private static final float cutoffFreq = 0.5f; // Hz 目标截止频率（低通）
    /**
     * 用于一阶低通的时间常数计算
     */
    private static final float tau = 1f / (2f * (float) Math.PI * cutoffFreq); // 目标时间常数 s
    /**
     * 当前重力向量 — 0/1/2 -> x/y/z（m/s^2）
     */
    private final float[] gravity = new float[3]; // 当前重力向量 — 0/1/2 -> x/y/z（m/s^2）
    /**
     * The first sample seeds gravity directly; starting from zero would report the whole of
     * gravity as linear acceleration until the filter settled.
     */
    private boolean gravityInit = false;
    /**
     * Sensor-clock nanoseconds, used only for the filter step; windows are timed by the wall clock
     * instead.
     */
    private long lastTimestampNs = 0;
    /**
     * 轴向保底阈值（松一点点,用于轴向关注判断）
     */
    private final float axisFloorMs2;
    // endregion

    // region SensorEventListener

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Samples from other sensor types are ignored, so the same instance can be registered for
        // several sensors.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        long ts = event.timestamp;
        float accelX = event.values[0];
        float accelY = event.values[1];
        float accelZ = event.values[2];
        onAccelerometerData(ts, accelX, accelY, accelZ);
    }

    /**
     * 以纳秒时间戳和加速度（m/s^2）作为输入，适用于真机或模拟器
     *
     * @param timestampNs 纳秒时间戳
     * @param accelX      X accelerometer
     * @param accelY      Y accelerometer
     * @param accelZ      Z accelerometer
     */
    public void onAccelerometerData(long timestampNs, float accelX, float accelY, float accelZ) {
        // Public entry for feeding samples directly, bypassing the SensorEvent wrapper.
        handleSensor(timestampNs, accelX, accelY, accelZ);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 不处理
    }

    // endregion

    // region 核心逻辑

    private void handleSensor(long timestampNs, float accelX, float accelY, float accelZ) {
        // The seeding sample runs no detection.
        if (!gravityInit) {
            gravity[0] = accelX;
            gravity[1] = accelY;
            gravity[2] = accelZ;
            gravityInit = true;
            lastTimestampNs = timestampNs;
            return;
        }

        float dt = (timestampNs - lastTimestampNs) * 1e-9f;
        // A zero or backwards timestamp, e.g. a repeated sample, is treated as a 20 ms step so
        // alpha stays below 1 and the filter still moves.
        if (dt <= 0f) {
            dt = 0.02f;
        }
        lastTimestampNs = timestampNs;

        // With tau = 1/(2π·0.5) ≈ 0.318 s and dt = 0.02 s, alpha ≈ exp(-0.063) ≈ 0.939, so each
        // sample pulls gravity about 6% toward the raw reading.
        float alpha = (float) Math.exp(-dt / tau);
        gravity[0] = alpha * gravity[0] + (1f - alpha) * accelX;
        gravity[1] = alpha * gravity[1] + (1f - alpha) * accelY;
        gravity[2] = alpha * gravity[2] + (1f - alpha) * accelZ;

        // Slow tilt is absorbed into gravity while fast motion remains here.
        float linearX = accelX - gravity[0];
        float linearY = accelY - gravity[1];
        float linearZ = accelZ - gravity[2];

        maxX = Math.max(maxX, Math.abs(linearX));
        maxY = Math.max(maxY, Math.abs(linearY));
        maxZ = Math.max(maxZ, Math.abs(linearZ));

        // E.g. linear (15, 15, 0) m/s^2 gives sqrt(450) ≈ 21.2 m/s^2 ≈ 2.16 g, which is below the
        // MEDIUM threshold of 2.3.
        float linearAccelerationG = (float) Math.sqrt(linearX * linearX + linearY * linearY + linearZ * linearZ) / SensorManager.GRAVITY_EARTH;

        // 只有当加速度突破G值阈值时,才认为是触发操作
        boolean isOverGThreshold = linearAccelerationG > shakeThresholdG;

        boolean isOverAxisThreshold = checkAxis(linearX, linearY, linearZ);

        long now = System.currentTimeMillis();

        // A strong sample must pass both the magnitude threshold and the axis floor; only strong
        // samples refresh the grace timer.
        if (isOverAxisThreshold && isOverGThreshold) {
            lastAboveThresholdTime = now;
            if (shakeStartTime == 0) {
                // Uses the lagging filtered gravity; with the device lying flat, e.g. gravity (0,
                // 0, 9.8), both angles are 0, the sample is dropped and no window starts.
                boolean angleOk = checkAngle();
                if (!angleOk) {
                    return;
                }
                shakeStartTime = now;
                validShakeCount = 0;
                lastDirection = 0;
            }
            int dir = getDirection(linearX, linearY, linearZ);
            if (shakeMode == ShakeMode.DOUBLE_DIRECTION) {
                // Counts flips only; directions +, +, −, + give 2.
                if (lastDirection != 0 && dir != lastDirection) {
                    validShakeCount++;
                }
                lastDirection = dir;
            } else {
                validShakeCount = 1;
            }
        }

        // Without an open window there is nothing to time.
        if (shakeStartTime == 0) return;

        long shakeDuration = now - shakeStartTime;
        long sinceAboveThreshold = now - lastAboveThresholdTime;

        // With the default 300 ms, the window and its peaks are dropped if strong samples stop for
        // longer than that.
        if (sinceAboveThreshold > graceMs) {
            reset();
            return;
        }

        // With the defaults, this needs at least one flip and 3000 ms, so strong samples must keep
        // arriving no more than 300 ms apart for three seconds.
        if (validShakeCount >= shakeCountRequired && shakeDuration >= shakeDurationMs) {
            // Throttled or not, the window is reset, so a qualifying shake inside the wait gap is
            // consumed silently.
            if (now - lastShakeTime > shakeWaitTimeMs) {
                lastShakeTime = now;
                if (listener != null) {
                    listener.onShakeDetected(Math.round(maxX * 100), Math.round(maxY * 100), Math.round(maxZ * 100));
                }
            }
            reset();
        } else if (shakeDuration > shakeDurationMs * 2) {
            // A window still short of its flips after twice the duration (6000 ms by default) is
            // discarded.
            reset();
        }
    }

    /**
     * Multi-axis modes need only one watched axis above the floor; a null axisMode would make the
     * switch throw.
     */
    private boolean checkAxis(float x, float y, float z) {
        switch (axisMode) {
            case X:
                return Math.abs(x) > axisFloorMs2;
            case Y:
                return Math.abs(y) > axisFloorMs2;
            case Z:
                return Math.abs(z) > axisFloorMs2;
            case XY:
                return Math.abs(x) > axisFloorMs2 || Math.abs(y) > axisFloorMs2;
            case XYZ:
                return Math.abs(x) > axisFloorMs2 || Math.abs(y) > axisFloorMs2 || Math.abs(z) > axisFloorMs2;
            default:
                return false;
        }
    }

    /**
     * Pitch is the angle of gravity in the Y-Z plane and roll its angle in the X-Z plane; held
     * upright, gravity (0, 9.8, 0) gives a pitch of 90°, which passes the default 25°.
     */
    private boolean checkAngle() {
        float pitch = (float) Math.atan2(gravity[1], gravity[2]);
        float roll = (float) Math.atan2(gravity[0], gravity[2]);
        pitch = (float) Math.toDegrees(pitch);
        roll = (float) Math.toDegrees(roll);
        return Math.abs(pitch) > angleThreshold || Math.abs(roll) > angleThreshold;
    }

    private int getDirection(float x, float y, float z) {
        // Components are summed, so opposing axes can cancel, and in single-axis modes the
        // unwatched axes still count; e.g. (3, -4, 0) gives -1.
        return (x + y + z) > 0f ? 1 : -1;
    }

    /**
     * The gravity filter, lastShakeTime and lastAboveThresholdTime survive a reset, so the filter
     * keeps tracking and throttling carries over.
     */
    private void reset() {
        shakeStartTime = 0;
        lastDirection = 0;
        validShakeCount = 0;
        maxX = maxY = maxZ = 0f;
    }

    // endregion

    // region Builder 构造

    public static class Builder {
        AxisMode axisMode = AxisMode.XYZ;
        ShakeMode shakeMode = ShakeMode.DOUBLE_DIRECTION;
        Sensitivity sensitivity = Sensitivity.MEDIUM;
        /**
         * NaN is the marker for "not set", checked with Float.isNaN in the constructor.
         */
        float customThresholdG = Float.NaN;
        float angleThreshold = 25.0f;
        long durationMs = 3000;
        long waitTimeMs = 1500;
        long graceMs = 300;
        int shakeCountRequired = 1;

        public Builder setAxisMode(AxisMode axisMode) {
            this.axisMode = axisMode;
            return this;
        }

        public Builder setShakeMode(ShakeMode shakeMode) {
            this.shakeMode = shakeMode;
            return this;
        }

        public Builder setSensitivity(Sensitivity sensitivity) {
            this.sensitivity = sensitivity;
            return this;
        }

        public Builder setCustomThresholdG(float customThresholdG) {
            this.customThresholdG = customThresholdG;
            return this;
        }

        public Builder setAngleThreshold(float angleThreshold) {
            this.angleThreshold = angleThreshold;
            return this;
        }

        public Builder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public Builder setWaitTimeMs(long waitTimeMs) {
            this.waitTimeMs = waitTimeMs;
            return this;
        }

        public Builder setGraceMs(long graceMs) {
            this.graceMs = graceMs;
            return this;
        }

        public Builder setShakeCountRequired(int shakeCountRequired) {
            this.shakeCountRequired = shakeCountRequired;
            return this;
        }

        /**
         * The detector copies the values at build time, so the builder can be changed and reused
         * afterwards; setters do no validation.
         */
        public ShakeDetector build(ShakeListener listener) {
            return new ShakeDetector(this, listener);
        }
    }
    // endregion
}
