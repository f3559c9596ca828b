package com.syrerio.agentmgr.util.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP message: a start line, header lines and a body, sent whole (with Content-Length) or in
 * chunks.
 */
public abstract class HTTPMessage {
    protected String m_body;
    protected boolean m_chunked = false;
    /** The header fields read, by lower case name. */
    protected Map<String, String> m_headers = new LinkedHashMap<String, String>();

    /**
     * @return the header lines, each ended by CRLF, and the empty line that ends them
     */
    protected abstract String buildHeader();

    abstract void parseStartLine(String startLine) throws IOException;

    /**
     * Reads a message: its start line, its header lines and its body, by Content-Length, in
     * chunks, or else up to the end of the stream. The body is read as UTF-8.
     */
    protected void read(InputStream in) throws IOException {
        parseStartLine(readLine(in));
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                m_headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        m_chunked = "chunked".equalsIgnoreCase(m_headers.get("transfer-encoding"));
        String length = m_headers.get("content-length");
        byte[] body;
        if (m_chunked) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int size = chunkSize(readLine(in)); size > 0; size = chunkSize(readLine(in))) {
                out.write(readBytes(in, size));
                readLine(in);
            }
            // trailer lines up to the empty line
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            }
            body = out.toByteArray();
        } else if (length != null) {
            body = readBytes(in, Integer.parseInt(length));
        } else {
            body = in.readAllBytes();
        }
        m_body = new String(body, StandardCharsets.UTF_8);
    }

    private static int chunkSize(String line) {
        int semi = line.indexOf(';');
        return Integer.parseInt((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
    }

    private static byte[] readBytes(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new EOFException("HTTP body ended after " + b.length + " of " + n + " bytes");
        }
        return b;
    }

    /**
     * Reads a line ended by LF or CRLF, without the line end.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException("HTTP message ended early");
            }
            line.write(c);
        }
        String s = line.toString(StandardCharsets.UTF_8);
        return (s.endsWith("\r") ? s.substring(0, s.length() - 1) : s);
    }
}
