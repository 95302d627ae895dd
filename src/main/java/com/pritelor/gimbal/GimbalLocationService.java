package com.pritelor.gimbal;

import com.ralrelix.android.ForegroundLocationService;

/**
 * The app's foreground location service for the proximity SDK's pickups (the SDK finds it in the manifest).
 */
public class GimbalLocationService extends ForegroundLocationService {
}
