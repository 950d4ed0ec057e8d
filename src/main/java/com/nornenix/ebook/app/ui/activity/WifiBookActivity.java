/*
 * Serves a one-screen HTTP page on the local network so a browser can upload a .txt book, which is
 * written to the import directory and added to the shelf. onCreate binds port 8090 (or any free
 * port), shows the address, and starts a thread that runs serve. serve takes one connection at a
 * time and hands its streams to handle. handle reads the head with readHead, answers non-POST
 * requests with the upload form, and for a POST takes the file name and bytes from a multipart
 * body or from the query's name parameter. Every answer goes through respond and ends the
 * connection; onDestroy closes the socket, which ends the serve loop.
 */
package com.nornenix.ebook.app.ui.activity;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Locale;

/** A small HTTP receiver: a .txt posted to the shown address goes on the shelf; stops on close */
public class WifiBookActivity extends AppCompatActivity {
    /**
     * Largest accepted Content-Length: 64 << 20 = 67,108,864 bytes, which also keeps the (int)
     * cast of the length in handle within range.
     */
    private static final long MAX_BODY = 64L << 20;
    /**
     * ISO-8859-1 maps each byte to exactly one char and back, so byte offsets and string indexes
     * agree and bytes survive a round trip through String.
     */
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /**
     * The page answered to every non-POST request; it posts back to the same path as multipart,
     * with a field named file.
     */
    private static final String FORM = "<html><body><form method=\"post\" enctype=\"multipart/form-data\">"
            + "<input type=\"file\" name=\"file\" accept=\".txt\"/><input type=\"submit\"/></form></body></html>";

