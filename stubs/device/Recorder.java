/*
 * Recorder: a stand-in for the car video recorder, written for this project. It listens on
 * 127.0.0.1 (or the address in the system property dvr.device.ip, which the app reads too) and
 * answers from its own state and the files in its card folder:
 *   9001  commands: one line "<code> <message>" per connection, one line back (codes as in AVAPIs)
 *   9002  stream: after the client's "SZBZ\0\0\0\0", frames with a 32-byte header; the file opened
 *         by NET_GET_VIDEO_STREAM (mode 1), else generated live frames (mode 0)
 *   9000  HTTP/1.1 GET of the card's files
 * Card folder layout:
 *   <card>/loop/   loop videos       ch0_<yyyyMMddHHmmss start>_<yyyyMMddHHmmss end>.mp4
 *   <card>/lock/   emergency videos  (same names), each video with a .jpg thumbnail of the same name
 *   <card>/photo/  pictures          <yyyyMMddHHmmss>.jpg
 * Lists name files relative to the card folder, e.g. "loop/ch0_20261201080000_20261201080100.mp4".
 *
 * Run: java stubs/device/Recorder.java <card folder>
 * Tests: Recorder r = new Recorder(card); r.start(); ... r.stop();
 */
package device;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

public class Recorder {

    private static final String[] FOLDERS = {"loop", "lock", "photo"};
    private static final int PAGE_SIZE = 6;
    private static final int FRAME_MS = 40;
    /** Setting codes and their defaults: resolution, video time, OSD, recording sound, G-sensor,
     *  volume, power frequency, lock space, CVBS, silent mode, Wi-Fi default, date format, time lapse. */
    private static final int[] SETTINGS = {197, 181, 182, 190, 183, 184, 187, 188, 218, 144, 145, 146, 147};
    private static final String[] DEFAULTS = {"0", "3", "1", "1", "2", "5", "50", "30", "0", "0", "1", "0", "0"};

    private final File card;
    private final Map<Integer, String> settings = new HashMap<>();
    private final Set<Closeable> open = Collections.synchronizedSet(new HashSet<Closeable>());
    private ExecutorService pool;
    private long clockOffset;
    private boolean recording;
    /** The recorder's own Wi-Fi, as "ssid;password" once the app has set it. */
    private volatile String wifi = "";
    private Playback playback;

    /** The video opened for playback and where its stream stands. */
    private static class Playback {
        final String path;
        final File file;
        final long durationMs;
        final int frames;
        int next;
        int stream; // the newest stream connection for this file; older ones stop
        boolean paused;

        Playback(String path, File file, long durationMs) {
            this.path = path;
            this.file = file;
            this.durationMs = durationMs;
            this.frames = (int) (durationMs / FRAME_MS);
        }
    }

    private interface Handler {
        void serve(Socket socket) throws Exception;
    }

