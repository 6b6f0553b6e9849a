/*
 * Moves data-collection records off the calling thread. Producers call addQueue with a map holding
 * DC, USERVO and MODELID. A single daemon consumer thread takes the maps in FIFO order, turns each
 * into a CoreDataCollection through toEntity and saves it with the service fetched from Context.
 * The queue and the thread reference are static and shared. addQueue and stopQueue are
 * synchronized on the class, so starting and stopping the thread cannot interleave.
 */
package com.ralmedex.z1.core.dataconllection.util;

import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.dataconllection.entity.CoreDataCollection;
import com.ralmedex.z1.core.dataconllection.service.CoreDataConllectionService;
import com.ralmedex.z1.core.security.entity.UserVo;
import com.ralmedex.z1.core.util.UtilServiceImpl;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据采集队列：切面放入 {DC: 采集记录（可为空）, USERVO: 用户, MODELID: 采集模型 id}，
 * 由一个后台线程依次保存为采集记录。DC 为空时（注销）按用户和 MODELID 生成记录。
 */
public class DcQueue {

	private static Logger log = LoggerFactory.getLogger(DcQueue.class);

	private static final BlockingQueue<Map<String, Object>> QUEUE = new LinkedBlockingQueue<>();

	private static Thread consumer;

	/**
	 * 加入队列，消费线程未运行时启动它
	 */
	public static synchronized void addQueue(Map<String, Object> map) {
		QUEUE.offer(map);
		// Starts a thread on first use, and again after stopQueue or once the old thread has
		// ended, so new items get a running consumer.
		if (consumer == null || !consumer.isAlive()) {
			consumer = new Thread(DcQueue::consume, "DcQueue");
			consumer.setDaemon(true);
			consumer.start();
		}
	}

	/**
	 * 停止消费线程并丢弃未保存的记录
	 */
	public static synchronized void stopQueue() {
		if (consumer != null) {
			consumer.interrupt();
			consumer = null;
		}
		QUEUE.clear();
	}

	private static void consume() {
		while (!Thread.currentThread().isInterrupted()) {
			Map<String, Object> map;
			try {
				// Blocks until an item arrives; an interrupt while waiting, such as the one
				// stopQueue sends, ends the thread.
				map = QUEUE.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				CoreDataCollection entity = toEntity(map);
				if (entity != null) {
					Context.getInstance().getBean(CoreDataConllectionService.class).addEntity(entity);
				}
			} catch (Exception e) {
				log.error("保存采集记录失败：" + e.getMessage(), e);
			}
		}
	}

	private static CoreDataCollection toEntity(Map<String, Object> map) {
		Object user = map.get("USERVO");
		String userId = user instanceof UserVo ? ((UserVo) user).getId() : null;
		CoreDataCollection entity;
		if (map.get("DC") instanceof CoreDataCollection) {
			entity = (CoreDataCollection) map.get("DC");
		} else {
			// With no DC and no UserVo there is no user to put on a generated record, so the map
			// is dropped.
			if (userId == null) {
				return null;
			}
			entity = new CoreDataCollection();
			entity.setRWID(UtilServiceImpl.getUUID());
			entity.setDC_TYPE("Aspect");
			entity.setOBJNAME("注销时的切面");
			entity.setDC_MODELID((String) map.get("MODELID"));
		}
		if (entity.getSYS_CREATOR() == null) {
			entity.setSYS_CREATOR(userId);
		}
		if (entity.getSYS_CREATETIME() == null) {
			entity.setSYS_CREATETIME(new Date());
		}
		return entity;
	}
}
