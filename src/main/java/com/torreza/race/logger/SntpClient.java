/*
 * Queries an NTP server over UDP port 123 and estimates the current time from a single exchange.
 * requestTime sends a 48-byte client packet stamped with the local clock and times the round trip
 * with SystemClock.elapsedRealtime. It then combines the four timestamps into a clock offset. On
 * success it stores the estimated time and the elapsedRealtime tick of the reply; both getters
 * return 0 until a request has succeeded.
 */
package com.torreza.race.logger;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class SntpClient {
    private long roundTripDelay;
    private long timeMillis;
    private long responseTicks;
    public final boolean requestTime(String host) {
        boolean success = true;

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The receive waits at most 2.5 s. A timeout throws, and requestTime returns false.
            socket.setSoTimeout(2500);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // NTP version 3, client mode
            buffer[0] = 27;
            long requestTime = System.currentTimeMillis();
            // Elapsed ticks measure the round trip independently of any wall clock change during
            // the request.
            long requestTicks = SystemClock.elapsedRealtime();
            // transmit timestamp: seconds since 1900
            long seconds = requestTime / 1000L + 2208988800L;
            // Only the low 32 bits of the seconds are written, big-endian, into bytes 40 to 43.
            buffer[40] = (byte)((int) (seconds >> 24));
            buffer[41] = (byte)((int) (seconds >> 16));
            buffer[42] = (byte)((int) (seconds >> 8));
            buffer[43] = (byte)((int) (seconds >> 0));
            long fraction = requestTime % 1000L;
            // Milliseconds are scaled to a 32-bit binary fraction; for example, 500 ms becomes
            // 2147483648. Only its top three bytes are sent.
            fraction = fraction * 4294967296L / 1000L;
            buffer[44] = (byte)((int) (fraction >> 24));
            buffer[45] = (byte)((int) (fraction >> 16));
            buffer[46] = (byte)((int) (fraction >> 8));
            // The last byte is random instead of the fraction's low byte.
            buffer[47] = (byte)((int) (Math.random() * 255.0D));
            socket.send(request);
            // The reply is read into the same buffer, so it overwrites the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // The local receive time is the send time plus the elapsed ticks, which keeps it
            // consistent with requestTime.
            long responseTime = requestTime + (responseTicks - requestTicks);
            socket.close();
            // Offset 24 echoes our transmit stamp, while offsets 32 and 40 are the server's
            // receive and transmit times.
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Adds ((receive - originate) + (transmit - local receive)) / 2 to the local receive
            // time. For example, with originate 1000, receive 1600, transmit 1610 and local
            // receive 1100, this gives (600 + 510) / 2 + 1100 = 1655.
            this.timeMillis = (receiveTime - originateTime + (transmitTime - responseTime)) / 2L + responseTime;
            this.responseTicks = responseTicks;
            // The round trip minus the server's processing time; with the numbers above, 100 - 10
            // = 90 ms.
            this.roundTripDelay = responseTicks - requestTicks - (transmitTime - receiveTime);
            return success;
        } catch (Exception e) {
            Log.d("SntpClient", "request time failed: " + e);
            success = false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return success;
    }

    public final long getTimeMillis() {
        return timeMillis;
    }

    public final long getResponseTicks() {
        return responseTicks;
    }

    /**
     * Builds a big-endian unsigned 32-bit value. Each high-bit branch undoes Java's sign
     * extension; for example, byte -1 becomes 127 + 128 = 255.
     */
    private static long readUnsignedInt(byte[] buffer, int offset) {
        int b0 = buffer[offset];
        int b1 = buffer[offset + 1];
        int b2 = buffer[offset + 2];
        int b3 = buffer[offset + 3];
        int highBit = b0 & 128;
        if ((highBit & 128) == 128) {
            b0 = (b0 & 127) + 128;
        }

        highBit = b1 & 128;
        if ((highBit & 128) == 128) {
            b1 = (b1 & 127) + 128;
        }

        highBit = b2 & 128;
        if ((highBit & 128) == 128) {
            b2 = (b2 & 127) + 128;
        }

        highBit = b3 & 128;
        if ((highBit & 128) == 128) {
            b3 = (b3 & 127) + 128;
        }

        long high = ((long) b0) << 24;
        return high + (((long) b1) << 16) + (((long) b2) << 8) + ((long) b3);
    }

    // converts an NTP timestamp to milliseconds since 1970
    private static long readTimestamp(byte[] buffer, int offset) {
        // The seconds word is shifted by 2208988800, the seconds from 1900 to 1970, and the
        // fraction is scaled by 1000 / 2^32, so 2147483648 gives 500 ms.
        return (readUnsignedInt(buffer, offset) - 2208988800L) * 1000L + readUnsignedInt(buffer, offset + 4) * 1000L / 4294967296L;
    }

}
