/*
 * Supplies, as a CharsetProvider, one charset that maps chars 0 to 0xff one-to-one onto the byte
 * of the same value. The decoder widens each byte unsigned; the encoder stops at the first char
 * above 0xff. Lookup by name ignores case.
 */
package com.ti.eps.nav.host.model.device.playerservices;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Provides the charset "TI-RAW" in which Z80Device writes application variable names: each char
 * below 256 is the byte of the same value, as the calculator stores it.
 */
public class TiRawCharsetProvider extends CharsetProvider
{
	/**
	 * The null alias set means only "TI-RAW" names this charset.
	 */
	private static final Charset TI_RAW = new Charset("TI-RAW", null) {
		public boolean contains(Charset cs)
		{
			return cs == this;
		}

		public CharsetDecoder newDecoder()
		{
			return new CharsetDecoder(this, 1, 1) {
				protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out)
				{
					while (in.hasRemaining()) {
						if (!out.hasRemaining()) {
							return CoderResult.OVERFLOW;
						}
						// Masking keeps bytes 0x80 and up from sign-extending: byte 0x80 gives
						// char 0x0080, not 0xFF80.
						out.put((char) (in.get() & 0xff));
					}
					return CoderResult.UNDERFLOW;
				}
			};
		}

		public CharsetEncoder newEncoder()
		{
			return new CharsetEncoder(this, 1, 1) {
				protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out)
				{
					while (in.hasRemaining()) {
						// An absolute get peeks, so an unmappable or overflowing char stays
						// unconsumed for the caller's error handling or retry.
						char c = in.get(in.position());
						if (c > 0xff) {
							return CoderResult.unmappableForLength(1);
						}
						if (!out.hasRemaining()) {
							return CoderResult.OVERFLOW;
						}
						out.put((byte) in.get());
					}
					return CoderResult.UNDERFLOW;
				}
			};
		}
	};

	public Iterator<Charset> charsets()
	{
		return Collections.singleton(TI_RAW).iterator();
	}

	public Charset charsetForName(String name)
	{
		// Null for other names lets charset lookup try other providers.
		return TI_RAW.name().equalsIgnoreCase(name) ? TI_RAW : null;
	}
}