    /**
     * Opened in onCreate, read by the server thread, closed in onDestroy; null when both binds
     * failed.
     */
    private ServerSocket serverSocket;
    private TextView addressTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_book);
        addressTxt = (TextView) findViewById(R.id.wifi_address_txt);
        findViewById(R.id.wifi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            try {
                // The fixed port is tried first so the address stays the same; if it is taken,
                // port 0 lets the system pick any free port, and the text shows whichever port was
                // bound.
                serverSocket = new ServerSocket(8090);
            } catch (IOException e) {
                serverSocket = new ServerSocket(0);
            }
            addressTxt.setText(getString(R.string.wifi_book_address_txt, localAddress(), serverSocket.getLocalPort()));
            // accept blocks, so the loop runs on its own thread rather than the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(serverSocket);
                }
            }, "wifi-book").start();
        } catch (IOException e) {
            // Reached only when even the free-port bind fails; no thread is started then.
            addressTxt.setText(R.string.wifi_book_failed_txt);
        }
    }

    /** The Wi-Fi address, else the first IPv4 address that is not loopback, else loopback. */
    private String localAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // getIpAddress is 0 when there is no Wi-Fi connection, which sends the lookup on to the
        // interface scan.
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            // The int holds the address with its first byte in the lowest eight bits, so the bytes
            // are printed from low to high.
            return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
        }
        try {
            // Interfaces and addresses are taken in the order the system lists them; any exception
            // ends the scan and falls through to loopback.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    private void serve(ServerSocket server) {
        // Handles one connection at a time; a second browser waits in the backlog until the
        // current one finishes or times out.
        while (!server.isClosed()) {
            // try-with-resources closes each socket after its single response, matching
            // Connection: close. After onDestroy closes the server, accept throws, the catch
            // swallows it and the loop test ends.
            try (Socket socket = server.accept()) {
                // A read blocked for 15 s throws SocketTimeoutException, which drops that
                // connection instead of holding the server thread.
                socket.setSoTimeout(15000);
                handle(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        // The head is read byte by byte so that in is left exactly at the first body byte for the
        // body read below.
        String head = readHead(in);
        String[] lines = head.split("\r\n");
        String[] request = lines[0].split(" ");
        long length = 0;
        String contentType = "";
        // Header names compare case-insensitively. Lines without a colon, such as the request
        // line, get an empty key and are skipped; a repeated header keeps its last value.
        for (String line : lines) {
            int colon = line.indexOf(':');
            String key = colon < 0 ? "" : line.substring(0, colon).trim().toLowerCase(Locale.US);
            if (key.equals("content-length")) {
                length = Long.parseLong(line.substring(colon + 1).trim());
            } else if (key.equals("content-type")) {
                contentType = line.substring(colon + 1).trim();
            }
        }
        // Checked before the method, so even a non-POST request with a large Content-Length gets
        // 400.
        if (length > MAX_BODY) {
            respond(out, 400, "text/plain", "too large");
            return;
        }
        // Anything that is not a POST with a path gets the form, so opening the address in a
        // browser shows the upload page.
        if (request.length < 2 || !"POST".equals(request[0])) {
            respond(out, 200, "text/html", FORM);
            return;
        }
        // Reads until Content-Length bytes arrive or the stream ends; if the stream ends early,
        // the tail of body stays zero-filled.
        byte[] body = new byte[(int) length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String name = null;
        // Without a usable multipart part, the whole body is taken as the file content.
        byte[] content = body;
        int boundaryAt = contentType.indexOf("boundary=");
        if (contentType.startsWith("multipart/form-data") && boundaryAt >= 0) {
            // Example: Content-Type multipart/form-data; boundary="xyz" gives the delimiter
            // \r\n--xyz. The +9 skips boundary=, and the leading \r\n makes end land before the
            // line break that comes before the delimiter, so that break is not stored in the file.
            String boundary = "\r\n--" + contentType.substring(boundaryAt + 9).split(";")[0].replace("\"", "").trim();
            String text = new String(body, LATIN1);
            int fileAt = text.indexOf("filename=\"");
            // The part's data begins after the first blank line following filename=", which ends
            // that part's headers.
            int start = text.indexOf("\r\n\r\n", fileAt);
            int end = start < 0 ? -1 : text.indexOf(boundary, start);
            if (fileAt >= 0 && end >= 0) {
                // +10 skips filename="; the Latin-1 chars are turned back into bytes and read as
                // UTF-8, so non-ASCII names come out right.
                name = new String(text.substring(fileAt + 10, text.indexOf('"', fileAt + 10)).getBytes(LATIN1), "UTF-8");
                content = text.substring(start + 4, end).getBytes(LATIN1);
            }
        } else {
            // A plain POST names the file in the path's query, as /?name=book.txt; the +5 skips
            // name= and the value ends at the next &.
            int nameAt = request[1].indexOf("name=");
            name = nameAt < 0 ? null : android.net.Uri.decode(request[1].substring(nameAt + 5).split("&")[0]);
        }
        if (name != null) {
            // Keeps only the text after the last / or \, so a browser-sent path such as
            // C:\dir\book.txt becomes book.txt.
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        }
        // Needs a name ending in .txt with at least one char before the extension; ".txt" alone
        // has length 4 and is refused.
        if (name == null || !name.toLowerCase(Locale.US).endsWith(".txt") || name.length() <= 4) {
            respond(out, 400, "text/plain", "only .txt files");
            return;
        }
        // An existing file of the same name is replaced, since FileOutputStream truncates it.
        final File file = new File(ImportFileActivity.importDir(this), name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(content);
        }
        ImportFileActivity.addLocalBook(file);
        // handle runs on the wifi-book thread, so the toast is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(WifiBookActivity.this, getString(R.string.wifi_book_received_txt, file.getName()));
            }
        });
        // Sent only after the file is written and added to the shelf; if the write throws, it
        // leaves handle and the client gets no answer.
        respond(out, 200, "text/plain", "OK " + file.getName());
    }

    /**
     * Reads the request head up to and including the blank line that ends it. last keeps the last
     * four bytes read, shifting each new byte in at the bottom, so it equals 0x0D0A0D0A exactly
     * after CR LF CR LF. At end of stream the partial head is returned.
     */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        int c;
        while (last != 0x0D0A0D0A && (c = in.read()) >= 0) {
            head.write(c);
            last = last << 8 | c;
        }
        return new String(head.toByteArray(), LATIN1);
    }

    private static void respond(OutputStream out, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // Only two statuses are used, so anything other than 200 is sent as Bad Request.
        // Content-Length counts the UTF-8 bytes, not the chars.
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: " + type
                + "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(LATIN1));
        out.write(bytes);
        out.flush();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (serverSocket != null) {
                // Closing makes the accept blocked in serve throw, so the loop ends and the port
                // is freed.
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
