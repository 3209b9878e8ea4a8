// Stand-in for the RongCloud push SDK: the push channels.
package io.rong.push;

public enum PushType {
    RONG,
    HUAWEI,
    XIAOMI,
    MEIZU,
    VIVO,
    OPPO,
    GOOGLE_GCM,
    GOOGLE_FCM
}
