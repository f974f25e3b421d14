/*
 * Buffers game events in a concurrent queue, so producers on any thread can hand events over and a
 * consumer can drain them one at a time.
 */
package com.jalrero.race2d.platform.ui.rendering;

import com.jalrero.race2d.core.game.logic.Event;
import com.jalrero.race2d.core.game.logic.GameEventListener;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class GameEventProcessor implements GameEventListener {
    private Queue<Event> events = new ConcurrentLinkedQueue<>();


    @Override
    public void process(Event event){
        events.add(event);
    }

    Event requestEvent(){
        // Returns null once the queue is empty.
        return events.poll();
    }
}
