/*
 * Serves one accepted socket on its own thread. It parses the request line and headers, lets the
 * IHttpStream write the whole response, and closes the socket when run ends. A Range header counts
 * only when the stream accepts ranges; otherwise begin and end stay -1. The static send methods
 * build the status line and headers that a stream writes before its body. They always add
 * Connection: close, because each socket carries one request.
 */
package com.torbedor.net.httpserver;

import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the local HTTP server: reads the request line and its Range, hands it to the stream, and answers
 * 500 when the stream fails before it wrote anything. Also the server's response headers.
 */
public class HttpConnection implements Runnable {
    /**
     * Matches "bytes=a-b" where either bound may be empty. find() locates the match anywhere in
     * the header line, so only the first range of a list is read.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Socket mSocket;
    private final IHttpStream mStream;

    HttpConnection(Socket socket, IHttpStream stream) {
        mSocket = socket;
        mStream = stream;
    }

    @Override
    public void run() {
        try (Socket socket = mSocket) {
            // ISO-8859-1 maps each byte to one char, so header bytes are read as sent without
            // decoding errors.
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // If the client closes at once, the null line becomes "null", a single element, so the
            // path below falls back to "/".
            String[] request = String.valueOf(reader.readLine()).split(" ");
            int begin = -1;
            int end = -1;
            for (String line; (line = reader.readLine()) != null && !line.isEmpty(); ) {
                Matcher range = RANGE.matcher(line);
                if (line.toLowerCase().startsWith("range:") && range.find() && mStream.acceptRange()) {
                    // "bytes=100-" gives begin 100 and end -1, and "bytes=-500" gives begin 0 and
                    // end 500.
                    begin = range.group(1).isEmpty() ? 0 : Integer.parseInt(range.group(1));
                    end = range.group(2).isEmpty() ? -1 : Integer.parseInt(range.group(2));
                }
            }
            // Marks that bytes reached the socket, so a failure after the first write is not
            // followed by a second status line.
            final boolean[] written = {false};
            OutputStream os = new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    written[0] = true;
                    out.write(b, off, len);
                }
            };
            try {
                mStream.writeStream(os, request.length > 1 ? request[1] : "/", begin, end);
            } catch (IOException e) {
                LOG.e(e);
                if (!written[0]) {
                    writeHeaders(socket.getOutputStream(), "500 Internal Server Error", 0, "text/plain", null);
                }
            }
        } catch (IOException e) {
            LOG.e(e);
        }
    }

    private static void writeHeaders(OutputStream os, String status, int length, String mime, String extra) throws IOException {
        String headers = "HTTP/1.1 " + status + "\r\nContent-Type: " + mime + "\r\nContent-Length: " + length
                + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n" + (extra == null ? "" : extra) + "\r\n";
        os.write(headers.getBytes(StandardCharsets.ISO_8859_1));
        os.flush();
    }

    public static void sendOkResponse(OutputStream os, int length, String mime) throws IOException {
        writeHeaders(os, "200 OK", length, mime, null);
    }

    /** The headers of bytes start..end of total; a start past the end answers 416. */
    public static void sendOkResponse(OutputStream os, int length, String mime, int start, int end, int total) throws IOException {
        if (start > end || start >= total) {
            writeHeaders(os, "416 Range Not Satisfiable", 0, mime, "Content-Range: bytes */" + total + "\r\n");
        } else {
            writeHeaders(os, "206 Partial Content", length, mime, "Content-Range: bytes " + start + "-" + end + "/" + total + "\r\n");
        }
    }

    public static void send404Response(OutputStream os, String uri) throws IOException {
        writeHeaders(os, "404 Not Found", 0, "text/plain", null);
    }
}
