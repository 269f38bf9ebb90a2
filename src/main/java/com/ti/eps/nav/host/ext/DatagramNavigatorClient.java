package com.ti.eps.nav.host.ext;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * Datagram-based API for talking to TI-Navigator
 *
 */
class DatagramNavigatorClient
    implements NavigatorClient
{
    //+ Constants --------------------------------------------------------------

    private static final int PROTOCOL_VERSION = 1;

    /**
     * This is the service id that would be written into the 4-byte service field of each
     * subscription packet.
     */
    private static final int SUBSCRIPTION_SERVICE_ID = 1;

    //+ Enums ------------------------------------------------------------------

    /**
     * The supported subscription service commands
     */
    private enum SubscriptionCommand
        implements DatagramCommand
    {
        SUBSCRIBE(1),
        UNSUBSCRIBE(2);

        SubscriptionCommand(int id)
        {
            this.id = id;
        }
        /**
         * Returns the command's id.
         *
         * @return
         */
        public int getId()
        {
            return id;
        }

        /**
         * Returns the {@link SubscriptionCommand} associated with id.
         *
         * @param id
         * @return The {@link SubscriptionCommand}
         */
        static DatagramCommand valueOf(int id)
        {
            // This is a linear search over the constants. An unknown id is treated as a
            // programming error, not as bad input.
            for (DatagramCommand cmd : SubscriptionCommand.values())
                if (cmd.getId() == id)
                    return cmd;
            throw new AssertionError(String.format("invalid command id: %d", id));
        }

        //+ Members ------------------------------------------------------------

        int id;
    }

    //+ Members ----------------------------------------------------------------

    // The UDP socket used for communication.
    private final DatagramSocket socket;
    // The address of the Navigator Server
    private final SocketAddress navSaddr;

    private final DatagramQuickPollClient quickPoll;

    //+ Methods ----------------------------------------------------------------

    /**
     * Creates a new {@link DatagramNavigatorClient}
     *
     * @throws NavigatorClientException if an error occurs trying to establish a connection
     */
    DatagramNavigatorClient()
        throws NavigatorClientException
    {
        try {
            socket = new DatagramSocket();
            // InetAddress.getByName(null) yields the loopback address, so the server must run on
            // the same machine, on the port the host reads from nav.api.port (default 20816).
            navSaddr = new InetSocketAddress(InetAddress.getByName(null), Integer.getInteger("nav.api.port", 20816));
        } catch (IOException ex) {
            throw new NavigatorClientException("error creating connection to TI-Navigator", ex);
        }
        // The quick poll client is built after the socket and address are set, because it sends
        // through this client.
        quickPoll = new DatagramQuickPollClient(this);
        subscribe();
    }

    /**
     * Returns the {@link DatagramQuickPollClient}
     *
     * @return
     */
    public QuickPollClient getQuickPollClient()
    {
        return quickPoll;
    }

    @Override
    public void close()
        throws NavigatorClientException
    {
        // The quick poll client is closed first and the socket last, so the unsubscribe step can
        // still send.
        quickPoll.close();
        unsubscribe();
        socket.close();
    }

    /**
     * Sends the command and its {@link ByteBuffer payload} to TI-Navigator
     *
     * The packet has the following format
     * <table>
     *   <tr>
     *   <td>byte: </td>
     *   <td>Protocol version</td>
     *   <td>int: </td>
     *   <td>Service ID</td>
     *   <td>byte: </td>
     *   <td>Command ID</td>
     *   <td>ByteBuffer: </td>
     *   <td>The payload</td>
     *   </tr>
     * </table>
     *
     * @param serviceId
     * @param command
     * @param payload
     * @throws java.io.IOException if an error occurs sending the data
     */
    void sendPacket(int serviceId, DatagramCommand command, ByteBuffer payload)
        throws IOException
    {
        // The header is 6 bytes: 1 for the version, 4 for the service id, 1 for the command id. A
        // 10-byte payload gives a 16-byte packet.
        ByteBuffer wrap = ByteBuffer.wrap(new byte[6 + payload.remaining()]);
        // The version and command id are cast to a single byte, so only their low 8 bits are sent.
        wrap.put((byte) PROTOCOL_VERSION);
        wrap.putInt(serviceId);
        wrap.put((byte) command.getId());
        // This consumes the payload, leaving its position at its limit.
        wrap.put(payload);
        // Flipping sets the limit to the bytes written, so remaining() below is the full packet
        // length.
        wrap.flip();
        System.out.println(String.format("sending packet to: %s", navSaddr));
        DatagramPacket packet
            = new DatagramPacket(wrap.array(), wrap.remaining(), navSaddr);
        socket.send(packet);
    }

    private void subscribe()
    {
    }

    private void unsubscribe()
    {
    }

}
