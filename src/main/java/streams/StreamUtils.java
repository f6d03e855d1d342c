package streams;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具
 */
public class StreamUtils {

    /**
     * 读满 buf 中 off 开始的 len 个字节, 流提前结束时抛出 EOFException
     */
    public static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int count = in.read(buf, off + total, len - total);
            if (count < 0) {
                throw new EOFException("unexpected end of stream");
            }
            total += count;
        }
    }
}
