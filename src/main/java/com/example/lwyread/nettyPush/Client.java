package com.example.lwyread.nettyPush;

import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.LineEncoder;
import io.netty.handler.codec.string.LineSeparator;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * Push socket client: one JSON Msg a line, an ALL_IDLE event after IDLE seconds without traffic
 * (ClientHandler pings), and a new connection whenever one ends or fails.
 * Host and port come from the settings lwyread.pushHost and lwyread.pushPort.
 */
public class Client {
    private static final int IDLE = 30;
    private static final int RECONNECT_DELAY = 5;

    // Daemon threads: the client never keeps the process alive on its own.
    private final EventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("push", true));
    private final Bootstrap bootstrap;
    private volatile Channel channel;
    private volatile boolean closed;

    public Client() {
        bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new IdleStateHandler(0, 0, IDLE),
                                new LineBasedFrameDecoder(8192), new StringDecoder(CharsetUtil.UTF_8),
                                new LineEncoder(LineSeparator.UNIX, CharsetUtil.UTF_8),
                                new ClientHandler(Client.this));
                    }
                });
    }

    /** Connects without blocking; a failed attempt is tried again after RECONNECT_DELAY seconds. */
    public void doConnect() {
        if (closed || channel != null && channel.isActive()) {
            return;
        }
        bootstrap.connect(System.getProperty("lwyread.pushHost", "203.0.113.10"), Integer.getInteger("lwyread.pushPort", 8082)).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    channel = future.channel();
                } else {
                    group.schedule(new Runnable() {
                        @Override
                        public void run() {
                            doConnect();
                        }
                    }, RECONNECT_DELAY, TimeUnit.SECONDS);
                }
            }
        });
    }

    /** Closes the connection for good: no new one is made. */
    public void close() {
        closed = true;
        group.shutdownGracefully();
    }
}
