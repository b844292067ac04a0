package com.grid.engine.comlink;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sends one message to the experiment server: the sender id, the message type and the data are
 * written as three objects, then the server's Boolean acknowledgement is read back.
 */
public class ComLink {

    public static void sendMessage(Object senderID, int messagetype, Object messagedata, ObjectInputStream instream, ObjectOutputStream outstream) throws IOException, ClassNotFoundException {
        outstream.writeObject(senderID);
        outstream.writeObject(Integer.valueOf(messagetype));
        outstream.writeObject(messagedata);
        outstream.flush();
        // Lists are sent again with new contents, so the stream must not answer with a back
        // reference to an earlier copy.
        outstream.reset();
        Object ack = instream.readObject();
        if (!Boolean.TRUE.equals(ack)) {
            throw new IOException("message type " + messagetype + " was not acknowledged: " + ack);
        }
    }
}
