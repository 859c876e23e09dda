package com.yd.saas.hm.adx.core.manage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private static final float G45 = 6.94f; // 9.81 m/s² split over y and z: the device held at 45°

    private final List<int[]> shakes = new ArrayList<>();

    private ShakeDetector detector() {
        // With a duration of 0, three samples are enough for a shake.
        return new ShakeDetector.Builder().setDurationMs(0)
                .build((x, y, z) -> shakes.add(new int[]{x, y, z}));
    }

    @Test
    public void backAndForthShakeOfATiltedDeviceIsDetected() {
        ShakeDetector detector = detector();
        // Timestamps are in nanoseconds, so samples are 20 ms apart.
        detector.onAccelerometerData(0, 0f, G45, G45);
        detector.onAccelerometerData(20_000_000L, 30f, G45, G45);
        detector.onAccelerometerData(40_000_000L, -30f, G45, G45);
        assertEquals(1, shakes.size());
        // The peak linear acceleration on x is reported in m/s² times 100.
        assertEquals(true, shakes.get(0)[0] > 2800);
    }

    @Test
    public void flatDeviceOrOneWayPushIsNotAShake() {
        ShakeDetector flat = detector();
        // Lying flat puts all of gravity on z; the same x swing must not count.
        flat.onAccelerometerData(0, 0f, 0f, 9.81f);
        flat.onAccelerometerData(20_000_000L, 30f, 0f, 9.81f);
        flat.onAccelerometerData(40_000_000L, -30f, 0f, 9.81f);

        ShakeDetector oneWay = detector();
        // The x value rises twice and never reverses, so there is no back-and-forth.
        oneWay.onAccelerometerData(0, 0f, G45, G45);
        oneWay.onAccelerometerData(20_000_000L, 30f, G45, G45);
        oneWay.onAccelerometerData(40_000_000L, 35f, G45, G45);
        assertEquals(0, shakes.size());
    }
}
