package com.ralrelix.sdk.push;

import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.sdk.scheduling.ResponseCallback;
import com.qsl.faar.protocol.UserPushDetail;

/**
 * Handles the result of sending the push registration token to the server.
 *
 */
public final class PushTokenCallback implements ResponseCallback {
	/**
	 *	Push configuration.
	 */
	public final PushConfig config;

	/**
	 *	Registration token.
	 */
	public final String token;

	/**
	 *	Callback to notify of the result.
	 */
	public final ResponseCallback callback;

	/**
	 * Constructor.
	 * 
	 * @param pushConfig
	 *            push config to update
	 * @param registrationToken
	 *            registration token value
	 * @param token
	 *            callback
	 */
	public PushTokenCallback(final PushConfig pushConfig, final String registrationToken, final ResponseCallback token) {
		config = pushConfig;
		this.token = registrationToken;
		callback = token;
	}

	@Override
	public void onError(final int type, final String message) {
		PushConfig.log.error("Failed to send push registration token to server: {}", message);
		callback.onError(type, message);
	}

	@Override
	public void onSuccess(final Object data) {
		// The cast throws ClassCastException for a non-UserPushDetail result; the value itself is
		// not used afterwards.
		UserPushDetail ups = (UserPushDetail)data;
		PushProperties properties = config.preferences.getPushProperties();
		properties.setPushRegistrationId(token);
		// The same token is stored as both the registration id and the provisional token.
		properties.setProvisionalToken(token);
		config.preferences.setPushProperties(properties);

		PushConfig.log.info("Push token successfully registered");
		// The inner callback receives null rather than the server response.
		callback.onSuccess(null);
	}
}
