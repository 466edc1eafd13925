package com.belvirex.toolkit.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A match group of the kind that keeps its members under "members", keyed by member key.
 */
public class Group {
    public Map<String, Member> members = new HashMap<>();
}
