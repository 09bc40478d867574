package com.torreza.race.logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The task list. Its PriorityBlockingQueue hands out tasks oldest first through
 * QueuedTask.compareTo.
 */
public class GPSService$QueuedTasks implements Serializable {

	private static final long serialVersionUID = 380887409615502501L;

	final GPSService service;
	
	/*
	 * Version of this class
	 */
	public int version;
	
	public int Count;
 
	public PriorityBlockingQueue<GPSService$QueuedTask> QueuedTasks;
	
	public GPSService$QueuedTasks(GPSService service) {
		this.service = service;
		this.version = 1;
	}

	/**
	 * Must mirror readObject: version, then Count, then the queue, which serializes each task
	 * through that task's own writeObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(this.version);
		out.writeInt(this.Count);
		out.writeObject(this.QueuedTasks);
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException { 
		this.version = in.readInt();
		this.Count = in.readInt();
		this.QueuedTasks = (PriorityBlockingQueue<GPSService$QueuedTask>)in.readObject();
	}

}
