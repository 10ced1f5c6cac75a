package com.velbevex.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velbevex.world.VelbevexWorldSettings;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the parsers that split a REST list into slices of mPartitionSize items, one worker
 * thread each; mTotalPartition counts the slices still running.
 */
public abstract class ParserThreaded {
    protected VelbevexWorldSettings mSettings;
    /**
     * Reads the REST dates, such as "dat", in the yyyyMMddHHmmss form.
     */
    protected Gson gson = new GsonBuilder().setDateFormat("yyyyMMddHHmmss").create();
    protected AtomicInteger mTotalPartition = new AtomicInteger();
    protected int mPartitionSize = 100;

    public ParserThreaded(VelbevexWorldSettings settings) {
        mSettings = settings;
    }
}
