/*
 * Pools direct, native-ordered byte, int and float buffers so callers can reuse them instead of
 * allocating new direct memory each time. Every typed allocate call goes through allocate, which
 * tries the caller's previous buffer, then the best-fitting free pooled buffer, and only then
 * creates and registers a new one. Buffers stay in their per-type set for good; release only marks
 * them free. Every public entry point is synchronized on the class, so pool scans and flag changes
 * don't interleave.
 */
package com.jalrero.race2d.core.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BufferUtil {

    /**
     * Values for BufferObject.state: true while a caller holds the buffer, false while it waits in
     * the pool.
     */
    private static final boolean BUFFER_IN_WORK = true;
    private static final boolean BUFFER_IS_FREE = false;


    private static final int TYPE_BYTE = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_FLOAT = 3;

    /**
     * Keyed by type constant. Each set keeps every buffer created for that type, compared by
     * identity since BufferObject overrides neither equals nor hashCode.
     */
    private static Map<Integer, Set<BufferObject>> allBuffers;

    //Инициализация списка объектов хранения буферов
    static {
        allBuffers = new HashMap<>(4, 1f);
        allBuffers.put(TYPE_BYTE, new HashSet<>());
        allBuffers.put(TYPE_INT, new HashSet<>());
        allBuffers.put(TYPE_FLOAT, new HashSet<>());
    }

    private BufferUtil() {}  // закрыт от создания экземпляра

    /**
     * The result may be reuse itself or a buffer with more capacity than size, always rewound to
     * position zero.
     */
    public static synchronized ByteBufferObject allocateByte(int size, ByteBufferObject reuse) {
        return (ByteBufferObject) allocate(reuse, size, TYPE_BYTE);
    }

    public static synchronized IntBufferObject allocateInt(int size, IntBufferObject reuse) {
        return (IntBufferObject) allocate(reuse, size, TYPE_INT);
    }

    public static synchronized FloatBufferObject allocateFloat(int size, FloatBufferObject reuse) {
        return (FloatBufferObject) allocate(reuse, size, TYPE_FLOAT);
    }

    private static BufferObject allocate(BufferObject reuse, int size, int type) {
        // Нынешний буфер используется повторно, только если его вместимость равна запрошенной
        if (reuse != null && reuse.type == type) {
            reuse.rewind();
            if (reuse.capacity() == size)
                return reuse;
            // A wrong-sized reuse buffer goes back to the pool first, so the scan below may pick
            // it again if it is the best larger fit.
            reuse.state = BUFFER_IS_FREE;
        }
        BufferObject result = null;
        // Наименьший найденный излишек вместимости
        int min = Integer.MAX_VALUE;
        //Поиск свободного буфера подходящего размера
        for (BufferObject candidate : allBuffers.get(type)) {
            if (!candidate.state) {
                int diff = candidate.capacity() - size;
                if (diff >= 0) {
                    //точное совпадение вместимости
                    if (diff == 0) {
                        candidate.state = BUFFER_IN_WORK;
                        candidate.rewind();
                        return candidate;
                    }
                    // Keeps the smallest surplus: free capacities 100, 64 and 80 with size 60 give
                    // 40, 4 and 20, so the 64 buffer wins.
                    if (diff < min) {
                        result = candidate;
                        min = diff;
                    }
                }
            }
        }
        if (result != null) {
            result.state = BUFFER_IN_WORK;
            result.rewind();
            return result;
        }
        // No free buffer is big enough, so a new one is built, added to the pool and already
        // marked in work.
        return createAndAllocate(size, type);
    }

    private static BufferObject createAndAllocate(int size, int type) {
        Set<BufferObject> set = allBuffers.get(type);
        BufferObject obj;
        switch (type) {
            case TYPE_BYTE:
                ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
                obj = new ByteBufferObject(byteBuffer, BUFFER_IN_WORK);
                break;
            case TYPE_INT:
                // Int and float views take four bytes per element, so size*4 bytes gives
                // capacity() equal to size, the unit allocate compares.
                IntBuffer intBuffer = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
                obj = new IntBufferObject(intBuffer, BUFFER_IN_WORK);
                break;
            case TYPE_FLOAT:
                FloatBuffer floatBuffer = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                obj = new FloatBufferObject(floatBuffer, BUFFER_IN_WORK);
                break;
            default:
                return null;
        }
        set.add(obj);
        return obj;
    }

    /**
     * Null is ignored. The buffer stays pooled and may go to the next allocate of its type, so the
     * old holder must stop using it.
     */
    public static synchronized void release(BufferObject bufferObject) {
        if (bufferObject != null) {
            if (allBuffers.get(bufferObject.type).contains(bufferObject)) {
                bufferObject.state = BUFFER_IS_FREE;
            }
        }
    }

    public static abstract class BufferObject {

        private boolean state;
        private final int type;

        private BufferObject(int type, boolean state) {
            this.type = type;
            this.state = state;
        }

        abstract int capacity();

        abstract void rewind();
    }

    public static class ByteBufferObject extends BufferObject {

        public final ByteBuffer buffer;

        private ByteBufferObject(ByteBuffer buffer, boolean state) {
            super(TYPE_BYTE, state);
            this.buffer = buffer;
            ((Buffer) this.buffer).rewind();
        }

        @Override
        int capacity() {
            return this.buffer.capacity();
        }

        /**
         * Casting to Buffer binds to Buffer.rewind, declared on every JDK, not the subclass
         * overrides newer JDKs add; position goes to zero and the limit stays.
         */
        @Override
        void rewind() {
            ((Buffer) this.buffer).rewind();
        }
    }

    public static class IntBufferObject extends BufferObject {

        public final IntBuffer buffer;

        private IntBufferObject(IntBuffer buffer, boolean state) {
            super(TYPE_INT, state);
            this.buffer = buffer;
            ((Buffer) this.buffer).rewind();
        }

        @Override
        int capacity() {
            return this.buffer.capacity();
        }

        @Override
        void rewind() {
            ((Buffer) this.buffer).rewind();
        }
    }

    public static class FloatBufferObject extends BufferObject {

        public final FloatBuffer buffer;

        private FloatBufferObject(FloatBuffer buffer, boolean state) {
            super(TYPE_FLOAT, state);
            this.buffer = buffer;
            ((Buffer) this.buffer).rewind();
        }

        @Override
        int capacity() {
            return this.buffer.capacity();
        }

        @Override
        void rewind() {
            ((Buffer) this.buffer).rewind();
        }
    }
}
