package com.sylavel.xsel.io;

import com.sylavel.xsel.utils.StplLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the adapter's bytes as they come into a buffer; sendCommand writes a command and waits
 * for the reply up to the ELM327 '>' prompt.
 */
public class BTCommThread extends Thread {

    private volatile InputStream inputStream;
    private volatile OutputStream outputStream;
    private volatile boolean running = true;
    private final StringBuilder received = new StringBuilder();

    public BTCommThread(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        setDaemon(true);
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        byte[] bytes = new byte[256];
        while (running) {
            try {
                InputStream in = inputStream;
                // available() first: a blocking read would hold the thread past setRunning(false)
                // and a reconnect's new stream.
                int n = (in == null) ? 0 : in.available();
                if (n <= 0) {
                    sleep(10);
                    continue;
                }
                n = in.read(bytes, 0, Math.min(n, bytes.length));
                if (n > 0) {
                    synchronized (received) {
                        received.append(new String(bytes, 0, n, "US-ASCII"));
                        received.notifyAll();
                    }
                }
            } catch (InterruptedException e) {
                // setRunning(false) ends the loop; otherwise keep reading.
            } catch (IOException e) {
                // A closed stream stays closed until a reconnect hands a new one.
                StplLog.Debug("BTCommThread", "read: " + e.toString());
                try {
                    sleep(100);
                } catch (InterruptedException ie) {
                    // checked by the loop
                }
            }
        }
    }

    /**
     * Writes the command and waits for the '>' prompt. Returns the reply's non-empty lines joined
     * by '\n', or null when no prompt came within timeoutMillis.
     */
    public String sendCommand(String command, long timeoutMillis) throws IOException, InterruptedException {
        OutputStream out = outputStream;
        if (out == null) {
            throw new IOException("No output stream");
        }
        synchronized (received) {
            received.setLength(0);
        }
        out.write(command.getBytes("US-ASCII"));
        out.flush();

        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            int prompt;
            while ((prompt = received.indexOf(">")) < 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
            String reply = received.substring(0, prompt);
            received.delete(0, prompt + 1);

            StringBuilder lines = new StringBuilder();
            for (String line : reply.split("[\r\n]+")) {
                line = line.trim();
                if (line.length() > 0) {
                    lines.append(lines.length() == 0 ? "" : "\n").append(line);
                }
            }
            return lines.toString();
        }
    }
}
