package message;

/**
 * 需要路由(解析下一跳)的消息
 */
public interface RoutedMessage {
}
