/*
 * Stand-in for an internet radio station, which can't be had here. `java stubs/StationServer.java
 * PORT FOLDER` answers each GET on the loopback address with an icy-metaint header. When the request
 * asks for metadata, it streams the files of FOLDER in a loop with a "StreamTitle='<file>';" block
 * after every METAINT audio bytes.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class StationServer {

    static final int METAINT = 8192;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        File folder = new File(args[1]);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, folder)).start();
        }
    }

    static void serve(Socket socket, File folder) {
        try (socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean metadata = false;
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine())
                metadata |= line.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
            OutputStream out = socket.getOutputStream();
            // Unlike a real ICY station, this sends the icy-metaint header even when metadata was
            // not requested, and such a request then gets no audio at all.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-metaint: " + METAINT + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            File[] files = folder.listFiles(File::isFile);
            if (!metadata || files == null || files.length == 0)
                return;
            Arrays.sort(files);
            int left = METAINT;
            while (true) {
                for (File file : files) {
                    byte[] audio = Files.readAllBytes(file.toPath());
                    byte[] block = metadataBlock("StreamTitle='" + file.getName() + "';");
                    for (int position = 0; position < audio.length; ) {
                        int length = Math.min(left, audio.length - position);
                        out.write(audio, position, length);
                        position += length;
                        left -= length;
                        if (left == 0) {
                            out.write(block);
                            left = METAINT;
                            Thread.sleep(100);
                        }
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    /** A length byte that counts 16-byte units, then the text padded with zeros. */
    static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int units = Math.min(255, (bytes.length + 15) / 16);
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(bytes, 0, block, 1, Math.min(bytes.length, units * 16));
        return block;
    }
}
