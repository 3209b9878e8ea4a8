/*
 * String tags naming a message's kind, which MessageManagerImp writes into a message's JSON extra
 * as csType.
 */
package app.evvano.bdsmdating.im.constant;

public interface MsgType {

    /**
     * 文字聊天
     */
    String TYPE_CHAT = "chat";

    /**
     * 打招呼
     */
    String TYPE_WINK = "wink";
}
