/*
 * Runs one upload per queued work item. It reads the "filepath" and "documentId" extras, goes
 * foreground with an "Uploading ..." notification, asks DocumentRepository to upload the file and
 * holds the worker thread until the upload listener reports back. The listener posts a success or
 * failure notification under the document id and sets uploadFinished, which ends the wait, and the
 * finally block then leaves the foreground state. buildNotification creates the channel that
 * showUploadResult also posts to, so it runs first in each work item.
 */
package com.coloros.oppodocvault.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.LogUtils;

public class FileUploadService extends JobIntentService {
    /**
     * Written by the upload listener and polled by the worker thread; volatile makes the write
     * visible to that loop.
     */
    private volatile boolean uploadFinished=false;
    /**
     * Document id of the item being handled. showUploadResult posts under it, so results for
     * different documents stay separate and a repeated id replaces the earlier result; a missing
     * extra gives 0.
     */
    private int notificationId;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.log("FileUploadService","onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log("FileUploadService","onDestroy()");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        LogUtils.log("FileUploadService","onHandleWork()");
        // One service instance may handle several work items in turn.
        uploadFinished = false;
        notificationId = intent.getIntExtra("documentId",0);
        String filepath = intent.getStringExtra("filepath");
        // Takes the name between the last "/" and the last ".", so "/sdcard/docs/pan.pdf" gives
        // "pan". A path with no "." makes the end index -1, and substring throws before the try
        // block.
        final String fileName = filepath.substring(filepath.lastIndexOf("/")+1,filepath.lastIndexOf("."));

        Notification not = buildNotification(fileName);
        // The progress notification uses the fixed id 1000, apart from the result id.
        // stopForeground(true) therefore removes only this one and leaves the result posted,
        // unless documentId is also 1000.
        startForeground(1000,not);
        try {

            DocumentRepository.getInstance(getApplicationContext()).uploadFile(filepath, new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    showUploadResult(false,fileName);
                    uploadFinished=true;
                }

                @Override
                public void onError(String errorMessage) {
                    showUploadResult(true, fileName);
                    uploadFinished = true;
                }
            });
            // Returning from onHandleWork ends the work item, so this thread stays here until one
            // of the two callbacks sets the flag.
            while (!uploadFinished){
                //wait for the upload callback to report the outcome
            }
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            stopForeground(true);
        }
    }
    private Notification buildNotification(String title){

        String CHANNEL_ID = "com.os.docvault";
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        String description = "com.os.docvault";
        notificationChannel.setDescription(description);
        notificationChannel.setSound(null,null);
        notificationManager.createNotificationChannel(notificationChannel);

        Notification.Builder builder = new Notification.Builder(this,CHANNEL_ID)
                .setContentTitle("Uploading "+title+" ...")
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setTicker("Uploading "+title+" ...");

        return  builder.build();
    }

    private void showUploadResult(Boolean failed, String fileName){
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "com.os.docvault");
        builder.setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_LOW).setWhen(System.currentTimeMillis());
        if (!failed) {
            builder.setContentTitle(fileName + " uploaded successfully");
            builder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
            builder.setContentText(fileName + " uploaded successfully");
        } else {
            builder.setContentTitle("Could not upload " + fileName);
            builder.setSmallIcon(android.R.drawable.stat_notify_error);
            builder.setContentText("Could not upload " + fileName);
        }

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId, builder.build());
    }
}
