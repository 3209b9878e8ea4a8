/*
 * Integer codes for reasons a chat message cannot be sent. The first six are distinct single bits
 * from left shifts of 2 (2, 4, 8, 16, 32, 64), and the last two carry the server's rate-limit
 * codes 50002 and 50001.
 */
package app.evvano.bdsmdating.im.constant;

public interface MessageErrorCode {

    /**
     * 对方账户余额不足
     */
    int MESSAGE_ERROR_NOT_GOLD = 2;

    /**
     * 1 v 1 不是匹配
     */
    int MESSAGE_ERROR_NOT_MATCH = 2 << 1;

    /**
     * 首次聊天,对方未回复
     */
    int MESSAGE_ERROR_NOT_REPLAY = 2 << 2;

    /**
     * 对方未连接
     */
    int MESSAGE_ERROR_NOT_CONNECTED = 2 << 3;

    /**
     * 对方屏蔽了我
     */
    int MESSAGE_ERROR_BLOCKED_ME = 2 << 4;

    /**
     * 我屏蔽了对方
     */
    int MESSAGE_ERROR_BLOCKED_BY_ME = 2 << 5;

    /**
     * 消息发送太频繁，限制50002接口错误码
     */
    int MESSAGE_ERROR_CONTACTS_FREQUENTLY = 50002;

    /**
     * 聊天发送太频繁，限制50001错误码
     */
    int MESSAGE_ERROR_SEND_FREQUENTLY = 50001;

}
