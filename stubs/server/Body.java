/*
 * Stand-in for the game server's message codec (the real server is not part of this project).
 * A message body is cmd:int16 followed by tagged values:
 * 2 byte, 3 short, 4 int, 5 long (8 bytes from the client), 6 string (u16 length + UTF-8),
 * 7 buffer (u16 length + bytes).
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Body {

    public static final int TAG_BYTE = 2;
    public static final int TAG_SHORT = 3;
    public static final int TAG_INT = 4;
    public static final int TAG_LONG = 5;
    public static final int TAG_STRING = 6;
    public static final int TAG_BUF = 7;

    private Body() {
    }

    public static final class Writer {
        private final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        private final DataOutputStream dos = new DataOutputStream(bos);

        public Writer(int cmd) {
            try {
                dos.writeShort(cmd);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public Writer b(int v) {
            try {
                dos.writeByte(TAG_BYTE);
                dos.writeByte(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Writer s(int v) {
            try {
                dos.writeByte(TAG_SHORT);
                dos.writeShort(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Writer i(int v) {
            try {
                dos.writeByte(TAG_INT);
                dos.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Writer str(String v) {
            byte[] b = v.getBytes(StandardCharsets.UTF_8);
            try {
                dos.writeByte(TAG_STRING);
                dos.writeShort(b.length);
                dos.write(b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Writer buf(byte[] v, int off, int len) {
            try {
                dos.writeByte(TAG_BUF);
                dos.writeShort(len);
                dos.write(v, off, len);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public byte[] bytes() {
            return bos.toByteArray();
        }
    }

    /**
     * One parsed body: the command and its values by index (index = position among the values,
     * as PacketProcess counts them). A value read with the wrong getter, or past the end, throws
     * ProtocolException; the caller drops that message.
     */
    public static final class Reader {
        public final int cmd;
        private final List<Object> values = new ArrayList<>();

        public Reader(byte[] body) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            cmd = in.readShort();
            while (true) {
                int tag = in.read();
                if (tag < 0) {
                    break;
                }
                switch (tag) {
                    case TAG_BYTE:
                        values.add(Byte.valueOf(in.readByte()));
                        break;
                    case TAG_SHORT:
                        values.add(Short.valueOf(in.readShort()));
                        break;
                    case TAG_INT:
                        values.add(Integer.valueOf(in.readInt()));
                        break;
                    case TAG_LONG:
                        values.add(Long.valueOf(in.readLong()));
                        break;
                    case TAG_STRING: {
                        byte[] b = new byte[in.readUnsignedShort()];
                        in.readFully(b);
                        values.add(new String(b, StandardCharsets.UTF_8));
                        break;
                    }
                    case TAG_BUF: {
                        byte[] b = new byte[in.readUnsignedShort()];
                        in.readFully(b);
                        values.add(b);
                        break;
                    }
                    default:
                        throw new ProtocolException("unknown tag " + tag + " in " + cmd);
                }
            }
        }

        public int size() {
            return values.size();
        }

        private Object at(int index, Class<?> type) throws ProtocolException {
            if (index >= values.size()) {
                throw new ProtocolException(cmd + ": no value " + index);
            }
            Object v = values.get(index);
            if (!type.isInstance(v)) {
                throw new ProtocolException(cmd + ": value " + index + " is not a " + type.getSimpleName());
            }
            return v;
        }

        public byte b(int index) throws ProtocolException {
            return (Byte) at(index, Byte.class);
        }

        public short s(int index) throws ProtocolException {
            return (Short) at(index, Short.class);
        }

        public int i(int index) throws ProtocolException {
            return (Integer) at(index, Integer.class);
        }

        public long l(int index) throws ProtocolException {
            return (Long) at(index, Long.class);
        }

        public String str(int index) throws ProtocolException {
            return (String) at(index, String.class);
        }
    }

    public static final class ProtocolException extends IOException {
        public ProtocolException(String msg) {
            super(msg);
        }
    }
}
