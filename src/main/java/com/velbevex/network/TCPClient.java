package com.velbevex.network;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class TCPClient {
    private Channel mChannel;

    public TCPClient(){
        mChannel = null;
    }

    public void Connect(String address, int port, ITCPListener listener){
        ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ClientPipelineFactory(listener));
        ChannelFuture f = bootstrap.connect(new InetSocketAddress(address, port));
        mChannel = f.awaitUninterruptibly().getChannel();
    }

    public Channel getChannel(){
        return mChannel;
    }
}
