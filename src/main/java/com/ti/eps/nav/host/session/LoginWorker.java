/*
 * Serves one client's login-service traffic as a stack-driven state machine, fed one packet at a
 * time from a PacketQueue by run(). A command packet (login, validate session or get user
 * attribute) is parsed, its arguments are pushed beneath a DEV_ID marker, and a device-ID request
 * is sent. The next packet is then taken as the device-ID reply, the stored request is answered
 * through LoginManager, and a FINISH element plus a queued noop packet make the following
 * iteration call finishAdding on any session that was created. The stack in stateList is changed
 * only through the get, push and pop helpers, so packets must be handled strictly in queue order.
 */
package com.ti.eps.nav.host.session;

import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;
import com.zendazo.navstack.NavstackSocket;
import com.zendazo.navstack.NavstackSocketAddress;
import com.ti.eps.nav.host.DebugUtils;
import com.ti.eps.nav.host.service.AbstractWorker;
import com.ti.eps.nav.host.service.MessageService;
import com.ti.eps.nav.host.service.PacketQueue;
import com.ti.eps.nav.host.service.ProtocolConstants;
import com.ti.eps.nav.host.session.LoginManager.LoginResult;
import com.ti.eps.nav.host.session.LoginServicePacketHandler.Args;
import com.ti.eps.nav.host.session.LoginServicePacketHandler.GetUserAttributeArgs;
import com.ti.eps.nav.host.session.LoginServicePacketHandler.LoginArgs;
import com.ti.eps.nav.host.session.LoginServicePacketHandler.ValidateSessionArgs;

