/*
 * Writes and reads a SparseArrayCompat to and from a Parcel as a count followed by key and value
 * pairs, with -1 standing for a null array. readSparseArray expects data laid out by
 * writeSparseArray.
 */
package wl.mx.chilis.android.utils;

import android.os.Parcel;
import android.support.v4.util.SparseArrayCompat;

public class ParcelableUtils
{

    public static <T> SparseArrayCompat<T> readSparseArray(Parcel in, ClassLoader loader) {
        SparseArrayCompat<T> sa = null;
        int N = in.readInt();
        if (N < 0) {
            return null;
        } else {
            sa = new SparseArrayCompat<T>(N);
            readSparseArrayInternal(in, sa, N, loader);
            return sa;
        }
    }

    private static <T> void readSparseArrayInternal(Parcel in, SparseArrayCompat<T> outVal, int N,
            ClassLoader loader) {
        // Example: count 2 followed by 3,"a",7,"b" rebuilds {3:"a",7:"b"}. An entry whose append
        // throws is skipped, and reading continues with the next pair.
        while (N > 0) {
            int key = in.readInt();
            T value = (T) in.readValue(loader);
            try {
                outVal.append(key, value);
            } catch (Exception e) {
            }
            N--;
        }
    }

    /**
     * Writes the mapping from integers to objects to a Parcel.
     */
    public static final void writeSparseArray(Parcel dest, SparseArrayCompat<?> val) {
        if (val == null) {
            dest.writeInt(-1);
        }
        else {
            final int N = val.size();
            dest.writeInt(N);
            for (int i = 0; i < N; i++) {
                dest.writeInt(val.keyAt(i));
                dest.writeValue(val.valueAt(i));
            }
        }
    }
}
