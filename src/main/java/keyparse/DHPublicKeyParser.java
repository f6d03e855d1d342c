/*
 * Reads a Diffie-Hellman public value as a fixed-length unsigned big-endian integer and pairs it
 * with the domain parameters given at construction. The length comes from the prime, so every key
 * read by one parser has the same byte size.
 */
package keyparse;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.spongycastle.crypto.KeyParser;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.params.DHParameters;
import org.spongycastle.crypto.params.DHPublicKeyParameters;

import org.spongycastle.util.io.Streams;

/**
 * Parser for keys encoded in streams as an unsigned big-endian integer.
 */
public class DHPublicKeyParser
        implements KeyParser {
    private DHParameters domainParams;

    /**
     * Basic constructor.
     *
     * @param domainParams the domain parameters associated with this key.
     */
    public DHPublicKeyParser(
            DHParameters domainParams) {
        this.domainParams = domainParams;
    }

    /**
     * Read a key from an input stream.
     *
     * @param in the stream to read from.
     * @return a key parameter object.
     * @throws IOException on an error in reading the stream.
     */
    @Override
    public AsymmetricKeyParameter readKey(
            InputStream in)
            throws IOException {
        // The byte length is the bit length of p rounded up. A 2048-bit p gives (2048 + 7) / 8 =
        // 256 bytes, and a 2049-bit p gives 257.
        int encSize = (this.domainParams.getP().bitLength() + 7) / 8;

        byte[] encoding = new byte[encSize];

        Streams.readFully(in, encoding, 0, encoding.length);

        // Signum 1 reads the bytes as non-negative even when the top bit is set, so a leading 0xFF
        // counts as 255 and not as a negative sign.
        return new DHPublicKeyParameters(new BigInteger(1, encoding), domainParams);
    }
}
