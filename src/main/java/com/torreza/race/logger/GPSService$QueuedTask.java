package com.torreza.race.logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * One pending service task. Tasks order by creation date, and the fields are written by hand
 * through writeObject and readObject.
 */
public class GPSService$QueuedTask implements Serializable, Comparable<GPSService$QueuedTask> {

		private static final long serialVersionUID = -1783412205123217667L;

		final GPSService service;
		
		/*
		 * Version of this class
		 */
		public int version;
		
		String loc_base_log_name;
		String loc_base_log_path;
		private String loc_nmea_log_path;
		private String loc_kml_log_path;
		private String loc_gpx_log_path;

		/*
		 * The Queued Task Subject, Message, and Extra Text
		 */
		public String subject;
		public String message;
		public String extra_text;
		
		/*
		 * The Queued Task Creation Date
		 */
		public Date created;
		
		/*
		 * The Queued Task Failure number
		 */
		public int failure_cnt;
		
		/*
		 * The Queued Task Completion Status 
		 */
		public boolean in_progress;
		
		/*
		 * The Queued Task Type
		 */
		public String type;
		
		/**
		 * Generic task of the given type with no log paths; these stay null and are serialized as
		 * null.
		 */
		public GPSService$QueuedTask(GPSService service, String type) {
			this.service = service;

			/*
			 * version 1 at time of creation
			 */
			this.version = 1;
			
			this.subject = null;
			this.message = null;
			this.extra_text = null;
			
			this.created = new Date();

			/*
			 * failure counter starts with no failures
			 */
			this.failure_cnt = 0;
			
			this.in_progress = false;
			
			this.type = type;

		}
		
		/**
		 * Always creates a "SendLog" task carrying the base, NMEA, KML and GPX log paths.
		 */
		public GPSService$QueuedTask(GPSService service, String base_log_path, String base_log_name, String nmea_log_path, String kml_log_path, String gpx_log_path) {
			this.service = service;

			/*
			 * version 1 at time of creation
			 */
			this.version = 1;
			
			this.subject = null;
			this.message = null;
			this.extra_text = null;
			
			this.created = new Date();

			/*
			 * failure counter starts with no failures
			 */
			this.failure_cnt = 0;
			
			this.in_progress = false;
			
			/*
			 * SendLog QTask type 
			 */
			this.type = "SendLog";
			
			/*
			 * The log information
			 */
			this.loc_base_log_name = base_log_name;
			this.loc_base_log_path = base_log_path;
			this.loc_nmea_log_path = nmea_log_path;
			this.loc_kml_log_path = kml_log_path;
			this.loc_gpx_log_path = gpx_log_path;
		}

	/*
	 * Tasks are ordered by creation date
	 */
	@Override
	public int compareTo(GPSService$QueuedTask another) {
		
		// Oldest first; tasks created within the same millisecond compare as equal. Both
		// constructors set created, so it is never null for a new task.
		return this.created.compareTo(another.created);
	
	}
	
	/**
	 * The write order here is the stream format. readObject must read the same fields in the same
	 * order, so any change has to be made in both methods.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(this.version);
		out.writeObject(this.type);
		out.writeObject(this.created);
		out.writeInt(this.failure_cnt);
		out.writeBoolean(this.in_progress);
		out.writeObject(this.loc_base_log_name);
		out.writeObject(this.loc_base_log_path);
		out.writeObject(this.loc_nmea_log_path);
		out.writeObject(this.loc_kml_log_path);
		out.writeObject(this.loc_gpx_log_path);
		out.writeObject(this.subject);
		out.writeObject(this.message);
	}
	
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException { 
		this.version = in.readInt();
		this.type = (String)in.readObject();
		this.created = (Date)in.readObject();
		this.failure_cnt = in.readInt();
		this.in_progress = in.readBoolean();
		this.loc_base_log_name = (String)in.readObject();
		this.loc_base_log_path = (String)in.readObject();
		this.loc_nmea_log_path = (String)in.readObject();
		this.loc_kml_log_path = (String)in.readObject();
		this.loc_gpx_log_path = (String)in.readObject();
		this.subject = (String)in.readObject();
		this.message = (String)in.readObject();

	}
	
}
