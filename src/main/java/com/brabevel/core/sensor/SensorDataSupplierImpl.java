/*
 * Collects motion, magnetic and pressure readings on a dedicated handler thread and forwards them
 * to a native supplier through JNI, with timestamps shifted to wall-clock seconds. The constructor
 * registers this object with native code. start detects the available sensors, picks one driving
 * sensor and registers listeners. onSensorChanged caches the latest reading of each inertial
 * sensor and pushes a combined sample whenever the driving sensor fires, while pressure goes
 * straight to the altitude path. stop tears down the thread and listeners. start and stop are
 * synchronized and guarded by started, so repeated calls do nothing.
 */
package com.brabevel.core.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.CppSharedPtr;

import java.util.HashSet;

public class SensorDataSupplierImpl implements SensorEventListener {
    private final Context context;
    private final CppSharedPtr nativeSupplier;
    private final CppSharedPtr wrapperSensorDataSupplier;
    private SensorManager sensorManager;
    /**
     * Wall-clock seconds minus elapsed-realtime seconds, captured once at construction. For
     * example, wall clock 1000.0 s and elapsed 100.0 s give an offset of 900.0, so an event at
     * elapsed 105.0 s is stamped 1005.0.
     */
    private final double timeOffset = (double) System.currentTimeMillis() * 1e-3 - (double) SystemClock.elapsedRealtimeNanos() * 1e-9; // in seconds
    private boolean started = false;
    /**
     * Latest reading of each sensor, null until its first event. Each event stores a fresh copy
     * rather than reusing event.values.
     */
    private float[] accelerometerValues, magnetometerValues, rotationVectorValues, gyroscopeValues;
    /**
     * Raw set of boxed sensor type ints filled by start. stop never clears it, but re-adding on
     * restart leaves no duplicates.
     */
    private final HashSet availableSensorTypes = new HashSet();
    /**
     * Stays the accelerometer until start picks a sensor by availability.
     */
    private int positioningSensorType = Sensor.TYPE_ACCELEROMETER;
    private Handler handler;
    private HandlerThread handlerThread;

    public SensorDataSupplierImpl(CppSharedPtr nativeSupplier, Context context) {
        Plog.v("SensorDataSupplier: Constructing...");
        this.nativeSupplier = nativeSupplier;
        this.context = context;

        // Native registration returns a handle, which is held in a field for the lifetime of this
        // object.
        wrapperSensorDataSupplier = createAndSetNativeSensorDataSupplier0(nativeSupplier, this);
        Plog.v("SensorDataSupplier: Constructed.");
    }

    /**
     * Skips the caching and completeness checks in onSensorChanged. The arrays go to native as
     * given, stamped with the current time instead of a sensor event time.
     */
    final public void pushInertialSensorData(float[] accelerometerValues, float[] magnetometerValues,
                                       float[] gyroscopeValues, float[] rotationVectorValues) {

        // elapsedRealtimeNanos shares its origin with the offset, so these values line up with the
        // event timestamps in onSensorChanged.
        final double timestampInSeconds = timeOffset + (double) SystemClock.elapsedRealtimeNanos() * 1e-9;

        onInertialSensorDataUpdated0(
                nativeSupplier,
                accelerometerValues,
                magnetometerValues,
                gyroscopeValues,
                rotationVectorValues,
                timestampInSeconds);
    }

