package com.yd.saas.hm.adx.view;

/**
 * 摇一摇、扭一扭传感器能力，由视图层调用。
 */
public interface IMotionDelegate {

    /** 注册摇一摇监听；再次注册替换之前的监听 */
    void registerShakeListener(ShakeCallback callback);

    /** 摇一摇加速度阈值 */
    void setShakeSensitivity(float sensitivityG);

    /**
     * 摇一摇配置。directionFlags 为 2 时双向，其余单向；按 XYZ 轴检测。
     */
    void configureShake(int directionFlags, float gForce, float anglePlusMinus, long durationMs);

    /**
     * 摇一摇配置。axisFlags 1–5 依次为 X、Y、Z、XY、XYZ，其余按 XYZ。
     */
    void configureShake(int directionFlags, float gForce, float anglePlusMinus, long durationMs, int axisFlags);

    /** 摇一摇检测轴，取值同 configureShake 的 axisFlags */
    void setShakeAxis(int axisFlags);

    /** 注册扭一扭监听 */
    void registerTwistListener(TwistCallback callback);

    /** 扭一扭灵敏度（0.5–5.0） */
    void setTwistSensitivity(float sensitivity);

    /** 注销摇一摇与扭一扭监听 */
    void release();

    /**
     * ShakeHandView registers this once both its delegate and its callback are set.
     */
    interface ShakeCallback {
        /** 摇一摇触发，x/y/z 为各轴加速度峰值 */
        void onShake(int x, int y, int z);
    }

    /**
     * TwistView wraps this to redraw its ring on each progress update, then forwards the calls.
     */
    interface TwistCallback {
        /** 扭动进度 0–1 */
        void onTwistProgress(float progress);

        /** 扭动完成，turnX/Y/Z 为各轴转角，turnTms 为耗时 */
        void onTwistCompleted(int turnX, int turnY, int turnZ, int turnTms);
    }
}
