package app.motion;

import ads.util.IntBlockList;

/**
 * A device motion source, such as the platform's frame timer that reads the accelerometer. A screen
 * hands it the sensor ids that its current layer lists when that layer is shown or hidden.
 */
public interface MotionSensor
{
    /**
     * @param sensors ids of the sensors the layer uses
     * @param active true to start delivering their events, false to stop
     */
    public void update(IntBlockList sensors, boolean active);
}
