package com.ti.eps.nav.host.service;

import com.ti.eps.nav.host.Application;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;

import java.net.SocketException;

/**
 * The message service of a class session on port {@link ProtocolConstants#PORT_MESSAGE}. Devices
 * subscribe to it by address (a device must be subscribed before it may log in); the host sends
 * them sync requests, the end of the session and the quick poll messages, and the quick poll
 * messages devices send go to the {@link QuickPollService} it owns.
 */
public class MessageService extends AbstractService {

    /**
     * Shared with every worker, so a subscription recorded by any worker is what isSubscribed
     * checks.
     */
    private final AddressSubscriptionManager subMan = new AddressSubscriptionManager();
    private final QuickPollService quickPollService;

    public MessageService() throws SocketException {
        super("Message", ProtocolConstants.PORT_MESSAGE);
        quickPollService = new QuickPollService(this);
    }

    /**
     * Returns true if the device is subscribed to the running message service.
     */
    public static boolean isSubscribedToMessageService(NavstackAddress address) {
        // Returns false when no MessageService is registered with the service manager.
        MessageService ms = (MessageService) Application.getInstance().getServiceManager().findService(MessageService.class);
        return ms != null && ms.isSubscribed(address);
    }

    public boolean isSubscribed(NavstackAddress address) {
        return subMan.contains(new AddressSubscriptionKey(address));
    }

    public QuickPollService getQuickPollService() {
        return quickPollService;
    }

    /**
     * Sends from the service's socket; <code>block</code> says whether to wait for the device's
     * acknowledgement.
     */
    public void sendMessage(Message msg, NavstackAddress address, boolean block) throws SocketException {
        // Locking the socket keeps another sendMessage from changing the blocking mode between the
        // set and the send. The finally block restores the earlier mode even when the send throws.
        synchronized (socket) {
            boolean blocking = socket.isBlocking();
            socket.setBlocking(block);
            try {
                sendMessage(socket, msg, address);
            } finally {
                socket.setBlocking(blocking);
            }
        }
    }

    /**
     * Sends from the caller's socket to the device's message port.
     */
    public void sendMessage(NavstackSocket sock, Message msg, NavstackAddress address) throws SocketException {
        // The destination port is always PORT_MESSAGE, whatever port sock is bound to.
        sock.send(new NavstackPacket(msg.toByteArray(),
                new NavstackSocketAddress(address, ProtocolConstants.PORT_MESSAGE)));
    }

    protected AbstractWorker allocateWorker(NavstackAddress clientAddress, PacketQueue packetQueue) {
        // Every worker gets the same subscription manager and quick poll service.
        return new MessageWorker(clientAddress, packetQueue, subMan, quickPollService);
    }
}
