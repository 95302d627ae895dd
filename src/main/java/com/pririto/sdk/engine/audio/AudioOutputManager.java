/*
 * Tracks which external audio output is current and whether playback meets the output rules.
 * Device events come from the system on a dedicated thread set up by bindContext, which has to be
 * called before anything that uses audioManager. headphonesRequired and bluetoothDisabled are set
 * from outside, by EventMediaListener. canPlay and getPlayerError judge the current device against
 * them. Every change to the current device, and every registration, sends a state snapshot to the
 * state listener. Only additions reach deviceChangedCallback, which LatencyManager fills with
 * itself.
 */
package com.pririto.sdk.engine.audio;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.pririto.sdk.api.PlayerError;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class AudioOutputManager extends AudioDeviceCallback {
    public static AudioOutputManager instance;
    /**
     * Device types in this list become an OutputDevice with isWired true.
     */
    public final List<Integer> wiredTypes = Arrays.asList(
            AudioDeviceInfo.TYPE_LINE_ANALOG,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_USB_DEVICE,
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_HEARING_AID
    );
    /**
     * These types give isWired false. A type that is in neither list is ignored and never becomes
     * current.
     */
    public final List<Integer> bluetoothTypes = Arrays.asList(
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO
    );
    /**
     * Guards currentDevice in canPlay, getPlayerError, both device callbacks and listener
     * registration; listener notifications are sent while it is held.
     */
    public final Object lock = new Object();
    public AudioManager audioManager;
    public AudioDeviceChangedCallback deviceChangedCallback;
    public OutputDeviceStateListener stateListener = null;
    public OutputDevice currentDevice = null;
    public boolean headphonesRequired = false;
    public boolean bluetoothDisabled = false;
    /**
     * Kept so that destroy can stop the thread that was started for device callbacks.
     */
    private Looper audioLooper;

    public static AudioOutputManager getInstance() {
        if (instance == null) {
            instance = new AudioOutputManager();
        }
        return instance;
    }

    public void bindContext(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A new thread is started on every call, so bindContext should be called once per
        // instance.
        AudioOutputThread audioOutputThread = new AudioOutputThread();
        audioOutputThread.start();
        Timber.v("Registering audio device callback in Thread %s", audioOutputThread.getName());
        // getLooper waits until the thread's looper exists, so the Handler below never gets a null
        // looper.
        audioLooper = audioOutputThread.getLooper();
        // Because of this Handler, onAudioDevicesAdded and onAudioDevicesRemoved run on
        // audio-output-thread and not on the caller's thread.
        audioManager.registerAudioDeviceCallback(this, new Handler(audioLooper));
    }

    /**
     * Return a boolean value signifying whether audio playback can begin. This answer will depend
     * on the existence of specific output requirements set by the host application and its current
     * state (true if there are no requirements or if the minimum requirements are satisfied by the
     * current output device)
     *
     * @return whether audio is allowed to play
     */
    public boolean canPlay() {
        // Examples: no device with headphonesRequired true gives false; a wired device with
        // bluetoothDisabled true gives true; a bluetooth device with bluetoothDisabled true gives
        // false.
        synchronized (lock) {
            if (currentDevice == null) {
                return !headphonesRequired;
            }
            return currentDevice.isWired || !bluetoothDisabled;
        }
    }

    /**
     * The system callback is unregistered first, so no device event arrives after the listeners
     * are cleared. quitSafely still lets messages that are already due finish.
     */
    public void destroy() {
        unregisterCallback();
        unregisterOutputDeviceStateListener();
        deviceChangedCallback = null;
        if (audioLooper != null) {
            audioLooper.quitSafely();
            audioLooper = null;
        }
    }

    /**
     * Return a relative error based on the status of the current output device
     * and its existence in relation to the set of requirements
     *
     * @return the relative error state
     */
    public PlayerError getPlayerError() {
        // This reads the same state as canPlay under the lock, and returns null exactly when
        // canPlay would be true.
        synchronized (lock) {
            if ((currentDevice != null) && !currentDevice.isWired && bluetoothDisabled) {
                return PlayerError.MISSING_HEADPHONES_WIRED;
            }
            if ((currentDevice == null) && headphonesRequired) {
                return PlayerError.MISSING_HEADPHONES_ANY;
            }
            return null;
        }
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        super.onAudioDevicesAdded(addedDevices);
        Timber.v("New audio output devices have been added");

        // Only the first device in the array that matches a list becomes current; the break after
        // notifying ends the scan. The two lists share no type, so at most one of the two loops
        // matches.
        for (AudioDeviceInfo device : addedDevices) {
            OutputDevice newDevice = null;
            int deviceType = device.getType();
            for (Integer wiredType : wiredTypes) {
                if (wiredType == deviceType) {
                    // The product name is the only identity kept, and removal is matched on it.
                    newDevice = new OutputDevice(device.getProductName().toString(), true);
                    break;
                }
            }
            for (Integer bluetoothType : bluetoothTypes) {
                if (bluetoothType == deviceType) {
                    newDevice = new OutputDevice(device.getProductName().toString(), false);
                    break;
                }
            }
            if (newDevice != null) {
                synchronized (lock) {
                    Timber.v("Connected valid device " + device.getProductName() + " of type " + device.getType());
                    currentDevice = newDevice;
                    if (stateListener != null) {
                        stateListener.onStateChanged(new OutputDeviceState(currentDevice, headphonesRequired, bluetoothDisabled));
                    }
                    if (deviceChangedCallback != null) {
                        // For LatencyManager this clears restartPending, so its next
                        // checkForLatencyEngineRestart restarts the engine with fresh output
                        // latency.
                        deviceChangedCallback.audioDeviceHasChangedCallback(currentDevice);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        super.onAudioDevicesRemoved(removedDevices);
        Timber.v("Some output devices have been removed");

        synchronized (lock) {
            // Matching is by product name alone. Removing a device whose name differs from the
            // current one changes nothing and notifies no one.
            if (currentDevice != null) {
                for (AudioDeviceInfo device : removedDevices) {
                    if (currentDevice.name.equals(device.getProductName().toString())) {
                        Timber.v("%s audio output device has been disconnected", currentDevice.name);
                        // No other connected device is chosen in its place, so from here canPlay
                        // depends only on headphonesRequired.
                        currentDevice = null;
                        if (stateListener != null) {
                            stateListener.onStateChanged(new OutputDeviceState(null, headphonesRequired, bluetoothDisabled));
                        }
                        // deviceChangedCallback is not called on removal.
                        return;
                    }
                }
            }
        }
    }

    public void registerOutputDeviceStateListener(OutputDeviceStateListener listener) {
        synchronized (lock) {
            stateListener = listener;
            // The new listener gets the current snapshot at once. A null listener throws here
            // after it has been stored.
            listener.onStateChanged(new OutputDeviceState(currentDevice, headphonesRequired, bluetoothDisabled));
        }
    }

    public void setCallbackNewAudioDevice(AudioDeviceChangedCallback callback) {
        deviceChangedCallback = callback;
    }

    public void unregisterCallback() {
        Timber.v("Unregistering audio device callback");
        audioManager.unregisterAudioDeviceCallback(this);
    }

    public void unregisterOutputDeviceStateListener() {
        stateListener = null;
    }

    public static class OutputDevice {
        public String name;
        public boolean isWired;

        public OutputDevice(String name, boolean isWired) {
            this.name = name;
            this.isWired = isWired;
        }
    }

    /**
     * A snapshot for listeners: the two flags are copied when it is built, while the device
     * reference is shared.
     */
    public static class OutputDeviceState {
        public OutputDevice currentDevice;
        public boolean headphonesRequired;
        public boolean bluetoothDisabled;

        public OutputDeviceState(OutputDevice currentDevice, boolean headphonesRequired, boolean bluetoothDisabled) {
            this.currentDevice = currentDevice;
            this.headphonesRequired = headphonesRequired;
            this.bluetoothDisabled = bluetoothDisabled;
        }
    }

}
