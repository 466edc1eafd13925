package com.belvirex.toolkit.model;

/**
 * One Russian ad unit: the network (a RussianAdChannel ordinal) and that network's unit id.
 */
public class RussianAdConfig {
    public int channel;
    public String id;

    public RussianAdConfig(int channel, String id) {
        this.channel = channel;
        this.id = id;
    }
}
