/*
 * MessageListener subclass that passes its service and message callback through unchanged.
 */
package com.dalvomex.im;

import com.dalvomex.im.entity.Message;

class SystemMessageListener extends MessageListener {

    SystemMessageListener(IMSocketService service, DataHandler<Message> callback) {
        super(service, callback);
    }
}
