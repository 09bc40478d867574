/*
 * LinkedList that keeps only its ten newest elements: add appends, then removes from the head
 * until ten remain.
 */
package com.torreza.race.logger;

import java.util.LinkedList;

public final class BoundedList<E> extends LinkedList<E> {
    final GPSService service;
    private int maxSize = 10;

    public BoundedList(GPSService service) {
        this.service = service;
    }

    @Override
    public final boolean add(E object) {
        super.add(object);
        while (size() > maxSize) {
            super.remove();
        }
        return true;
    }
}
