/*
 * Supplies the GCM sender ID that the inherited QuickBlox instance-ID service requests through
 * getSenderId.
 */
package com.midatec.techbharat.services.gcm;

import com.quickblox.sample.core.gcm.CoreGcmPushInstanceIDService;

public class GcmPushInstanceIDService extends CoreGcmPushInstanceIDService {

    @Override
    protected String getSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }
}
