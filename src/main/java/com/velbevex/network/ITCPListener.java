/*
 * Netty 3 channel events that a Connector handles. TCPClient passes the listener to
 * ClientPipelineFactory, which builds the pipeline for each connection it opens.
 */
package com.velbevex.network;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;

public interface ITCPListener {
    void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e);
    void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e);
    void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e);
    void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e);
    void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e);
    void messageReceived(ChannelHandlerContext ctx, MessageEvent e);
}
