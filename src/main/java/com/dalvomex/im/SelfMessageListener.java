package com.dalvomex.im;

import com.dalvomex.im.entity.Message;

/**
 * A message this user sent from another of its connections.
 */
class SelfMessageListener extends MessageListener {

    SelfMessageListener(IMSocketService service, DataHandler<Message> callback) {
        super(service, callback);
    }
}
