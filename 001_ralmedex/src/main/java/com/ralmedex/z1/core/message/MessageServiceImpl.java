/*
 * Sends messages to observers registered under integer codes, such as the MessageUtil constants.
 * regedit adds an observer under a code at most once, and sendMessage calls that code's observers
 * in registration order. unRegedit drops an observer from every code. All three methods
 * synchronize on this service.
 */
package com.ralmedex.z1.core.message;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.ralmedex.z1.core.base.ManagerService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;

import org.springframework.stereotype.Service;

@Service
public class MessageServiceImpl extends Observable implements ManagerService {


    @Override
    public void init() {

    }

    @Override
    public void unInit() {

    }

    private Multimap<Integer, MessageObserver> observersByCode = ArrayListMultimap.create();

    /**
     * 发送消息
     * @param wmMessage
     * @param msgContent
     */
    public synchronized void sendMessage(Integer wmMessage, Object msgContent) {
        if (observersByCode.containsKey(wmMessage)) {
            Collection<MessageObserver> objs = observersByCode.get(wmMessage);
            for (MessageObserver obj : objs) {
                // Called directly with this service as the Observable, without using Observable's
                // own observer list or changed flag.
                obj.update(this, msgContent);
            }
        }
    }

    /**
     * 注册消息
     * @param wmMessage
     * @param obj
     */
    public synchronized void regedit(Integer wmMessage, MessageObserver obj) {
        if (!observersByCode.containsKey(wmMessage)) {
            // This is the first observer for a new code; the equals scan below then finds it, so
            // it is not added a second time.
            observersByCode.put(wmMessage, obj);
        }
        Boolean exists = false;
        Iterator<MessageObserver> it = observersByCode.get(wmMessage).iterator();
        while (it.hasNext()) {
            MessageObserver existing = it.next();
            if (existing.equals(obj)) {
                exists = true;
            }
        }
        if (exists == false) {
            // get returns a live view, so adding to it updates the multimap.
            observersByCode.get(wmMessage).add(obj);
        }
    }

    /**
     * 取消消息
     * @param obj
     */
    public synchronized void unRegedit(Object obj) {
        Iterator<MessageObserver> it = observersByCode.values().iterator();
        while (it.hasNext()) {
            MessageObserver observer = it.next();
            if (observer.equals(obj)) {
                // Removing through the values view also removes the entry from the multimap; an
                // observer registered under several codes is removed from each.
                it.remove();
            }
        }
    }
}
