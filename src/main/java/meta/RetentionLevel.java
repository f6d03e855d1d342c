package meta;

/**
 * 注解保留级别，供 {@link Retain} 使用
 */
public enum RetentionLevel {
    SOURCE,
    BINARY,
    RUNTIME
}
