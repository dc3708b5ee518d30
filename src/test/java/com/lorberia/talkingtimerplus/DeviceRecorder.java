package com.lorberia.talkingtimerplus;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The host's part: a recorder that fails where a device's does. Robolectric's own never fails:
 * a device's can't open an output file in a missing folder, starts only once prepared, and
 * refuses to stop when it isn't recording or has captured nothing yet.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    protected void prepare() {
        if (!new File(getOutputPath()).getParentFile().isDirectory()) {
            DeviceRecorder.<RuntimeException>raise(new FileNotFoundException(getOutputPath()));
        }
        super.prepare();
    }

    /** Throws the device's IOException, which the shadowed prepare() may not declare. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable e) throws T {
        throw (T) e;
    }

    @Implementation
    protected void start() {
        if (getState() != STATE_PREPARED) {
            throw new IllegalStateException("start() before prepare()");
        }
        startedAt = SystemClock.uptimeMillis();
        super.start();
    }

    @Implementation
    protected void stop() {
        if (getState() != STATE_RECORDING || SystemClock.uptimeMillis() == startedAt) {
            throw new RuntimeException("stop failed: nothing recorded");
        }
        super.stop();
    }
}
