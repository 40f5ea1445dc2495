// Stand-in for the big-sorter library (com.github.davidmoten:bigsorter, not served): how the sorter
// reads and writes records, with exactly the members HSORT calls.
package com.github.davidmoten.bigsorter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public interface Serializer<T> {

    /** The next record of in, or null at its end. */
    T read(InputStream in) throws IOException;

    void write(OutputStream out, T record) throws IOException;

    /** Records of size bytes each, written as they are; a short last record is read as it is. */
    static Serializer<byte[]> fixedSizeRecord(int size) {
        return new Serializer<byte[]>() {
            @Override
            public byte[] read(InputStream in) throws IOException {
                byte[] record = in.readNBytes(size);
                if (record.length == 0) {
                    return null;
                }
                return record.length == size ? record : Arrays.copyOf(record, record.length);
            }

            @Override
            public void write(OutputStream out, byte[] record) throws IOException {
                out.write(record);
            }
        };
    }
}
