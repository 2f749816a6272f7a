package com.calteMex.ntvuganda.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Binds MessengerService for a screen, registers a reply Messenger once connected and hands every
 * message the service sends back (3 registered, 16 loading, 10 loaded, 7/9 error) to the receiver.
 */
public class ServiceManager {

    public interface MessageReceiver {
        void handleMessage(Message message);
    }

    private Context context;
    private MessageReceiver receiver;
    private final Messenger replyMessenger = new Messenger(new IncomingHandler());
    private Messenger service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            sendMessageToService(MessengerService.MSG_REGISTER_CLIENT);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public ServiceManager(Context context, MessageReceiver receiver) {
        this.context = context;
        this.receiver = receiver;
    }

    public void doBindService() {
        bound = context.bindService(new Intent(context, MessengerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindService() {
        if (bound) {
            sendMessageToService(MessengerService.MSG_UNREGISTER_CLIENT);
            context.unbindService(connection);
            bound = false;
            service = null;
        }
    }

    /**
     * Sends the message with the reply Messenger. Before the service is connected there is no one
     * to send it to, and it is dropped.
     */
    public void sendMessageToService(int what) {
        if (service != null) {
            try {
                Message message = Message.obtain(null, what);
                message.replyTo = replyMessenger;
                service.send(message);
            } catch (RemoteException e) {
                Log.e("ServiceManager", "Unable to send message to service: " + e.getMessage());
            }
        }
    }

    // handler for messages from the service
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            receiver.handleMessage(message);
        }
    }
}
