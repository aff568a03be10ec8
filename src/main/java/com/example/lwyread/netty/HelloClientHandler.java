/*
 * Receives server text from a Netty channel and hands each message to an Android Handler as a
 * Message with what 1 and the text as obj, so the handler's looper thread processes it. When the
 * channel becomes active, it sends the stored user Id and Type in a NettyInfo with code 1 through
 * Global.hc.
 */
package com.example.lwyread.netty;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.example.lwyread.Global;
import com.example.lwyread.MyApplication;
import com.example.lwyread.bean.NettyInfo;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class HelloClientHandler extends SimpleChannelInboundHandler<String> {

    private Handler handler;

    public HelloClientHandler(Handler handler){
        this.handler = handler;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, String serviceMess) throws Exception {
        Message message = new Message();
        message.what = 1;
        message.obj = serviceMess;
        handler.sendMessage(message);
        System.out.println("Server say : " + serviceMess);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        System.out.println("Client active ");

        super.channelActive(ctx);

        SharedPreferences uIni= Global.getmIniUser(MyApplication.getGlobalContext());
        // Missing preference values default to -1, so a user with nothing saved sends Id -1 and
        // Type -1.
        int Id = uIni.getInt("Id", -1);
        int Type = uIni.getInt("Type", -1);

        NettyInfo nettyInfo=new NettyInfo();
        nettyInfo.setCode(1);
        nettyInfo.setData(Id,Type);
        Global.hc.sendMsg(nettyInfo.toString());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        System.out.println("Client close ");
        super.channelInactive(ctx);
    }

}
