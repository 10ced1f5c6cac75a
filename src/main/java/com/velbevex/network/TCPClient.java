/*
 * Opens a Netty 3 NIO client connection and keeps the resulting channel. The channel factory, with
 * its two cached thread pools, is made on the first Connect and reused. Each Connect builds a new
 * bootstrap and pipeline and blocks until the attempt ends. It stores the channel whether or not
 * the connect succeeded, so callers check isConnected.
 */
package com.velbevex.network;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class TCPClient {
    private Channel mChannel;
    private NioClientSocketChannelFactory mFactory;

    public TCPClient(){
        mChannel = null;
    }

    public void Connect(String address, int port, ITCPListener listener){
        if (mFactory == null) {
            mFactory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
        }
        ClientBootstrap bootstrap = new ClientBootstrap(mFactory);
        bootstrap.setPipelineFactory(new ClientPipelineFactory(listener));
        ChannelFuture f = bootstrap.connect(new InetSocketAddress(address, port));
        mChannel = f.awaitUninterruptibly().getChannel();
    }

    public Channel getChannel(){
        return mChannel;
    }
}
