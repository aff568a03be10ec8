/*
 * Runs the client side of a JSON push connection. On connect it sends a LOGIN message keyed by the
 * stored user. Incoming JSON is decoded into Msg and dispatched by type: PING gets a PONG, PONG
 * clears the missed-heartbeat count, and OTHER and WARNING are acknowledged with RESP and shown as
 * notifications. Idle events send pings and count them; too many unanswered closes the channel.
 * Every close reaches channelInactive, which calls client.doConnect, so the idle check and
 * exceptionCaught both lead to a reconnect.
 */
package com.example.lwyread.nettyPush;

import android.content.SharedPreferences;

import com.example.lwyread.Global;
import com.example.lwyread.MyApplication;
import com.google.gson.Gson;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;

public class ClientHandler extends ChannelInboundHandlerAdapter {
    private MyApplication app;
    private Client client;
    private Gson gson = new Gson();

    /**
     * These are serialized once, when the class loads, and reused for every heartbeat write.
     */
    public static final String M_ping = new Gson().toJson(new Msg(TypeData.PING));
    public static final String M_pong = new Gson().toJson(new Msg(TypeData.PONG));

    private SharedPreferences uIni;

    /**
     * Counts pings sent since the last PONG; it is incremented in handlerAllIdle and reset to 0 in
     * channelRead.
     */
    private int losePongCount = 0;

    public ClientHandler(Client client) {
        app = MyApplication.getInstance();
        this.client = client;
        uIni = Global.getmIniUser(app);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Expects String messages; any other type throws ClassCastException, which Netty routes to
        // exceptionCaught, closing the channel.
        String json = (String) msg;
        Msg pmsg = gson.fromJson(json, Msg.class);

        byte type = pmsg.getType();
        // Types without a case, such as LOGIN, RESP and RESP2, are silently ignored.
        switch (type) {
            case TypeData.PING:
                sendPongMsg(ctx);
                break;
            case TypeData.PONG:
                losePongCount = 0;
                break;
            case TypeData.OTHER:
                System.out.println(pmsg);
                // The acknowledgement carries the incoming mid with empty content and is written
                // before the notification is shown.
                sendRespMsg(ctx, pmsg);
                showMsg(pmsg);
                break;
            case TypeData.WARNING:
                sendRespMsg(ctx, pmsg);

                showMsg(pmsg);

                break;
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Only ALL_IDLE is acted on, so READER_IDLE and WRITER_IDLE events do nothing here.
        IdleStateEvent event = (IdleStateEvent) evt;
        switch (event.state()) {
            case ALL_IDLE:
                handlerAllIdle(ctx);
                break;
        }
    }

    private void showMsg(Msg pmsg) {
        app.showNotify(pmsg);
    }

    protected void handlerAllIdle(ChannelHandlerContext ctx) {
        System.err.println("---ALL_IDLE---");
        sendPingMsg(ctx);
        // With no PONG arriving, the sixth idle period raises the count to 6, the first value
        // above 5.
        losePongCount++;
        // Too many unanswered pings: close so channelInactive reconnects
        if (losePongCount > 5) {
            System.err.println("已经连续" + losePongCount + "次没有收到服务器的心跳响应了，重新连接");
            ctx.close();
        }
    }

    protected void handlerData(ChannelHandlerContext ctx, Object msg) {
    }


    protected void sendPingMsg(ChannelHandlerContext context) {
        context.channel().writeAndFlush(M_ping);
        System.out.println(" send ping msg to " + context.channel().remoteAddress());
    }

    private void sendPongMsg(ChannelHandlerContext ctx) {
        ctx.channel().writeAndFlush(M_pong);
        System.out.println(" send pong msg to " + ctx.channel().remoteAddress());
    }

    private void sendRespMsg(ChannelHandlerContext ctx, Msg pmsg) {
        String msg = gson.toJson(new Msg(TypeData.RESP, pmsg.getMid(), ""));
        ctx.channel().writeAndFlush(msg);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        System.out.println("连接成功" + ctx.channel().remoteAddress());

        // Type and Id each default to 0; for example, Type 2 and Id 15 give MinLan_2_15.
        String userKey = "MinLan_" + (uIni.getInt("Type", 0)) + "_" + (uIni.getInt("Id", 0));

        String json = new Gson().toJson(new Msg(TypeData.LOGIN, 0L, userKey));
        ctx.channel().writeAndFlush(json);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // Reached on every channel loss, so a reconnect is attempted each time.
        client.doConnect();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        // The close triggers channelInactive, which reconnects.
        ctx.close();
    }

}
