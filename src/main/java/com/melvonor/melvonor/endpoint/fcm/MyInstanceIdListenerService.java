/*
 * Receives each refreshed messaging token and passes it on for sending only when a network
 * connection is available.
 */
package com.melvonor.melvonor.endpoint.fcm;

import com.melvonor.melvonor.utils.HttpClients;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyInstanceIdListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // A token that arrives while offline is not kept or retried here.
        if(HttpClients.isNetworkAvailable(getApplicationContext())) {
            sendTokenToServer(token);
        }
    }

    private void sendTokenToServer(String token) {
    }
}
