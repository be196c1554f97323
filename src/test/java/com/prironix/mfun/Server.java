/*
 * Serves a generated 40×20 PNG over real HTTP on a loopback port picked at start and records
 * upload bodies; url builds addresses from that port, and close stops the server.
 */
package com.prironix.mfun;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** The servers' part: on 127.0.0.1, GET /pic gives a picture, /missing a 404; POST /upload is kept. */
public class Server implements AutoCloseable {
    public final byte[] picture;
    /**
     * Volatile because the handler runs on the server's own thread; uploadStatus sets the response
     * code for /upload.
     */
    public volatile int uploadStatus = 200;
    public volatile byte[] uploaded;
    private final HttpServer http;

    public Server() throws IOException {
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        picture = png.toByteArray();

        // Port 0 lets the system pick a free port.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Every request's body is read, but only /upload keeps it.
            byte[] body = ex.getRequestBody().readAllBytes();
            int code = 404;
            byte[] out = new byte[0];
            if (ex.getRequestURI().getPath().equals("/pic")) {
                code = 200;
                out = picture;
            } else if (ex.getRequestURI().getPath().equals("/upload")) {
                uploaded = body;
                code = uploadStatus;
            }
            // A length of -1 sends no body, used for the empty 404 and upload replies.
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** The part header of the upload, up to the blank line. */
    public String partHeader() {
        // ISO-8859-1 maps each byte to one char, so binary file bytes survive the round trip.
        String s = new String(uploaded, StandardCharsets.ISO_8859_1);
        return s.substring(0, s.indexOf("\r\n\r\n"));
    }

    /** The file bytes of the upload's one part. */
    public byte[] partBytes() {
        String s = new String(uploaded, StandardCharsets.ISO_8859_1);
        String boundary = s.substring(0, s.indexOf("\r\n"));
        // The boundary is the first line, e.g. "--xyz"; the file bytes run from just after the
        // first blank line to the last "\r\n--xyz--".
        return s.substring(s.indexOf("\r\n\r\n") + 4, s.lastIndexOf("\r\n" + boundary + "--")).getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
