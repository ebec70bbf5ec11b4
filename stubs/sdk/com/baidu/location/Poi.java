// Stand-in for the Baidu location SDK's Poi (a place near a fix); only the name is kept.
package com.baidu.location;

public class Poi {
    private final String name;

    /**
     * Ignores id and rank, which the real Poi keeps.
     */
    public Poi(String id, String name, double rank) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
