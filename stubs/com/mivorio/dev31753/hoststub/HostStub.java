/*
 * Stand-in for the podcast hosts the app talks to (remote episode files, podcast feeds, live
 * Icecast/Shoutcast streams and their Shoutcast "7.html" statistics page). It serves them on
 * this machine's loopback only, from the files of a data directory (stubs/hostdata):
 *   <path>              the file <dir>/<path> (feeds, episodes, pages), else 404
 *   <path>              when <dir>/<path>.stream exists: a live stream of generated silent MP3
 *                       frames; with "Icy-MetaData: 1" it sends icy-metaint and StreamTitle blocks
 *   <path>/7.html       Shoutcast statistics of the stream <path> (text/html)
 * A .stream file is a properties file: name, bitrate, maxlisteners and titles (separated
 * by '|'; the title changes every titleseconds seconds). Plain HTTP/1.0 over sockets, so header
 * names go out in lower case as Icecast sends them (icy-metaint, icy-name).
 * Start: java -cp target/classes com.mivorio.dev31753.hoststub.HostStub [port] [dir]
 * (defaults 31753 and stubs/hostdata); tests call HostStub.start(port, dir). The audio files in
 * the data directory and in src/main/assets are made by stubs/make_clips.py.
 */
package com.mivorio.dev31753.hoststub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class HostStub
{
    public static final int PORT = 31753;
    private static final int METAINT = 8192;
    /** MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104 bytes, all zero after the header = silence. */
    private static final byte[] SILENT_FRAME = new byte[104];

    static
    {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x10;
        SILENT_FRAME[3] = (byte) 0xC0;
    }

    private final int port;
    private final Map<String, int[]> listeners = new HashMap<String, int[]>(); // current, peak
    private final Map<String, Set<String>> unique = new HashMap<String, Set<String>>();

    private HostStub(int port) throws IOException
    {
        this.port = port;
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread("HostStub-" + port)
        {
            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        final Socket socket = server.accept();
                        Thread worker = new Thread()
                        {
                            @Override
                            public void run()
                            {
                                serve(socket);
                            }
                        };
                        worker.setDaemon(true);
                        worker.start();
                    }
                    catch (IOException e)
                    {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts the server on loopback. If one already runs on that port in this JVM (also one loaded
     * by another class loader, as Robolectric sandboxes do) it serves dir from now on, so tests can
     * switch data directories without rebinding. A port held by another process (a parallel test
     * run on this machine) is retried for up to two minutes.
     */
    public static void start(int port, String dir) throws IOException
    {
        Properties system = System.getProperties();
        synchronized (system)
        {
            system.setProperty("hoststub.dir." + port, dir);
            if (system.getProperty("hoststub.running." + port) != null)
                return;
            for (long until = System.currentTimeMillis() + 120000; ; )
            {
                try
                {
                    new HostStub(port);
                    system.setProperty("hoststub.running." + port, "true");
                    return;
                }
                catch (BindException e)
                {
                    if (System.currentTimeMillis() > until)
                        throw e;
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException stop)
                    {
                        throw e;
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        String dir = args.length > 1 ? args[1] : "stubs/hostdata";
        start(port, dir);
        System.out.println("HostStub serving " + dir + " on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private void serve(Socket socket)
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine())
            {
                int colon = line.indexOf(':');
                if (colon > 0)
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            if (request.length < 2)
                return;
            String path = request[1].replaceFirst("[?#].*", "");
            OutputStream out = socket.getOutputStream();
            File dir = new File(System.getProperty("hoststub.dir." + port));
            String base = path.endsWith("/7.html") ? trimSlash(path.substring(0, path.length() - 7)) : null;
            File file = new File(dir, path);
            if (base != null && new File(dir, base + ".stream").isFile())
                send(out, "200 OK", "text/html", statistics(dir, base));
            else if (new File(dir, trimSlash(path) + ".stream").isFile())
                live(socket, out, stream(dir, trimSlash(path)), trimSlash(path), "1".equals(headers.get("icy-metadata")));
            else if (file.isFile())
                send(out, "200 OK", contentType(file.getName()), Files.readAllBytes(file.toPath()));
            else
                send(out, "404 Not Found", "text/html",
                        ("<html><body>404 Not Found: " + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            // the client hung up
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // already closed
            }
        }
    }

    private static String trimSlash(String path)
    {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static Properties stream(File dir, String key) throws IOException
    {
        Properties p = new Properties();
        InputStream in = new FileInputStream(new File(dir, key + ".stream"));
        try
        {
            p.load(in);
        }
        finally
        {
            in.close();
        }
        return p;
    }

    private static String contentType(String name)
    {
        if (name.endsWith(".xml"))
            return "application/rss+xml";
        if (name.endsWith(".html") || name.endsWith(".htm"))
            return "text/html";
        if (name.endsWith(".wav"))
            return "audio/wav";
        return "application/octet-stream";
    }

    private static void send(OutputStream out, String status, String type, byte[] body) throws IOException
    {
        out.write(("HTTP/1.0 " + status + "\r\ncontent-type: " + type + "\r\ncontent-length: " + body.length
                + "\r\nconnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String title(Properties stream)
    {
        String[] titles = stream.getProperty("titles", "").split("\\|");
        long seconds = Long.parseLong(stream.getProperty("titleseconds", "60"));
        return titles[(int) (System.currentTimeMillis() / 1000 / seconds % titles.length)];
    }

    /** Generated audio until the client hangs up; with metadata, a block after every METAINT bytes. */
    private void live(Socket socket, OutputStream out, Properties stream, String key, boolean metadata) throws IOException
    {
        out.write(("HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\nicy-name: " + stream.getProperty("name", key)
                + (metadata ? "\r\nicy-metaint: " + METAINT : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        connected(key, socket, 1);
        try
        {
            byte[] chunk = new byte[METAINT];
            for (int i = 0; i < chunk.length; i++)
                chunk[i] = SILENT_FRAME[i % SILENT_FRAME.length];
            while (true)
            {
                out.write(chunk);
                if (metadata)
                    out.write(metadataBlock(title(stream)));
                out.flush();
                Thread.sleep(100);
            }
        }
        catch (InterruptedException e)
        {
            // stopped
        }
        finally
        {
            connected(key, socket, -1);
        }
    }

    private static byte[] metadataBlock(String title)
    {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private synchronized void connected(String key, Socket socket, int change)
    {
        if (!listeners.containsKey(key))
        {
            listeners.put(key, new int[2]);
            unique.put(key, new HashSet<String>());
        }
        int[] count = listeners.get(key);
        count[0] += change;
        count[1] = Math.max(count[1], count[0]);
        unique.get(key).add(socket.getInetAddress().getHostAddress());
    }

    /** SHOUTcast v1 7.html: current listeners, status, peak, max, unique, bitrate, song title. */
    private synchronized byte[] statistics(File dir, String key) throws IOException
    {
        Properties stream = stream(dir, key);
        int[] count = listeners.containsKey(key) ? listeners.get(key) : new int[2];
        int uniqueCount = unique.containsKey(key) ? unique.get(key).size() : 0;
        String line = count[0] + ",1," + count[1] + "," + stream.getProperty("maxlisteners", "32") + "," + uniqueCount
                + "," + stream.getProperty("bitrate", "32") + "," + title(stream);
        return ("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + line + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }
}
