package com.wellato.sdk.services.messaging;

import com.wellato.sdk.callback.MessageContentCallback;
import com.wellato.sdk.callback.MessagingCallback;

public interface MessagingService
{
    /**
     * Register the device on PNS platform to support client side messaging
     *
     * @param deviceId   The Unique Device ID
     * @param mfAppId    The unique Application ID configured in project
     * @param deviceToken  Device Token created after registering the device on PNS platform
     * @param responseCallback   For handling the callback of the service invocation
     */
    void registerInBackground(String deviceId,
                                     String mfAppId,
                                     String deviceToken,
                                     MessagingCallback responseCallback);

    void registerInBackgroundWithAuthToken(String deviceId,
                                                  String mfAppId,
                                                  String deviceToken,
                                                  String authToken,
                                                  MessagingCallback responseCallback);

    /**
     * Unregister the device which is registered with PNS platform
     *
     * @param responseCallback   For handling the callback of the service invocation
     */
    void unregisterInBackground(MessagingCallback responseCallback);

    void unregisterInBackgroundwithAuthToken(String authToken,
                                                    MessagingCallback responseCallback);

    /**
     * Update the device location
     *
     * @param latitude   The latitude of the correspondiong location
     * @param longitude  The longitude of the correspondiong location
     * @param accuracy   The accuracy of the location in meters
     * @param responseCallback   For handling the callback of the service invocation
     */
    void updateGeoLocationInBackground(double latitude,
                                              double longitude,
                                              String accuracy,
                                              MessagingCallback responseCallback);

    void updateGeoLocationInBackgroundwithAuthToken(double latitude,
                                                           double longitude,
                                                           String accuracy,
                                                           String authToken,
                                                           MessagingCallback responseCallback);

    /**
     * Mark the clicked message as read on PNS platform.
     *
     * @param registerId   Unique Notification ID associated with the Device
     * @param responseCallback   For handling the callback of the service invocation
     */
    void markMessageReadInBackground( String registerId,
                                             MessagingCallback responseCallback);

    void fetchAllMessagesInBackground(int pageNumber,
                                             int maxResults,
                                             MessageContentCallback responseCallback);

    void fetchMessageContentInBackground(String messageId,
                                                MessageContentCallback responseCallback);
}
