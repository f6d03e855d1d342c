/*
 * Checks square roots in characteristic-2 fields of Spongycastle named curves. checkAllCurves
 * merges the curve names, resolves each one, keeps only F2m curves and passes them to checkSqrt;
 * check does this for a single curve. checkSqrt prints the root of 2 and throws unless squaring it
 * gives 2 back.
 */
package app.ec.check;

import java.math.BigInteger;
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

/**
 * Helper class for checking that the square root optimization works as
 * expected.
 */
public class SqrtSanityCheck
{
    /**
     * Copies the enumeration into a list so it can seed a TreeSet.
     */
    private static ArrayList enumerationToList(Enumeration e)
    {
        ArrayList v = new ArrayList();
        while (e.hasMoreElements())
        {
            v.add(e.nextElement());
        }
        return v;
    }

    private static void checkSqrt(X9ECParameters d)
    {
        ECCurve curve = d.getCurve();

        ECFieldElement two = curve.fromBigInteger(BigInteger.valueOf(2));
        ECFieldElement sqrt = two.sqrt();

        // Completes the "name:" line started by checkAllCurves with the root in uppercase hex.
        System.out.println(sqrt.toBigInteger().toString(16).toUpperCase());

        ECFieldElement sqrtsqrt = sqrt.square();
        // Squaring must undo sqrt, so any difference means the field's square root is wrong.
        if (!sqrtsqrt.equals(two))
        {
            throw new IllegalStateException("Optimized-sqrt sanity check failed");
        }
    }

    public static void checkAllCurves(String args[])
    {
        // TreeSet sorts the names and drops names present in both tables, so each name is checked
        // once.
        Set names = new TreeSet(enumerationToList(ECNamedCurveTable.getNames()));
        names.addAll(enumerationToList(CustomNamedCurves.getNames()));
        Iterator itr = names.iterator();
        while (itr.hasNext())
        {
            String name = (String)itr.next();
            // The custom curve is tried first, with the generic table as fallback; names found in
            // neither are skipped.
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
            checkSqrt(d);
        }
    }

    public static void check(X9ECParameters curve)
    {
        // Rejects curves that are not over a binary field instead of running the test.
        if (!ECAlgorithms.isF2mCurve(curve.getCurve()))
        {
            throw new IllegalArgumentException("Sqrt optimization only defined over characteristic-2 fields");
        }

        checkSqrt(curve);
    }

}
