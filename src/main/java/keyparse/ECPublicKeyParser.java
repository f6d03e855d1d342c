/*
 * Reads an EC public point whose first byte says how the point is encoded. That byte fixes how
 * many more bytes to read, and the whole encoding is then decoded on the curve from the
 * constructor.
 */
package keyparse;

import java.io.IOException;
import java.io.InputStream;

import org.spongycastle.crypto.KeyParser;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import org.spongycastle.util.io.Streams;

/**
 * Parser for EC public keys encoded in streams.
 */
public class ECPublicKeyParser
        implements KeyParser {
    private ECDomainParameters curveParams;

    /**
     * Basic constructor.
     *
     * @param curveParams the EC domain parameters associated with this key.
     */
    public ECPublicKeyParser(
            ECDomainParameters curveParams) {
        this.curveParams = curveParams;
    }

    /**
     * Read a public key with compression from an input stream.
     *
     * @param in the stream to read from.
     * @return a public key parameter object.
     * @throws IOException on an error in reading the stream or generating the key.
     */
    @Override
    public AsymmetricKeyParameter readKey(
            InputStream in)
            throws IOException {
        // read() returns -1 at end of stream, which falls to the default case and reports -1 in
        // the message.
        int stm = in.read();

        byte[] encoding;
        switch (stm) {
            case 0x02:
            case 0x03:
                // A compressed point carries X only, so it takes one field element plus the
                // prefix. For a 256-bit field that is 32 + 1 = 33 bytes.
                encoding = new byte[((curveParams.getCurve().getFieldSize() + 7) / 8) + 1];
                break;
            case 0x04:
            case 0x06:
            case 0x07:
                // Uncompressed and hybrid points carry both X and Y. For a 256-bit field that is
                // 32 * 2 + 1 = 65 bytes.
                encoding = new byte[(((curveParams.getCurve().getFieldSize() + 7) / 8) * 2) + 1];
                break;
            case 0x00:
                throw new IOException("Sender's public key invalid.");
            default:
                throw new IOException("Sender's public key has invalid point encoding 0x" + Integer.toString(stm, 16));
        }

        // The prefix byte that was already read is put back in front, because decodePoint expects
        // the full encoding including it.
        encoding[0] = (byte) stm;
        Streams.readFully(in, encoding, 1, encoding.length - 1);

        return new ECPublicKeyParameters(this.curveParams.getCurve().decodePoint(encoding), curveParams);
    }
}