    @Override
    final public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    final public void onSensorChanged(SensorEvent event) {
        // Assumes event.timestamp, in nanoseconds, uses the same base as elapsedRealtimeNanos.
        final double timestampInSeconds = timeOffset + (double) event.timestamp * 1e-9; // in seconds

        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            // Standard sea-level pressure in hPa, so altitude is relative to a fixed reference. A
            // reading of 1013.25 gives 0 m. The return keeps pressure out of the inertial path.
            final float seaPressureMillibars = 1013.25f;
            final float altitude = SensorManager.getAltitude(seaPressureMillibars, event.values[0]);
            onAltitudeDataUpdated0(
                    nativeSupplier,
                    altitude,
                    event.values[0],
                    timestampInSeconds);
            return;
        }
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            accelerometerValues = new float[]{event.values[0], event.values[1], event.values[2]};
        }
        else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            magnetometerValues = new float[]{event.values[0], event.values[1], event.values[2]};
        }
        else if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
            gyroscopeValues = new float[]{event.values[0], event.values[1], event.values[2]};
        }
        else if(event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR){
            // The game rotation vector keeps its first four components; the other sensors keep
            // three.
            rotationVectorValues = new float[]{event.values[0], event.values[1], event.values[2], event.values[3]};
        }
        // Push a combined sample only when the driving sensor fires and every available sensor has reported
        if(event.sensor.getType() == positioningSensorType) {
            // A sample is dropped until every available inertial sensor has reported at least
            // once. For example, if the gyroscope drives and fires before the magnetometer's first
            // event, nothing is pushed. After that, each driving event pushes, even if some cached
            // values are older.
            if ((availableSensorTypes.contains(Sensor.TYPE_ACCELEROMETER) && accelerometerValues == null)
                    || (availableSensorTypes.contains(Sensor.TYPE_MAGNETIC_FIELD) && magnetometerValues == null)
                    || (availableSensorTypes.contains(Sensor.TYPE_GYROSCOPE) && gyroscopeValues == null)
                    || (availableSensorTypes.contains(Sensor.TYPE_GAME_ROTATION_VECTOR) && rotationVectorValues == null)) {
                return;
            }
            // Arrays for sensors the device lacks stay null and are passed to native as null.
            onInertialSensorDataUpdated0(
                    nativeSupplier,
                    accelerometerValues,
                    magnetometerValues,
                    gyroscopeValues,
                    rotationVectorValues,
                    timestampInSeconds);
        }
    }

    synchronized public void start() {
        if (started) {
            Plog.v("Sensor Data Supplier is already started.");
            return;
        }

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // All sensor callbacks arrive on this thread's looper, so only this thread updates the
        // cached arrays. A new thread is created on every start.
        handlerThread = new HandlerThread("Sensor thread", Process.THREAD_PRIORITY_URGENT_DISPLAY);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // A period of 20 ms becomes 20,000 µs, a request of about 50 Hz. The system may deliver
        // events at a different rate.
        final int microsPerMilli = 1000;
        final int requestedFrequencyMillis = 20;
        final int requestedPeriodMicros = requestedFrequencyMillis * microsPerMilli;

        if(sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR) != null){
            availableSensorTypes.add(Sensor.TYPE_GAME_ROTATION_VECTOR);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null){
            availableSensorTypes.add(Sensor.TYPE_GYROSCOPE);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null){
            availableSensorTypes.add(Sensor.TYPE_ACCELEROMETER);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null){
            availableSensorTypes.add(Sensor.TYPE_MAGNETIC_FIELD);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null){
            availableSensorTypes.add(Sensor.TYPE_PRESSURE);
        }
        // Preference order is rotation vector, gyroscope, magnetometer, accelerometer. If none is
        // available, the previous value is kept.
        if (availableSensorTypes.contains(Sensor.TYPE_GAME_ROTATION_VECTOR))
            positioningSensorType = Sensor.TYPE_GAME_ROTATION_VECTOR;
        else if (availableSensorTypes.contains(Sensor.TYPE_GYROSCOPE))
            positioningSensorType = Sensor.TYPE_GYROSCOPE;
        else if (availableSensorTypes.contains(Sensor.TYPE_MAGNETIC_FIELD))
            positioningSensorType = Sensor.TYPE_MAGNETIC_FIELD;
        else if (availableSensorTypes.contains(Sensor.TYPE_ACCELEROMETER))
            positioningSensorType = Sensor.TYPE_ACCELEROMETER;

        // Missing critical sensors only produce a log; start still goes on.
        if ((!availableSensorTypes.contains(Sensor.TYPE_ACCELEROMETER)) || (!availableSensorTypes.contains(Sensor.TYPE_GYROSCOPE))){
            Plog.e("Some critical sensors are not available on this device - positioning accuracy will be low");
        }
        // All five types are requested at the same period on the same handler, whether or not
        // start detected them.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                requestedPeriodMicros,
                handler);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                requestedPeriodMicros,
                handler);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                requestedPeriodMicros,
                handler);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                requestedPeriodMicros,
                handler);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),
                requestedPeriodMicros,
                handler);
        // Set only after every registration, so an exception during start leaves the object marked
        // as not started.
        started = true;
    }

    synchronized public void stop() {
        if (!started) {
            Plog.v("Sensor Data Supplier is already stopped.");
            return;
        }

        if (sensorManager != null) {
            // Pending messages are removed before the looper quits. The handler and thread are not
            // reset here, and the next start replaces them.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quitSafely();
            if(sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }
        started = false;
    }

    native private CppSharedPtr createAndSetNativeSensorDataSupplier0(CppSharedPtr nativeSupplier, SensorDataSupplierImpl javaSupplier);
    /**
     * The timestamp is in seconds, aligned to the wall clock through timeOffset.
     */
    native private void onInertialSensorDataUpdated0(CppSharedPtr nativeSupplier, float[] accelerometer, float[] magnetometer, float[] gyroscope, float[] rotationVector, double timestamp);
    native private void onAltitudeDataUpdated0(CppSharedPtr nativeSupplier, float altitude, float rawPressure, double timestamp);

    public boolean isSimulating() {
        return false;
    }
}
