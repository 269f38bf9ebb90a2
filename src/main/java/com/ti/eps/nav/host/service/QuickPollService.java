package com.ti.eps.nav.host.service;

import com.ti.eps.nav.host.service.quickpoll.QuickPollMessage;
import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;
import com.zendazo.navstack.NavstackPacket;

import java.net.SocketException;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The quick poll traffic on the message service's socket. The message workers pass it the poll
 * messages the calculators send; it parses them and hands them, with the session of the user
 * logged in on the sending calculator, to its listeners (the protocol handler). Messages to the
 * calculators go out through the message service.
 */
public class QuickPollService {

    /**
     * Told of each poll message a logged-in calculator sends.
     */
    public interface Listener extends EventListener {
        public void messageReceived(UserSession session, QuickPollMessage message,
                QuickPollService service);
    }

    private static final Logger log = Logger.getLogger(QuickPollService.class.getName());

    private final MessageService messageService;
    /**
     * Copy-on-write, so listeners can be added or removed while process iterates on a worker
     * thread.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public QuickPollService(MessageService messageService) {
        this.messageService = messageService;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    /**
     * Handles a poll packet, opcode included. Packets that don't parse, and packets from a
     * calculator no user is logged in on, are logged and dropped.
     */
    public void process(NavstackPacket packet) {
        // Copies only this packet's slice of a possibly larger backing array, so the parser sees
        // the opcode at index 0.
        byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(),
                packet.getOffset() + packet.getLength());
        QuickPollMessage message;
        try {
            message = QuickPollMessage.parseMessage(data);
        } catch (InvalidMessageException e) {
            log.log(Level.WARNING, "bad quick poll message from " + packet.getSocketAddress(), e);
            return;
        }
        // With no current class session no user can match, and the message is dropped like one
        // from an unknown device.
        ClassSession classSession = ClassSession.getCurrent();
        UserSession session = classSession == null ? null
                : classSession.findUserSessionByAddress(packet.getSocketAddress().getAddress());
        if (session == null) {
            log.warning("quick poll message from a device not logged in: "
                    + packet.getSocketAddress());
            return;
        }
        for (Listener l : listeners) {
            // Listeners run one after another on the calling worker thread; a slow or throwing
            // listener holds up or skips the rest.
            l.messageReceived(session, message, this);
        }
    }

    /**
     * Sends a message to the calculator of a user session, without waiting for it to arrive, so a
     * poll sent to a whole class doesn't wait on each calculator in turn.
     *
     * @param session the session, or null for a participant who has logged out since the poll
     *            started; nothing is sent then.
     */
    public void sendMessage(QuickPollMessage message, UserSession session)
            throws SocketException {
        if (session == null) {
            log.fine("participant no longer logged in, " + message.getCommand() + " not sent");
            return;
        }
        messageService.sendMessage(message, session.getAddress(), false);
    }
}
