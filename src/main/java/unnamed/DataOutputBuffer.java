package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A growable byte buffer; writeInt and writeUTF use the java.io.DataOutput format. getBytes gives
 * the backing array, which may be longer than size().
 */
public class DataOutputBuffer {
    private byte[] _buffer;
    private int _size = 0;
    private int _increaseCapacity;

    public DataOutputBuffer(int capacity) {
        _buffer = new byte[capacity];
        _increaseCapacity = capacity;
    }

    /**
     * Bytes added whenever a write does not fit; a larger write grows by what it needs.
     */
    public void setIncreaseCapacity(int increaseCapacity) {
        _increaseCapacity = increaseCapacity;
    }

    private void ensureCapacity(int length) {
        if (_size + length > _buffer.length) {
            byte[] grown = new byte[_buffer.length + Math.max(_increaseCapacity, _size + length - _buffer.length)];
            System.arraycopy(_buffer, 0, grown, 0, _size);
            _buffer = grown;
        }
    }

    public void write(byte[] data, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(data, offset, _buffer, _size, length);
        _size += length;
    }

    /**
     * Four bytes, high byte first.
     */
    public void writeInt(int value) {
        ensureCapacity(4);
        _buffer[_size++] = (byte) (value >>> 24);
        _buffer[_size++] = (byte) (value >>> 16);
        _buffer[_size++] = (byte) (value >>> 8);
        _buffer[_size++] = (byte) value;
    }

    /**
     * A two-byte length followed by the modified UTF-8 bytes; text over 65535 encoded bytes throws.
     */
    public void writeUTF(String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(value);
            write(bytes.toByteArray(), 0, bytes.size());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int size() {
        return _size;
    }

    public byte[] getBytes() {
        return _buffer;
    }
}
