/*
 * Runs as a loop that takes subscription messages off a shared blocking queue and hands each to
 * one of three abstract callbacks, chosen by its message type. Subclasses supply those callbacks;
 * they all run on the thread that runs this handler, one message at a time.
 */
package me.symetix;

import java.util.concurrent.BlockingQueue;

import me.symetix.enums.DdpMessageType;
import me.symetix.observers.SubscriptionMessage;

/**
 * Takes subscription messages from a queue and dispatches them
 * to added, changed or removed.
 */
public abstract class AbstractSubscriptionHandler implements Runnable {

    private final BlockingQueue<SubscriptionMessage> queue;

    public AbstractSubscriptionHandler(BlockingQueue<SubscriptionMessage> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        // The loop has no exit except an interrupt or an exception thrown out of a callback.
        while (true) {
            try {
                // take blocks until a message is queued.
                SubscriptionMessage subMsg = queue.take();

                DdpMessageType msgType = subMsg.getMsg();
                switch (msgType) {
                    case added:
                        added(subMsg);
                        break;
                    case changed:
                        changed(subMsg);
                        break;
                    case removed:
                        removed(subMsg);
                        break;
                    default:
                        // A message of any other type is logged and dropped, and the loop goes on
                        // to the next one.
                        System.err.println("Invalid subscription message type");
                }

            } catch (InterruptedException ie) {
                // An interrupt is logged and stops this handler, keeping the thread's interrupt status.
                ie.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public abstract void added(SubscriptionMessage subMsg);
    public abstract void changed(SubscriptionMessage subMsg);
    public abstract void removed(SubscriptionMessage subMsg);
}
