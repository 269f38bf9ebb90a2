package com.ti.eps.nav.host.service;

import com.ti.eps.nav.host.session.ClassSession;
import com.ti.eps.nav.host.session.UserSession;
import com.zendazo.navstack.NavstackAddress;
import com.zendazo.navstack.NavstackPacket;

import java.net.SocketException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The activity service on port 0x4041: one {@link ActivityWorker} per calculator runs the activity
 * protocol with it. Starting, pausing, resuming and stopping the activity is put into every
 * worker's queue as if the calculator had sent the command.
 */
public class ActivityService extends DefaultThreadedService {

    private static final int ACT_PORT = 0x4041;

    /** The internal control packets' data: START_MCA, STOP_MCA, PAUSE_MCA, RESUME_MCA. */
    static final byte[] START_DATA = {0x11};
    static final byte[] STOP_DATA = {0x16};
    static final byte[] PAUSE_DATA = {0x15};
    static final byte[] RESUME_DATA = {0x17};

    private final ClassSession session;
    private final SubscriptionManager subMan;

    public ActivityService(ClassSession session) throws SocketException {
        this.session = session;
        this.subMan = new SubscriptionManager(session);
        // run() binds the socket to this port when it starts, so the port must be set before the
        // service thread runs.
        this.port = ACT_PORT;
    }

    public String getName() {
        return "ActivityService";
    }

    /** A packet without address holding a copy of data, to be queued to the workers. */
    static NavstackPacket getActivityPkt(byte[] data) {
        // The constant is copied so that no packet shares its array. The one packet made here is
        // still shared by every worker queue.
        return new NavstackPacket(data.clone());
    }

    protected ClientWorker createWorker(PacketQueue msgQ, NavstackAddress address) {
        // Without a session no worker is made: the packet is dropped, no map entry is kept, and
        // the next packet from this address tries again.
        if (session == null) {
            return null;
        }
        return new ActivityWorker(this, session, socket, msgQ, address, subMan);
    }

    public void startActivity() {
        // Reaches only calculators that already have a worker, meaning ones that have sent at
        // least one packet.
        putPacketToAll(getActivityPkt(START_DATA));
    }

    public void pauseActivity() {
        putPacketToAll(getActivityPkt(PAUSE_DATA));
    }

    public void resumeActivity() {
        putPacketToAll(getActivityPkt(RESUME_DATA));
    }

    public void stopActivity() {
        putPacketToAll(getActivityPkt(STOP_DATA));
    }

    /** The user names of the calculators taking part in the activity. */
    public Set<String> getUsernames() {
        final Set<String> names = new HashSet<String>();
        // The map is a plain HashMap, so iteration must hold its lock. Addresses without a user
        // session are left out.
        synchronized (addressQueueMap) {
            for (Iterator i = addressQueueMap.keySet().iterator(); i.hasNext(); ) {
                final UserSession user = session.findUserSessionByAddress((NavstackAddress) i.next());
                if (user != null) {
                    names.add(user.getUserName());
                }
            }
        }
        return names;
    }
}
