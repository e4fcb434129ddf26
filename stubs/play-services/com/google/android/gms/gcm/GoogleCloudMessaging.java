// Stand-in for Google Cloud Messaging (not served, bound to Google's servers): registration gives
// a new id on this phone, upstream messages are accepted once registered, and incoming intents
// carry their type in the "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	static GoogleCloudMessaging instance;
	String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) throw new IOException("MISSING_SENDER");
		registrationId = UUID.randomUUID().toString();
		return registrationId;
	}

	/**
	 * The message is dropped once registered, while Google's service would carry it to the
	 * sender's server.
	 */
	public void send(String to, String msgId, Bundle data) throws IOException {
		if (registrationId == null) throw new IOException("SERVICE_NOT_AVAILABLE");
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
