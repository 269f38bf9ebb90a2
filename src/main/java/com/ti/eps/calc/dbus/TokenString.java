package com.ti.eps.calc.dbus;

import com.ti.eps.io.CharBuffer;

import java.nio.ByteBuffer;

/**
   <b>
   Abstract class for strings whose bytes are token values.
   This class is the most general of <tt>TokenString</tt>
   objects; they are intended to be associated directly with 
   a DBUSPacket.
   </b>

   This version uses the ByteBuffer class to pass byte information
   around.
 **/

public abstract class TokenString
    implements DeviceString
{
    /** Buffer containing unprocessed token string. **/
    protected ByteBuffer tokenBuffer;

    /**
       Constructs a new TokenString from a sequence of
       non-naked bytes.
    **/
    public TokenString(byte[] bytes)
    {
	tokenBuffer = ByteBuffer.wrap(bytes);
        trim();
    }

    /**
       Constructs a new TokenString from a ByteBuffer.
       The ByteBuffer is expected not to alter after ths call.
    **/
    public TokenString(ByteBuffer tokenBuffer)
    {
	this.tokenBuffer = tokenBuffer.duplicate();
        trim();
    }

    /** 
       Constructs a new TokenString from a string of characters.
       The conversion to byte codes is done by the subclass
       through getTokens.
    **/
    public TokenString(String s)
    {
        // Unlike the byte constructors, no trim is done here, so zero bytes from getTokens stay in
        // the buffer.
        this.tokenBuffer = ByteBuffer.wrap(getTokens(s));
    }

    /** 
       Removes all data after the first NULL character 
    **/
    private void trim()
    {
        ByteBuffer t = tokenBuffer.duplicate();
        while(t.hasRemaining()) {
            if (t.get() ==0 ) {
                // The limit is set just past the first zero, so the terminator itself stays in the
                // buffer; e.g. bytes 41 00 42 keep 41 00.
                tokenBuffer.limit(t.position());
                break;
            }
        }
    }

    /**
       Converts the string into the device-specific byte codes.
       Conversion thru this method does not guarantee
       that toString() will return the equal string!
    **/
    protected abstract byte[] getTokens(String s);

    /** 
       Returns the number of bytes that will be transferred.
    **/
    public abstract int length();

    /**
       Returns the exact bytes in the TokenBuffer.
     **/
    public byte[] toTokens()
    {
	byte[] bytes = new byte[tokenBuffer.remaining()];
	tokenBuffer.duplicate().get(bytes);
	return bytes;
    }

    /** 
       This returns the string as a proper rendering of the bytes.
    **/
    public abstract String toString();

    /**
       Returns the exact bytes in the TokenBuffer.
       Same thing as toTokens.
    **/
    public byte[] toBytes()
    {
        return toTokens();
    }

    /**
       Counts the bytes of the token buffer; a token whose size entry
       is negative is followed by a second byte.
    **/
    protected static final int getNumTokens(ByteBuffer tokenBuffer, int[] tokenSizes)
    {
        int numTokens = 0;
        ByteBuffer tokenizer = tokenBuffer.duplicate();
  
        while(tokenizer.hasRemaining()) {
            int tct = ((int)tokenizer.get()) & 0xff;
            numTokens++;
            // tokenSizes must have 256 entries, one for every unsigned byte value.
            int itcl = tokenSizes[tct];
        
            if (itcl < 0) {
                if (!tokenizer.hasRemaining()) {
                throw new ArrayIndexOutOfBoundsException("Invalid token byte size");
                }
                tokenizer.get();
                // A two-byte token counts as two, so the result is the byte count, not the number
                // of logical tokens.
                numTokens++;
            }
        }
        return numTokens;
    }

    /**
       <b>Converts device-memory-friendly tokens to a Java string.</b>

       ,@param tokenSizes maps each byte to an index into deconverter, or,
       if negative, to a table in hiTables indexed by the following byte.

       ,@param deconverter is an array of strings that convert tokens
       to what they look like; out-of-range indexes and null entries
       render as deconverter[0].

       Conversion stops at the first two-byte token with no table entry.
    **/
    protected static final String toString(ByteBuffer tokenBuffer, 
        int[] tokenSizes,
        int[][] hiTables,
        String[] deconverter)
    {
        ByteBuffer tokenizer = tokenBuffer.duplicate();
        // Assumes about three characters per byte; CharBuffer is expected to grow if more are
        // needed.
        CharBuffer cb = new CharBuffer(tokenizer.remaining()*3); // Good first guess
        int numTokens = deconverter.length;

        while(tokenizer.hasRemaining()) {
            int tct = ((int)tokenizer.get()) & 0xff;
            int tk = tokenSizes[tct];
            

            if(tk < 0) {
	        if(!tokenizer.hasRemaining()) {
	            throw new ArrayIndexOutOfBoundsException("Invalid token byte size");
                }

		int ilo = ((int)tokenizer.get()) & 0xff;
		try {
                    // A negative size selects table -tk, indexed by the following byte.
                    tk = hiTables[-tk][ilo];
                } 
		catch(ArrayIndexOutOfBoundsException e) {
                    // A missing table entry stops conversion, and the text so far is returned.
                    break;
                }
	    }

	    // Out-of-range indexes render as entry 0.
	    if(tk >= numTokens)
		tk = 0;

	    cb.append(deconverter[tk] != null ? deconverter[tk] : deconverter[0]);
        }
        return cb.toString();
    }
} // end TokenString class

// end of file
