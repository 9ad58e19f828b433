package com.quavivan.util;

/**
 * URL stream.
 *
 */
public class UrlStream extends Obj {
    private java.net.URL url;
    private java.net.URLConnection connection;
    private java.io.OutputStream output;
    private java.io.InputStream input;
    private boolean readStarted;

    /**
 * Constructor.
 *
 * @param url URL.
 * @throws IOException
 */
public UrlStream(java.net.URL url) throws java.io.IOException {
        this.url = url;
    }

    /**
 * Constructor.
 *
 * @param host Host name.
 * @param port Port of host to connect to.
 * @param path URL file path.
 * @param query Query string.
 * @throws MalformedURLException
 * @throws IOException
 */
public UrlStream(String host, int port, String path, String query)
            throws java.net.MalformedURLException, java.io.IOException {
        // Port -1 becomes 80. The query is appended to path as-is, so it must carry its own "?".
        this(new java.net.URL("http", host, port == -1 ? 80 : port, new StringBuffer().append(path).append(query).toString()));
    }

    /**
 * Open connection.
 *
 * @throws IOException
 */
public void connect() throws java.io.IOException {
        // Output is enabled before connecting because URLConnection rejects setDoOutput once the
        // connection is open.
        if (this.connection == null) {
            this.connection = url.openConnection();
            this.connection.setDoOutput(true);
            this.connection.setDoInput(true);
            this.connection.setUseCaches(false);
        }
    }

    /**
 * Close connection.
 */
public void close() {
        // If no read has been done yet, the response is drained first, which makes the request
        // actually get sent. All errors are swallowed and the state is always reset.
        try {
            if (!this.readStarted) {
                this.readString();
            }
            if (this.output != null) {
                this.output.close();
            }
            if (this.input != null) {
                this.input.close();
            }
        } catch (Throwable e) {
        } finally {
            this.readStarted = false;
            this.output = null;
            this.input = null;
            this.connection = null;
        }
    }

    /**
 * Sends what was written and reads the reply, once; an HTTP error reply is an IOException.
 *
 * @throws IOException
 */
public void finish() throws java.io.IOException {
        this.readAll();
    }

    /**
 * Open connection input.
 *
 * @return Input stream associated with connection.
 * @throws IOException
 */
public java.io.InputStream openInput() throws java.io.IOException {
        // The output stream is opened before input, so a request body is written before the
        // response is read.
        this.connect();
        if (this.output == null) {
            this.openOutput();
        }
        return this.input = this.connection.getInputStream();
    }

    /**
 * Open connection output.
 *
 * @return Output stream associated with connection.
 * @throws IOException
 */
public java.io.OutputStream openOutput() throws java.io.IOException {
        this.connect();
        return this.output = this.connection.getOutputStream();
    }

    /**
 * Read all bytes from connection
 *
 * @return Buffer containing all bytes of connection data.
 * @throws IOException
 */
public byte[] readAll() throws java.io.IOException {
        // The flag is set before reading, so close does not read the response a second time.
        this.readStarted = true;
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream(4096);
        java.io.InputStream in = this.openInput();
        int len = 0;
        byte[] buf = new byte[4096];

        while (true) {
            len = in.read(buf);
            if (len < 0) {
                bout.close();
                return bout.toByteArray();
            }

            if (len > 0) {
                bout.write(buf, 0, len);
            }
        }
    }

    /**
 * Read all bytes from connection as string
 *
 * @return String containing all bytes of connection data.
 * @throws IOException
 */
public String readString() throws java.io.IOException {
        // Decodes with the platform default charset.
        return new String(this.readAll());
    }

    public String toString() {
        return super.toString();
    }
}
