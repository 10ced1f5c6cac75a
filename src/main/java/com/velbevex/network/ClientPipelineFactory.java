/*
 * Builds the handler chain for each socket channel: incoming bytes are cut into lines, decoded as
 * UTF-8 strings and passed to one handler that forwards each channel event to the listener given
 * at construction, while outgoing strings are encoded as UTF-8. Each getPipeline call creates new
 * handler instances, so channels do not share decoder state, but all of them report to the same
 * listener.
 */
package com.velbevex.network;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;

/**
 * The socket's pipeline: one package a line in, strings out, and every channel event handed to
 * the listener.
 */
public class ClientPipelineFactory implements ChannelPipelineFactory {
    /**
     * A line longer than 65536 bytes without a delimiter makes the frame decoder fail with a
     * TooLongFrameException, which reaches the listener through exceptionCaught.
     */
    private static final int MAX_LINE_LENGTH = 64 * 1024;

    private final ITCPListener mListener;

    public ClientPipelineFactory(ITCPListener listener) {
        mListener = listener;
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        // Lines end at \n or \r\n and the delimiter is stripped, so each message the handler gets
        // is one line's text.
        pipeline.addLast("framer", new DelimiterBasedFrameDecoder(MAX_LINE_LENGTH, Delimiters.lineDelimiter()));
        pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
        // The encoder acts only on outgoing writes and adds no line ending, so any delimiter a
        // write needs must be part of the string.
        pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
        // Being last in the chain, this handler receives String messages rather than byte buffers.
        pipeline.addLast("handler", new SimpleChannelUpstreamHandler() {
            @Override
            public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
                mListener.channelConnected(ctx, e);
            }

            @Override
            public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
                mListener.channelClosed(ctx, e);
            }

            @Override
            public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
                mListener.channelDisconnected(ctx, e);
            }

            @Override
            public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
                mListener.channelOpen(ctx, e);
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
                mListener.exceptionCaught(ctx, e);
            }

            @Override
            public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
                mListener.messageReceived(ctx, e);
            }
        });
        return pipeline;
    }
}
