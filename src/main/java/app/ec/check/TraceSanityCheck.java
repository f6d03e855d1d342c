/*
 * Checks a bit-parity shortcut for the trace of binary-field elements on characteristic-2 named
 * curves. trace computes the value directly. checkTrace records which single-bit elements have
 * trace 1, then confirms on 1000 random elements that the parity of those bits equals the direct
 * trace. checkAllCurves and check pick curves by name, custom first, and only from binary fields.
 */
package app.ec.check;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.spongycastle.asn1.x9.ECNamedCurveTable;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.math.ec.ECAlgorithms;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECFieldElement;
import org.spongycastle.util.Integers;

/**
 * Helper class for checking that the trace optimization works as
 * expected.
 */
public class TraceSanityCheck
{
    private static final BigInteger ONE = BigInteger.valueOf(1);
    /**
     * Shared source of the random field elements sampled by checkTrace.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Sums the original x with r squared repeatedly, giving x + x^2 + x^4 + ... with m terms. For
     * m = 3 the result is x + x^2 + x^4. A binary-field trace is 0 or 1, so any wider result
     * throws.
     */
    private static int trace(ECFieldElement x)
    {
        int m = x.getFieldSize();
        ECFieldElement r = x;
        for (int i = 1; i < m; ++i)
        {
            r = r.square();
            x = x.add(r);
        }
        BigInteger bi = x.toBigInteger();
        if (bi.bitLength() > 1)
        {
            throw new IllegalStateException();
        }
        return bi.intValue();
    }

    private static ArrayList enumerationToList(Enumeration e)
    {
        ArrayList v = new ArrayList();
        while (e.hasMoreElements())
        {
            v.add(e.nextElement());
        }
        return v;
    }

    public static void checkTrace(X9ECParameters d)
    {
        ECCurve curve = d.getCurve();

        int m = curve.getFieldSize();

        // Holds each index i whose single-bit element 2^i has nonzero trace.
        ArrayList zeroBits = new ArrayList();

        for (int i = 0; i < m; ++i)
        {
            // ONE.shiftLeft(i) is the element whose representation has only bit i set.
            ECFieldElement r = curve.fromBigInteger(ONE.shiftLeft(i));
            if (trace(r) != 0)
            {
                zeroBits.add(Integers.valueOf(i));
                System.out.print(" " + i);
            }
        }
        // Ends the line begun by the curve name and the printed indices.
        System.out.println();

        for (int i = 0; i < 1000; ++i)
        {
            // A random value of at most m bits, so it is below 2^m and fits the field.
            BigInteger x = new BigInteger(m, random);
            ECFieldElement r = curve.fromBigInteger(x);

            int t = trace(r);

            // Trace is linear over GF(2), so the trace of x is the XOR of the traces of its set
            // bits. For example, with recorded indices {0} and x = 0b101, bit 0 is set, so u = 1.
            int u = 0;
            for (int j = 0; j < zeroBits.size(); ++j)
            {
                if (x.testBit((Integer)zeroBits.get(j)))
                {
                    u ^= 1;
                }
            }

            if (t != u)
            {
                throw new IllegalStateException("Optimized-trace sanity check failed");
            }
        }
    }

    public static void checkAllCurves(String args[])
    {
        // Sorting and removing duplicates ensures each curve name is tested once, in order.
        Set names = new TreeSet(enumerationToList(ECNamedCurveTable.getNames()));
        names.addAll(enumerationToList(CustomNamedCurves.getNames()));
        Iterator itr = names.iterator();
        while (itr.hasNext())
        {
            String name = (String)itr.next();
            X9ECParameters d = CustomNamedCurves.getByName(name);

            if (d == null)
            {
                d = ECNamedCurveTable.getByName(name);
            }

            if (d == null)
            {
                continue;
            }

            if (!ECAlgorithms.isF2mCurve(d.getCurve()))
            {
                continue;
            }

            System.out.print(name + ":");
            checkTrace(d);
        }
    }

    /**
     * Throws for non-binary curves rather than computing a meaningless trace.
     */
    public static void check(X9ECParameters curve)
    {
        if (!ECAlgorithms.isF2mCurve(curve.getCurve()))
        {
            throw new IllegalArgumentException("Trace only defined over characteristic-2 fields");
        }

        checkTrace(curve);
    }

}
