/*
 * Character and byte stream helpers: copyToWriter decodes an InputStream into a Writer and
 * copyToStream encodes a Reader into an OutputStream. Both use the platform default charset when
 * the encoding is null and hand the transfer to copy. closeQuietly closes a resource and discards
 * any IOException.
 */
package com.ralrelix.sdk.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public final class IOUtils {
    public static final int NO_OFFSET = 0;

    static {
        char separator = File.separatorChar;
        StringBuilderWriter buf = new StringBuilderWriter();
        PrintWriter out = new PrintWriter(buf);
        out.println();
        buf.builder.getClass();
        out.close();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    public static void copyToWriter(InputStream inputStream, Writer writer, String encoding) throws IOException {
        int loaded = Charsets.LOADED;
        Charset cs;
        if (encoding == null) {
            cs = Charset.defaultCharset();
        } else {
            // An unknown encoding name makes Charset.forName throw before any data is read.
            cs = Charset.forName(encoding);
        }
        copy((Reader) new InputStreamReader(inputStream, cs), writer);
    }

    public static int copy(Reader reader, Writer writer) throws IOException {
        long count = 0;
        int n;
        // Reads continue until read returns -1, and neither the reader nor the writer is closed
        // here, so callers keep ownership of both.
        char[] buffer = new char[4096];
        while (true) {
            n = reader.read(buffer);
            if (-1 == n) {
                break;
            }
            writer.write(buffer, 0, n);
            count += n;
        }
        // The running count is a long, so totals past Integer.MAX_VALUE are returned as -1 instead
        // of a wrapped int.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static void copyToStream(Reader reader, OutputStream outputStream, String encoding) throws IOException {
        int loaded = Charsets.LOADED;
        Charset cs;
        if (encoding == null) {
            cs = Charset.defaultCharset();
        } else {
            cs = Charset.forName(encoding);
        }

        @SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
        OutputStreamWriter writer = new OutputStreamWriter(outputStream, cs);
        copy(reader, writer);
        // Flushing pushes bytes still held by the encoder into outputStream, which stays open.
        writer.flush();
    }
}
