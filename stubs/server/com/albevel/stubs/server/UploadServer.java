/*
 * Stand-in for the photo upload server (https://upload.example/up/im/image, DoctorApi.uploadPhoto).
 *   POST /up/im/image   multipart/form-data with the picture in the part "img". Keeps it and
 *                       answers UploadPhotoResponse: {"code":0,"realityUrl":...,"largeurl":...,
 *                       "thumbnailsurl":...}; code 1 when there is no "img" part.
 *   GET  /files/NAME    serves a kept picture: the original (realityUrl, with the Content-Type its
 *                       part was uploaded with, when it had one), a copy at most 1024
 *                       pixels wide or high (largeurl) and one at most 240 (thumbnailsurl), both
 *                       JPEG; a file that is no picture Java can read is served as is for all three.
 * Pictures are kept in memory for the run.
 */
package com.albevel.stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Takes a multipart upload by scanning the raw body bytes for the boundary and keeping the first
 * part whose name is img, with its content cut between the blank line after its headers and the
 * CRLF before the next delimiter. The original goes into the files map under a random name, and
 * JPEG copies scaled to 1024 and 240 pixels go in beside it. The serve handler looks names up in
 * that same map, and every URL it returns is built from this server's current port, so those URLs
 * only work while the server runs on that port.
 */
public class UploadServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The uploaded part's Content-Type of each original, by name. */
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private HttpServer http;

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/up/im/image", this::upload);
        http.createContext("/files/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] picture = null;
        String fileName = "";
        String partType = null;
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (exchange.getRequestMethod().equals("POST") && boundary.find()) {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            // Each part: delimiter, CRLF, headers, CRLF CRLF, content, CRLF, next delimiter.
            int start = indexOf(body, delimiter, 0);
            while (start >= 0 && picture == null) {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start + delimiter.length);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = NAME.matcher(headers);
                if (name.find() && name.group(1).equals("img")) {
                    picture = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                    Matcher file = FILE_NAME.matcher(headers);
                    fileName = file.find() ? file.group(1) : "";
                    Matcher type = PART_TYPE.matcher(headers);
                    partType = type.find() ? type.group(1).trim() : null;
                }
                start = next;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (picture == null) {
            answer.put("code", 1);
            answer.put("info", "缺少图片 img");
        } else {
            String base = "http://127.0.0.1:" + port() + "/files/";
            String id = UUID.randomUUID().toString().replace("-", "");
            int dot = fileName.lastIndexOf('.');
            String original = id + (dot >= 0 ? fileName.substring(dot).toLowerCase() : ".jpg");
            files.put(original, picture);
            if (partType != null) {
                types.put(original, partType);
            }
            BufferedImage image = readImage(picture);
            String large = original;
            String thumbnail = original;
            if (image != null) {
                large = id + "_large.jpg";
                thumbnail = id + "_thumb.jpg";
                files.put(large, scaledJpeg(image, 1024));
                files.put(thumbnail, scaledJpeg(image, 240));
            }
            answer.put("code", 0);
            answer.put("realityUrl", base + original);
            answer.put("largeurl", base + large);
            answer.put("thumbnailsurl", base + thumbnail);
        }
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] file = files.get(name);
        if (file == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = types.containsKey(name) ? types.get(name)
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
            send(exchange, 200, type, file);
        }
    }

    /** The picture, or null when Java cannot read it as one. */
    private static BufferedImage readImage(byte[] picture) {
        try {
            return ImageIO.read(new ByteArrayInputStream(picture));
        } catch (IOException e) {
            return null;
        }
    }

    /** The picture as a JPEG whose longer side is at most max pixels. */
    private static byte[] scaledJpeg(BufferedImage image, int max) throws IOException {
        double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, Color.WHITE, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
