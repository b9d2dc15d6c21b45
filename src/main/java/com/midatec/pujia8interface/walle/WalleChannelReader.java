package com.midatec.pujia8interface.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel written into the installed APK's signing block: the JSON value stored under
 * the id 0x71777777 holds it under "channel".
 */
public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    /**
     * Returns null when the APK has no such block or cannot be read.
     */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String payload = readPayload(apk, CHANNEL_BLOCK_ID);
            return payload == null ? null : new JSONObject(payload).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long position, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String readPayload(RandomAccessFile apk, int id) throws Exception {
        long centralDirOffset = -1;
        // The end of central directory record is followed only by its comment.
        for (int commentLength = 0; commentLength <= 0xffff; commentLength++) {
            long eocd = apk.length() - EOCD_MIN_SIZE - commentLength;
            if (eocd < 0) {
                return null;
            }
            ByteBuffer record = read(apk, eocd, EOCD_MIN_SIZE);
            if (record.getInt(0) == EOCD_SIGNATURE && (record.getShort(20) & 0xffff) == commentLength) {
                centralDirOffset = record.getInt(16) & 0xffffffffL;
                break;
            }
        }
        // The signing block ends right before the central directory: its size, then the magic.
        if (centralDirOffset < 24) {
            return null;
        }
        ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
        String magic = new String(footer.array(), 8, 16, StandardCharsets.US_ASCII);
        long blockSize = footer.getLong(0);
        if (!SIGNING_BLOCK_MAGIC.equals(magic) || blockSize < 24 || blockSize > centralDirOffset - 8) {
            return null;
        }
        ByteBuffer pairs = read(apk, centralDirOffset - blockSize, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            if (pairLength < 4 || pairLength > pairs.remaining()) {
                return null;
            }
            int pairId = pairs.getInt();
            byte[] value = new byte[(int) pairLength - 4];
            pairs.get(value);
            if (pairId == id) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
