/*
 * Sends quick-poll commands to TI-Navigator through the datagram client given at construction,
 * tagging every packet with service id 6. start encodes the poll configuration as a payload, while
 * stop, pause and resume send an empty one. All four go through sendPacket, which hands the
 * payload to DatagramNavigatorClient to add the header and send it over UDP. Send failures are
 * printed and never reach the caller.
 */
package com.ti.eps.nav.host.ext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

/**
 * Implements a quick poll client using TI-Navigator's datagram interface
 *
 */
class DatagramQuickPollClient 
    implements QuickPollClient 
{
    //+ Constants --------------------------------------------------------------

    private static final int SERVICE_ID = 6;

    //+ Enums ------------------------------------------------------------------
    
    private enum Command 
        implements DatagramCommand
    {
        START(1), 
        STOP(2), 
        PAUSE(3), 
        RESUME(4);
        
        Command(int id) 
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
         * Returns the {@link Command} associated with id.
         * 
         * @param id
         * @return The {@link Command}
         */
        static DatagramCommand valueOf(int id) 
        {
            // Linear scan over the four constants; an id with no match, such as 5, ends in an
            // AssertionError rather than a null return.
            for (DatagramCommand cmd : Command.values()) {
                if (cmd.getId() == id) return cmd;
            }
            throw new AssertionError(String.format("invalid command id: %d", id));
        }

        //+ Members ------------------------------------------------------------
        
        int id;
    }

    //+ Methods ----------------------------------------------------------------

    DatagramQuickPollClient(DatagramNavigatorClient navClient) {
        this.navClient = navClient;
    }

    public void start(QuickPollConfig config)
        throws NavigatorClientException
    {
        // Payload layout: one byte of poll type id, one byte of 1 or 0 for resubmit, then the
        // prompt as two-byte chars. With 2048 bytes, a prompt longer than 1023 chars makes the put
        // below throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(2048);
        buffer.put((byte) config.getType().getId());
        buffer.put((byte) (config.getResubmit() ? 1 : 0));
        // The char view starts at byte 2 and keeps its own position, so writing the prompt does
        // not move the byte buffer's position.
        CharBuffer prompt = buffer.asCharBuffer();
        prompt.put(config.getPrompt());
        // Each char written through the view takes two bytes of the buffer.
        buffer.position(buffer.position() + prompt.position() * 2);
        // For the prompt "Hi" the position is 6 here, so flip sets the limit to 6 and only those
        // bytes are sent.
        buffer.flip();
        sendPacket(Command.START, buffer);
    }

    public void stop()
        throws NavigatorClientException
    {
        // An empty payload yields a packet holding only the six header bytes.
        sendPacket(Command.STOP, ByteBuffer.allocate(0));
    }

    public void pause()
        throws NavigatorClientException
    {
        sendPacket(Command.PAUSE, ByteBuffer.allocate(0));
    }

    public void resume()
        throws NavigatorClientException
    {
        sendPacket(Command.RESUME, ByteBuffer.allocate(0));
    }

    public void close()
        throws NavigatorClientException
    {
    }

    //+ Members ----------------------------------------------------------------
    
    private final DatagramNavigatorClient navClient;

    void sendPacket(DatagramCommand command, ByteBuffer buffer)
    {
        System.out.println("Sending packet...");
        try {
            // The IOException is printed and swallowed, so callers see no error even though the
            // public methods declare NavigatorClientException.
            navClient.sendPacket(SERVICE_ID, command, buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
