package com.torreza.race.logger;

import java.io.File;
import java.util.Collections;
import java.util.Date;

/**
 * A one-shot thread that delivers the service's queued sends, oldest first, until none remain or
 * one fails. "SendLog" tasks publish their log to the targets set in the settings, all others are
 * mailed. A failed task stays queued, and the next try waits a minute per failure.
 */
public final class SendQueueThread extends Thread {
    final GPSService service;

    public SendQueueThread(GPSService service) {
        this.service = service;
        service.lastRetryTime = new Date();
    }

    @Override
    public final void run() {
        GPSService.QueuedTask task;
        while ((task = service.sendQueue.peek()) != null) {
            task.in_progress = true;
            BackupTaskCallback errors = new BackupTaskCallback(null, (byte) 0);
            SendOptions options = new SendOptions();
            options.subject = task.subject;
            options.message = task.message;
            ReportSender sender = new ReportSender(service, service, null, options, errors);
            boolean sent;
            try {
                if ("SendLog".equals(task.type)) {
                    sender.publishFiles(Collections.singletonList(new File(task.loc_base_log_path, task.loc_base_log_name).getPath()));
                    sent = errors.getFolder().equals("");
                } else {
                    sent = sender.sendEmail(task.subject, task.message);
                    service.emailStatus = sent ? "sent " + new Date() : "failed " + new Date() + ": " + errors.getFolder().trim().replace('\n', ' ');
                }
            } catch (Exception e) {
                sent = false;
            }
            task.in_progress = false;
            if (!sent) {
                task.failure_cnt++;
                service.nextSendTime = new Date(System.currentTimeMillis() + 60000L * task.failure_cnt);
                break;
            }
            service.sendQueue.remove(task);
        }
    }
}
