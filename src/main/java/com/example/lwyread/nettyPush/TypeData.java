package com.example.lwyread.nettyPush;

/**
 * Message type codes carried in Msg; ClientHandler answers both OTHER and WARNING with RESP.
 */
public interface TypeData {
    //登录
    byte LOGIN = 0;

    //心跳 请求
    byte PING = 1;

    //心跳 响应
    byte PONG = 2;

    //警告消息
    byte WARNING = 3;

    //普通消息
    byte OTHER = 4;

    //响应服务端（普通）
    byte RESP = 11;

    //响应服务端（警告）
    byte RESP2 = 12;

}