import java.net.SocketException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginWorker extends AbstractWorker {

    /**
     * Type-safe set of worker states; instances are compared by identity (==), and the label only
     * appears in log output.
     */
    private static class State
    {
        private final String state;

        private State(String state)
        {
            this.state = state;
        }

        public String toString()
        {
            return state;
        }

        public static final State COMMAND = new State("Command");
        public static final State DEV_ID = new State("Device ID");
        public static final State LOGIN = new State("Login");
        public static final State VALIDATE = new State("Validate");
        public static final State GET_ATTRIBUTE = new State("Get Attribute");
        public static final State FINISH = new State("Finish");
    }

    /**
     * One stack entry: a state plus the parsed request arguments it needs later; args is null for
     * DEV_ID and for the default COMMAND entry.
     */
    private static class StateElement
    {
        public StateElement(State state, Args args)
        {
            this.state = state;
            this.args = args;
        }

        public final State state;
        public final Args args;
    }

    /**
     * Command codes matched against the first payload byte of a packet handled in COMMAND state.
     */
    public static final int CMD_LOGIN = 0x01;
    public static final int CMD_VALIDATE_SESSION = 0x02;
    public static final int CMD_GET_USER_ATTRIBUTE = 0x03;

    private static final Logger log = Logger.getLogger(LoginWorker.class.getName());

    private final NavstackAddress address;
    private final NavstackSocket socket;
    private final LoginManager loginManager;
    private final PacketQueue packetQueue;

    /**
     * Raw LinkedList used as a stack whose head is the current state; an empty list means COMMAND.
     * After a login command it holds [DEV_ID, LOGIN], head first.
     */
    private LinkedList stateList;

    public LoginWorker(LoginManager loginManager, NavstackAddress address, NavstackSocket socket, PacketQueue packetQueue) throws IllegalStateException, SocketException
    {
        this.loginManager = loginManager;
        this.address = address;
        this.socket = socket;
        this.packetQueue = packetQueue;
        stateList = new LinkedList();
    }


    /**
     * Login worker process
     */
    public void run()
    {
        // Any Throwable from a packet ends the loop after logging and stop(); fireWorkerStopped
        // runs on both normal and error exit.
        try
        {
            while (!shouldStop())
            {
                NavstackPacket packet = packetQueue.pop();
                process_packet(packet);
            }
        }
        catch(Throwable t)
        {
            log(Level.SEVERE, "error processing packet", t);
            stop();
        }
        fireWorkerStopped();
    }

    /**
     * Dispatches on the state at the head of the stack, which is peeked here and popped only by
     * the DEV_ID branch.
     */
    private void process_packet(NavstackPacket packet) throws SocketException
    {
        NavstackPacket responsePacket = null;

        // Empty packets are dropped before bytes[0] is read, leaving the state unchanged.
        if (packet.getLength() == 0)
        {
           log(Level.WARNING, "Bad login packet (no payload).");
           return;
        }   

        byte[] bytes = packet.getData();
        StateElement stateElement = getStateElement();

        log(Level.FINEST, "Current state = " + stateElement.state.toString());

        // A fresh handler per packet; it only wraps loginManager, so no parsing state carries
        // between packets.
        LoginServicePacketHandler handler = new LoginServicePacketHandler(loginManager);

        if (State.COMMAND == stateElement.state)
        {
            switch(bytes[0])
            {
                case CMD_LOGIN:
                    log(Level.FINEST, "Parsing login packet");
                    LoginArgs loginArgs = handler.parseLoginPacket(packet);
                    if (loginArgs != null)
                    {
                        log(Level.FINEST, "Valid login packet detected.");

                        int status = loginManager.validate(loginArgs.username, loginArgs.password);

                        // Only status 1 counts as valid credentials; any other value produces the
                        // invalid response.
                        if (status == 1)
                        {
                            // Valid credentials from an address not subscribed to MessageService
                            // get a single 0x80 byte back and nothing is pushed, so the worker
                            // stays in COMMAND.
                            if (!MessageService.isSubscribedToMessageService(loginArgs.address.getAddress()))
                            {
                                socket.send(new NavstackPacket(new byte[] { (byte)0x80 }, loginArgs.address));
                            }
                            else
                            {
                                // Push order matters: LOGIN goes first so DEV_ID ends up on top,
                                // routing the device-ID reply to the DEV_ID branch, which then
                                // finds LOGIN underneath.
                                pushStateElement(new StateElement(State.LOGIN, loginArgs));
                                pushStateElement(new StateElement(State.DEV_ID, null));

                                sendGetDeviceID();
                            }
                        }
                        else
                        {
                            log(Level.FINEST, "sending invalidResponsePacket");
                            responsePacket = handler.generateInvalidResponsePacket(loginArgs.address);
                            socket.send(responsePacket);
                            // After a rejected login the worker stops only when no other packet is
                            // waiting.
                            if (packetQueue.size() == 0)
                            {
                                log(Level.FINEST, "Packet queue is empty -- stopping worker");
                                stop();
                            }
                        }
                    }                    
                    else
                        log(Level.FINEST, "Malformed login packet detected.");
                    break;

                case CMD_VALIDATE_SESSION:
                    log(Level.FINEST, "Validating session handle");
                    ValidateSessionArgs validateSessionArgs = handler.parseValidateSessionPacket(packet);
                    if (validateSessionArgs != null)
                    {
                        log(Level.FINEST, "Valid validate session packet detected.");

                        pushStateElement(new StateElement(State.VALIDATE, validateSessionArgs));
                        pushStateElement(new StateElement(State.DEV_ID, null));

                        sendGetDeviceID();
                    }
                    else
                        log(Level.FINEST, "Malformed validate session packet detected.");
                    break;

                case CMD_GET_USER_ATTRIBUTE:
                    log(Level.FINEST, "Getting user attribute");
                    GetUserAttributeArgs attributeArgs = handler.parseGetUserAttributePacket(packet);
                    if (attributeArgs != null)
                    {
                        pushStateElement(new StateElement(State.GET_ATTRIBUTE, attributeArgs));
                        pushStateElement(new StateElement(State.DEV_ID, null));

                        sendGetDeviceID();
                    }
                    else
                        log(Level.FINEST, "Malformed get user attribute packet detected.");
                    break;

                default:
                    log(Level.FINEST, "Invalid command in login service packet:" + bytes[0]);
                    break;
            }
        }
        else
        if (State.FINISH == stateElement.state)
        {
            // Reached through the noop packet queued after a response; session is null when login
            // or validation produced none, and then nothing is completed.
            FinishArgs args = (FinishArgs)stateElement.args;
            if (args.session != null)
            {
                log(Level.FINEST, "completing session transaction");
                loginManager.finishAdding(args.session);
            }

            // The worker ends once the queue has drained after a transaction.
            if (packetQueue.size() == 0)
            {
                log(Level.FINEST, "Packet queue is empty -- stopping worker");
                stop();
            }

        }
        // handle Get Device ID responses
        else if (State.DEV_ID == stateElement.state)
        {
            // Ignore the current state
            popStateElement();

            // Get the original request
            StateElement popStateElement = popStateElement();

            // DEV_ID and the original request are both popped before parsing, so a reply that
            // fails to parse discards the request, sends no response, and the stack falls back to
            // what lay below, normally COMMAND.
            DeviceID devID = handler.parseDeviceIDPacket(packet);
            if (devID != null)
            {
                UserSession session = null;

                if (State.LOGIN == popStateElement.state)
                {
                    LoginArgs args = (LoginArgs)popStateElement.args;

                    // Only the password length is passed to the log text, not the password.
                    log.finest("Login: username = " + args.username + ", password = " + SessionUtils.astring(args.password.length()) + ", address = " + args.address);

                    // The response is built from the whole result even when no session was
                    // created; only a non-null session is carried to FINISH.
                    LoginResult result = loginManager.login(args.username, args.password, args.address.getAddress(), devID);

                    if (result.session != null)
                        session = result.session;

                    responsePacket = handler.generateLoginResponsePacket(args, devID, result);
                    log(Level.FINEST, "Sending login response packet:");
                    DebugUtils.debugPacket(log, responsePacket);
                }

                else if (State.VALIDATE == popStateElement.state)
                {
                    ValidateSessionArgs args = (ValidateSessionArgs)popStateElement.args;

                    log.finest("Validating session: handle = " + args.handle + ", username = " + args.username + ", address: " + args.address);

                    // A null return means validation failed; it is still passed to the response
                    // generator so the client gets an answer either way.
                    UserSession userSession = loginManager.validateSession(args.username, args.handle, args.address.getAddress(), devID);

                    log.finest("Validate session " + (userSession != null ? "succeeded." : "failed."));

                    if (userSession != null)
                    {
                        session = userSession;
                        log.finest("Validate session succeeded.");
                    }
                    else
                        log.finest("Validate session failed.");

                    responsePacket = handler.generateValidateResponsePacket(args, devID, userSession);
                    log(Level.FINEST, "Sending validate response packet:");
                    DebugUtils.debugPacket(log, responsePacket);
                }

                else if (State.GET_ATTRIBUTE == popStateElement.state)
                {
                    GetUserAttributeArgs args = (GetUserAttributeArgs)popStateElement.args;
                    // Attribute requests create no session, so FINISH is pushed with null and
                    // finishAdding is skipped.
                    responsePacket = handler.generateAttributeResponsePacket(args, devID);
                    log(Level.FINEST, "Sending attribute response packet:");
                    DebugUtils.debugPacket(log, responsePacket);
                }

                log(Level.FINEST, "sending responsePacket");
                // Exactly one response is sent per device-ID reply that parses.
                socket.send(responsePacket);

                // The response goes out before finishAdding: FINISH is pushed and a noop packet
                // addressed to this worker is queued, so the next loop iteration completes the
                // session. After a successful login the stack is [FINISH] and the queue ends with
                // that noop.
                pushStateElement(new StateElement(State.FINISH, new FinishArgs(session)));
                packetQueue.put(handler.generateNoopLoginPacket(address));
            }
        }
    }

    private void sendGetDeviceID() throws SocketException
    {
        // The request goes to the worker's own address on PORT_DEVICE_ID, not to the address
        // carried in the request arguments; the payload is a single zero byte.
        NavstackSocketAddress myAddress = new NavstackSocketAddress(address, ProtocolConstants.PORT_DEVICE_ID);

        NavstackPacket packet = new NavstackPacket(new byte[] { 0 }, myAddress);
        log(Level.FINEST, "sending getDeviceId");
        socket.send(packet);
    }

    /**
     * Peeks without removing; never returns null, and the default COMMAND element it builds is not
     * stored on the stack.
     */
    private StateElement getStateElement()
    {
        StateElement element = null;

        if (stateList.size() > 0)
            element = (StateElement)stateList.getFirst();

        if (element == null)
            element = new StateElement(State.COMMAND, null);

        return element;
    }

    private void pushStateElement(StateElement element)
    {
        stateList.addFirst(element);
    }

    /**
     * removeFirst throws NoSuchElementException on an empty list; the DEV_ID branch depends on a
     * request element sitting under DEV_ID.
     */
    private StateElement popStateElement()
    {
        return (StateElement) stateList.removeFirst();
    }

    /**
     * Carries the session, possibly null, from the response step to the FINISH step.
     */
    private static class FinishArgs extends Args
    {
        private final UserSession session;

        private FinishArgs(UserSession session)
        {
            this.session = session;
        }
    }

    private void log(Level level, String msg)
    {
        log(level, msg, null);
    }

    /**
     * The isLoggable check skips building the address-prefixed message when the level is disabled,
     * which matters for the many FINEST calls.
     */
    private void log(Level level, String msg, Throwable t)
    {
        if (log.isLoggable(level))
            log.log(level, "[" + address + "] " + msg, t);
    }

}
