/*
 * Opens one Netty TCP connection whose pipeline splits incoming bytes at line ends, decodes them
 * as UTF-8 and passes each line to a HelloClientHandler built with the Android Handler given to
 * the constructor. run blocks its calling thread until the connection closes, so it belongs on a
 * background thread. close shuts the event loop down, which ends the connection and lets run
 * return. sendMsg writes through the channel captured during setup, so it works only after run has
 * started connecting.
 */
package com.example.lwyread.netty;

import android.os.Handler;

import java.io.IOException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

/**
 * Socket client for live notices: one JSON text a line; the server's lines go to HelloClientHandler.
 * Host and port come from the settings lwyread.socketHost and lwyread.socketPort.
 */
public class HelloClient {
    private final Handler handler;
    /**
     * A single event-loop thread serves the one connection; the group is shut down when run ends
     * and is never recreated, so an instance connects only once.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private Channel channel;

    public HelloClient(Handler handler) {
        this.handler = handler;
    }

    /** Connects and blocks until the connection closes. */
    public void run() throws InterruptedException, IOException {
        try {
            Bootstrap b = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // The channel is stored here for sendMsg.
                            channel = ch;
                            // The frame decoder rejects incoming text that runs past 8192 bytes
                            // without a line end, and it strips the delimiter before the string
                            // reaches the handler.
                            ch.pipeline().addLast(new DelimiterBasedFrameDecoder(8192, Delimiters.lineDelimiter()),
                                    new StringDecoder(CharsetUtil.UTF_8), new StringEncoder(CharsetUtil.UTF_8),
                                    new HelloClientHandler(handler));
                        }
                    });
            // The first sync waits for the connection and rethrows a failure to connect; the
            // second waits until the channel closes.
            b.connect(System.getProperty("lwyread.socketHost", "203.0.113.10"), Integer.getInteger("lwyread.socketPort", 8081)).sync().channel().closeFuture().sync();
        } finally {
            group.shutdownGracefully();
        }
    }

    /** Closes the connection, so that run() returns. */
    public void close() {
        group.shutdownGracefully();
    }

    public void sendMsg(String msg) {
        // Each message is ended with a newline, the same framing this client's decoder uses for
        // incoming lines.
        channel.writeAndFlush(msg + "\n");
    }
}
