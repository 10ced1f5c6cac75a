/*
 * Base class for server connections that owns one TCPClient and turns Netty channel events into
 * IConnectorListener calls. connect opens the socket on a background thread. write sends at once
 * when the channel is connected and otherwise queues the command. channelConnected notifies the
 * listener, flushes the queue and then calls the afterConnect hook. Each received message goes
 * through the subclass's ConvertToJson before it reaches the listener. The queue is locked because
 * writes and Netty events can come from different threads.
 */
package com.velbevex.network;

import android.util.Log;

import com.velbevex.world.VelbevexWorldSettings;
import com.velbevex.world.Callback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;

public abstract class Connector implements ITCPListener {

    private TCPClient mClient;
    protected IConnectorListener mListener;
    private List<String> mCommandQueue;

    protected VelbevexWorldSettings mSettings;

//    METHODS
    public Connector(IConnectorListener listener, VelbevexWorldSettings settings) {
        mClient = new TCPClient();
        mListener = listener;
        mSettings = settings;

        mCommandQueue = new ArrayList<String>();
    }

    public void connect() {
        final Connector self = this;
        // TCPClient.Connect blocks until the connect attempt finishes, so it runs off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Channel channel = mClient.getChannel();

                if (channel == null || !channel.isConnected()) {
                    mClient.Connect(mSettings.getSocketAddress(), mSettings.getSocketPort(), self);
                }
            }
        }).start();
    }

    public void disconnect() {
        // Commands left unsent belong to the session that ends here, not to the next one.
        synchronized (mCommandQueue) {
            mCommandQueue.clear();
        }
        Channel channel = mClient.getChannel();

        if (channel != null && channel.isConnected()) {
            // The hook runs while the channel is still connected, so a subclass can still send a
            // final packet.
            beforeDisconnect();
            channel.disconnect();
        }
    }

    public boolean isConnected() {
        Channel channel = mClient.getChannel();
        return channel != null && channel.isConnected();
    }

    public void write(String command){
        Channel channel = mClient.getChannel();
        if(channel != null && channel.isConnected()) {
            channel.write(command);
        }
//        Defer command if no connection available
        else{
            // Queued commands are sent in the order they were added, on the next channelConnected.
            synchronized (mCommandQueue) {
                mCommandQueue.add(command);
            }
        }
    }


    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
        mListener.onConnectorConnected();
        // The flush comes before afterConnect, so commands queued while offline go out before
        // anything the hook writes.
        emptyQueue(e.getChannel());
        afterConnect();
        Log.d("VelbevexWorld", "Connected");
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
        Log.d("VelbevexWorld", "channelClosed");
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
        mListener.onConnectorDisconnected();
        Log.d("VelbevexWorld", "Disconnected");
    }

    @Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
        Log.d("VelbevexWorld", "Channel Opened");
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Log.d("VelbevexWorld", e.getCause().toString());
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        // The cast expects the pipeline to deliver String messages. A null result from
        // ConvertToJson is passed to the listener as it is.
        JsonObject object = ConvertToJson((String)e.getMessage());
        mListener.packageReceived(object);
    }
    
    protected void emptyQueue(Channel channel){
        // Short pause before flushing the queued commands
        try {
            // This sleep holds the thread that delivers channelConnected for 100 ms. If it is
            // interrupted, the trace is printed and the flush still goes ahead.
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        List<String> pending;
        synchronized (mCommandQueue) {
            // The queue is copied and cleared under the lock and written after it, so callers of
            // write are not held while the channel writes.
            pending = new ArrayList<String>(mCommandQueue);
            mCommandQueue.clear();
        }
        if(!pending.isEmpty()){
            for(String str : pending){
                channel.write(str);
            }
        }
    }

//    ABSTRACT METHODS

    /**
     * Converts a string package to a JsonObject
     * to standardize all packages.
     */
    abstract protected JsonObject ConvertToJson(String pkt);

    protected void beforeDisconnect(){

    }

    protected void afterConnect(){

    }

    public abstract void listenAllDevices();

    public abstract void fetchLastPackageOfAllDevices(Callback callback);

    public abstract void removeAllDevices();

    public abstract void fetchLocationOfDevice(String device);

    public abstract boolean needsPeriodicCheck();
}