    public Recorder(File card) {
        this.card = card;
        resetSettings();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java stubs/device/Recorder.java <card folder>");
            System.exit(2);
        }
        new Recorder(new File(args[0])).start();
        System.out.println("Recorder on 127.0.0.1:9001 (commands), 9002 (stream), 9000 (HTTP)");
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        for (String folder : FOLDERS) {
            new File(card, folder).mkdirs();
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "recorder");
            t.setDaemon(true);
            return t;
        });
        try {
            listen(9001, this::serveCommand);
            listen(9002, this::serveStream);
            listen(9000, this::serveHttp);
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** The Wi-Fi name and password the app set last, as "ssid;password" ("" before). */
    public String wifi() {
        return wifi;
    }

    /** Closes every socket and ends every thread, so another Recorder can take the ports. */
    public void stop() {
        ExecutorService p;
        synchronized (this) {
            p = pool;
            pool = null;
        }
        List<Closeable> all;
        synchronized (open) {
            all = new ArrayList<>(open);
            open.clear();
        }
        for (Closeable c : all) {
            closeQuietly(c);
        }
        if (p != null) {
            p.shutdownNow();
            try {
                p.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void listen(int port, Handler handler) throws IOException {
        final ServerSocket server = new ServerSocket();
        open.add(server);
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("dvr.device.ip", "127.0.0.1")), port));
        final ExecutorService p = pool;
        p.execute(() -> {
            while (!server.isClosed()) {
                Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    return;
                }
                try {
                    p.execute(() -> handle(socket, handler));
                } catch (RejectedExecutionException e) {
                    closeQuietly(socket);
                    return;
                }
            }
        });
    }

    private void handle(Socket socket, Handler handler) {
        open.add(socket);
        try {
            handler.serve(socket);
        } catch (IOException | InterruptedException e) {
            // the peer went away or the recorder stops
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            open.remove(socket);
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    // ---- port 9001: commands ----

    private void serveCommand(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        int space = line.indexOf(' ');
        String code = space < 0 ? line : line.substring(0, space);
        String message = space < 0 ? "" : line.substring(space + 1);
        String answer;
        try {
            answer = answer(Integer.parseInt(code.trim()), message);
        } catch (NumberFormatException e) {
            answer = "-1";
        }
        OutputStream out = socket.getOutputStream();
        out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private synchronized String answer(int code, String message) throws IOException {
        switch (code) {
            case 192: // DEVICE_STATUS_GET
                return String.join(",", setting(197), "1", setting(181), setting(182), setting(190),
                        setting(183), setting(184), "1", format("yyyy-MM-dd HH:mm:ss", now()), "V1.0.0",
                        "127.0.0.1", "0", setting(187), setting(188), setting(218), setting(144),
                        setting(145), setting(146), setting(147));
            case 197: case 181: case 182: case 190: case 183: case 184: case 187: // settings
            case 188: case 218: case 144: case 145: case 146: case 147:
                settings.put(code, message);
                return "1";
            case 172: // DATE_TIME_SET
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    f.setLenient(false);
                    clockOffset = f.parse(message.trim()).getTime() - System.currentTimeMillis();
                    return "1";
                } catch (ParseException e) {
                    return "0";
                }
            case 214: // NET_SET_CAMERA_WIFI_PWD "ssid;password"
                wifi = message;
                return "115";
            case 185: // NET_FORMAT_SDCARD
                for (File f : listOrEmpty(card)) {
                    delete(f);
                }
                for (String folder : FOLDERS) {
                    new File(card, folder).mkdirs();
                }
                playback = null;
                return "70";
            case 186: // NET_RESET_DEFAULT
                resetSettings();
                return "1";
            case 160: // STREAMOUT_ENABEL: the stream shows live pictures again
                playback = null;
                return "1";
            case 175: // CLOSEAMOUT_ENABEL
                return "1";
            case 161: // RECORD_START
            case 162: // RECORD_STOP
                recording = code == 161;
                return "1";
            case 163: // SNAPSHOT
                return snapshot();
            case 208: // NET_CLOSE_DEVICE_SERVICE
                return "1";
            case 179: { // NET_GET_VIDEO_STREAM <path>
                File f = cardFile(message);
                long duration = f != null && f.getName().endsWith(".mp4") ? durationMs(f.getName()) : -1;
                if (duration < 0) {
                    return "-1,0,0";
                }
                playback = new Playback(message, f, duration);
                return "0,848,480";
            }
            case 209: { // NET_PLAYBACK_SEEK <path>:<seconds>
                int cut = message.lastIndexOf(':');
                if (playback == null || cut < 0 || !message.substring(0, cut).equals(playback.path)) {
                    return "9";
                }
                try {
                    int seconds = Integer.parseInt(message.substring(cut + 1).trim());
                    if (seconds < 0 || seconds * 1000L > playback.durationMs) {
                        return "9";
                    }
                    playback.next = seconds * 1000 / FRAME_MS;
                    playback.paused = false; // playback goes on from the seek point
                    return "8";
                } catch (NumberFormatException e) {
                    return "9";
                }
            }
            case 210: // NET_PLAYBACK_PAUSE
                if (playback != null) {
                    playback.paused = !playback.paused;
                }
                return "1";
            case 194: // FILE_LIST
                return page("loop", ".mp4", message);
            case 211: // GSENSOR_VIDEO_FILE
                return page("lock", ".mp4", message);
            case 205: // NET_PIC_LIST
                return page("photo", ".jpg", message);
            default:
                return "-1";
        }
    }

    private void resetSettings() {
        for (int i = 0; i < SETTINGS.length; i++) {
            settings.put(SETTINGS[i], DEFAULTS[i]);
        }
        wifi = "";
    }

    private String setting(int code) {
        return settings.get(code);
    }

    private Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static File[] listOrEmpty(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    private static void delete(File f) {
        for (File child : f.isDirectory() ? listOrEmpty(f) : new File[0]) {
            delete(child);
        }
        f.delete();
    }

    /** Writes photo/<yyyyMMddHHmmss>.jpg (a small grey picture) and returns its relative path. */
    private String snapshot() throws IOException {
        Date time = now();
        File file;
        while ((file = new File(card, "photo/" + format("yyyyMMddHHmmss", time) + ".jpg")).exists()) {
            time = new Date(time.getTime() + 1000);
        }
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int[] grey = new int[64 * 36];
        Arrays.fill(grey, 0x808080);
        image.setRGB(0, 0, 64, 36, grey, 0, 64);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return "photo/" + file.getName();
    }

    /** One page of a folder's files, newest first, then "count:<in this page>:<total>". */
    private String page(String folder, String extension, String message) {
        List<String> names = new ArrayList<>();
        for (File f : listOrEmpty(new File(card, folder))) {
            if (f.isFile() && f.getName().endsWith(extension)) {
                names.add(f.getName());
            }
        }
        // the time in the name follows the first '_' in video names and starts picture names
        names.sort((a, b) -> b.substring(b.indexOf('_') + 1).compareTo(a.substring(a.indexOf('_') + 1)));
        int page;
        try {
            page = Integer.parseInt(message.trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        List<String> entries = new ArrayList<>();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); page >= 1 && i < names.size() && i < from + PAGE_SIZE; i++) {
            entries.add(folder + "/" + names.get(i));
        }
        entries.add("count:" + entries.size() + ":" + names.size());
        return String.join(";", entries);
    }

    /** Video length from ch0_<start>_<end>.mp4, or -1 when the name does not say it. */
    private static long durationMs(String name) {
        String[] parts = name.substring(0, name.length() - ".mp4".length()).split("_");
        if (parts.length != 3) {
            return -1;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            long duration = f.parse(parts[2]).getTime() - f.parse(parts[1]).getTime();
            return duration >= 0 ? duration : -1;
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The card's file at a relative path, or null when missing or the path climbs out. */
    private File cardFile(String path) {
        if (path.contains("..")) {
            return null;
        }
        File f = new File(card, path);
        return f.isFile() ? f : null;
    }

    // ---- port 9002: stream ----

    private void serveStream(Socket socket) throws IOException, InterruptedException {
        socket.setTcpNoDelay(true);
        new DataInputStream(socket.getInputStream()).readFully(new byte[8]); // "SZBZ\0\0\0\0"
        OutputStream out = socket.getOutputStream();
        Playback pb;
        synchronized (this) {
            pb = playback;
        }
        if (pb != null) {
            streamFile(out, pb);
        } else {
            streamLive(out);
        }
    }

    private void streamFile(OutputStream out, Playback pb) throws IOException, InterruptedException {
        int mine;
        synchronized (this) {
            mine = ++pb.stream;
        }
        try (RandomAccessFile raf = new RandomAccessFile(pb.file, "r")) {
            long length = raf.length();
            long slice = Math.max(1, (length + pb.frames - 1) / Math.max(pb.frames, 1));
            while (true) {
                int i;
                synchronized (this) {
                    if (playback != pb || pb.stream != mine) {
                        return;
                    }
                    i = pb.paused ? -1 : pb.next++;
                }
                if (i >= pb.frames) {
                    return; // end of the video: the connection closes
                }
                if (i >= 0) {
                    long start = Math.min(i * slice, length);
                    byte[] payload = new byte[(int) Math.min(slice, length - start)];
                    raf.seek(start);
                    raf.readFully(payload);
                    int type = i == 0 ? 7 : i % 25 == 0 ? 5 : 1;
                    writeFrame(out, type, (long) i * FRAME_MS, payload);
                }
                Thread.sleep(FRAME_MS);
            }
        }
    }

    private void streamLive(OutputStream out) throws IOException, InterruptedException {
        long begin = System.currentTimeMillis();
        writeFrame(out, 7, 0, new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80});
        for (int n = 0; ; n++) {
            Thread.sleep(FRAME_MS);
            byte[] payload = new byte[1000];
            for (int j = 5; j < payload.length; j++) {
                payload[j] = (byte) (n + j);
            }
            payload[3] = 1;
            payload[4] = (byte) (n % 25 == 0 ? 0x65 : 0x41);
            writeFrame(out, n % 25 == 0 ? 5 : 1, System.currentTimeMillis() - begin, payload);
        }
    }

    /** A 32-byte header and the payload; payloads of 0 or 2048 bytes get one zero byte more (the app drops 2048). */
    private void writeFrame(OutputStream out, int type, long pts, byte[] payload) throws IOException {
        if (payload.length == 0 || payload.length == 2048) {
            payload = Arrays.copyOf(payload, payload.length + 1);
        }
        boolean rec;
        synchronized (this) {
            rec = recording;
        }
        ByteBuffer header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        header.put("SZBZ".getBytes(StandardCharsets.US_ASCII)).putInt(4, payload.length).putLong(16, pts);
        header.put(25, (byte) type).put(27, (byte) (rec ? 'o' : 'c'));
        out.write(header.array());
        out.write(payload);
        out.flush();
    }

    // ---- port 9000: HTTP ----

    private void serveHttp(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String request = in.readLine();
        for (String h = request; h != null && !h.isEmpty(); h = in.readLine()) {
            // skip the headers
        }
        OutputStream out = socket.getOutputStream();
        String[] parts = request == null ? new String[0] : request.split(" ");
        File file = null;
        if (parts.length >= 2 && parts[0].equals("GET") && parts[1].startsWith("/")) {
            String path = parts[1].split("\\?")[0].substring(1);
            try {
                file = cardFile(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
            } catch (IllegalArgumentException e) {
                file = null; // a broken %-escape
            }
        }
        if (file == null) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        } else {
            String name = file.getName();
            String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\nContent-Type: " + type
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            Files.copy(file.toPath(), out);
        }
        out.flush();
    }
}
