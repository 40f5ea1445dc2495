// Stand-in for the big-sorter library (com.github.davidmoten:bigsorter, not served): sorts the
// records of the input files into the output file, in memory, with exactly the builder chain HSORT
// calls. Each record is filtered, then mapped; the kept records are sorted with the comparator
// (stable: equal records keep their input order).
package com.github.davidmoten.bigsorter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Sorter {

    private Sorter() {}

    public static <T> Builder<T> serializer(Serializer<T> serializer) {
        return new Builder<>(serializer);
    }

    public static final class Builder<T> {
        private final Serializer<T> serializer;
        private Comparator<? super T> comparator;
        private List<File> inputs;
        private Predicate<? super T> filter = record -> true;
        private Function<? super T, ? extends T> map = record -> record;
        private File output;

        private Builder(Serializer<T> serializer) {
            this.serializer = serializer;
        }

        public Builder<T> comparator(Comparator<? super T> comparator) {
            this.comparator = comparator;
            return this;
        }

        public Builder<T> input(List<File> inputs) {
            this.inputs = inputs;
            return this;
        }

        public Builder<T> filter(Predicate<? super T> filter) {
            this.filter = filter;
            return this;
        }

        public Builder<T> map(Function<? super T, ? extends T> map) {
            this.map = map;
            return this;
        }

        public Builder<T> output(File output) {
            this.output = output;
            return this;
        }

        public void sort() throws IOException {
            List<T> records = new ArrayList<>();
            for (File input : inputs) {
                try (InputStream in = new BufferedInputStream(new FileInputStream(input))) {
                    T record;
                    while ((record = serializer.read(in)) != null) {
                        if (filter.test(record)) {
                            records.add(map.apply(record));
                        }
                    }
                }
            }
            records.sort(comparator);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
                for (T record : records) {
                    serializer.write(out, record);
                }
            }
        }
    }
}
