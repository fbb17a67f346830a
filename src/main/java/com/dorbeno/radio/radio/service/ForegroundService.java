/*
 * Plays the selected station's stream with MultiPlayer as a foreground service, driven by action
 * strings sent to onStartCommand from the app and from the notification buttons. player, playState
 * and isError are shared by the command handler, the player callbacks and the headset receiver.
 * Each state change is broadcast with action PLAY_ACTION and the state in the "methode" extra, and
 * the foreground notification is posted again through setNotification. The station to play comes
 * from DataHelper.getItemById. Next and previous store a new id through HelperHandler before
 * playback restarts.
 */
package com.dorbeno.radio.radio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorbeno.radio.radio.R;
import com.dorbeno.radio.radio.classes.Constants;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.ui.MainActivity;
import com.dorbeno.radio.radio.util.DataHelper;
import com.dorbeno.radio.radio.util.HelperHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

public class ForegroundService extends Service {
    private static final String LOG_TAG = "ForegroundService";


    private MultiPlayer player;

    /**
     * Broadcast action for every status message; the state string travels in the "methode" extra.
     */
    public final static String ACTION = "PLAY_ACTION";



    /**
     * Metadata key whose value is forwarded as the track title; it is compared without regard to
     * case.
     */
    private String TAG_STREAM_TITLE = "StreamTitle";
    private MusicIntentReceiver myReceiver;
    private boolean isHeadsetConnected = false;
    /**
     * Holds one of "action.stop", "action.buffering" or "action.play", so that "action.resume" can
     * report the current state again.
     */
    private String playState = "action.stop";
    /**
     * Set by playerException and cleared once an audio track is created; reported on resume only
     * when no player exists.
     */
    private boolean isError;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "In onDestroy");
    }

    /**
     * Announces buffering before playback starts. The setNotification call also calls
     * startForeground, so the first start puts the service in the foreground before any player
     * exists.
     */
    private void setPlayRadio() {
        sendMessageToActivity("action.buffering");
        setNotification(Constants.PLAY_TYPE.BUFFERING);

        Log.i(LOG_TAG, playState);
        playRadio();

    }

    private void playRadio() {


        // Stops any existing player first, so at most one MultiPlayer is held in the field.
        stopRadio();

        Radio item = DataHelper.getItemById(this);
        // When no item is returned, no player is created and no further message is sent.
        if (item != null) {

            try {
                player = new MultiPlayer();
                Log.i(LOG_TAG, "---------MultiPlayer " + item.getStream());
                player.setPlayerCallback(new PlayerCallback() {


                    @Override
                    public void playerMetadata(String key, String value) {

                        // Only values longer than 3 characters are sent on as an "action.title"
                        // broadcast carrying a "title" extra.
                        if (key != null && key.toLowerCase().compareTo(TAG_STREAM_TITLE.toLowerCase()) == 0 && value != null && value.length() > 3) {
                            Intent intent = new Intent();
                            intent.setAction(ACTION);
                            intent.putExtra("methode", "action.title");
                            intent.putExtra("title", value);
                            sendBroadcast(intent);
                        }

                    }

                    @Override
                    public void playerPCMFeedBuffer(boolean isPlaying, int bufferSize, int bufferCapacity) {
                        Log.d(LOG_TAG, "playerPCMFeedBuffer int arg1: " + bufferSize + " int arg2:" + bufferCapacity);

                    }

                    @Override
                    public void playerStarted() {

                        playState = "action.buffering";
                        sendMessageToActivity("action.buffering");
                        setNotification(Constants.PLAY_TYPE.BUFFERING);

                    }

                    // Playing is reported only once the audio track exists, not when playerStarted
                    // fires, so "action.play" means output is ready.
                    @Override
                    public void playerAudioTrackCreated(AudioTrack audioTrack) {

                        Log.d(LOG_TAG, "playerAudioTrackCreated");

                        playState = "action.play";
                        isError = false;
                        setNotification(Constants.PLAY_TYPE.PLAY);
                        sendMessageToActivity("action.play");
                        Log.d(LOG_TAG, "playerStarted");


                    }

                    @Override
                    public void playerStopped(int status) {
                    }

                    // Drops the player and shows the PAUSE notification, whose middle button sends
                    // "action.play" so the user can retry.
                    @Override
                    public void playerException(Throwable t) {

                        playState = "action.stop";
                        isError = true;
                        stopRadio();
                        sendMessageToActivity("action.error");
                        setNotification(Constants.PLAY_TYPE.PAUSE);
                        Log.d(LOG_TAG, "playerException");


                    }
                });
                Log.i(LOG_TAG, "play" + item.getStream());
                player.playAsync(item.getStream());
            } catch (Exception e) {
                // Errors thrown while creating or starting the player are only logged.
                Log.i(LOG_TAG, "addPlayer " + e.toString());
            }
        }
    }

    private void stopRadio() {

        Log.i(LOG_TAG, "---------stopRadio ");
        // Setting player to null marks that no playback is active, which onStartCommand and the
        // headset receiver test for.
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    private void setPreviousRadio() {

        // Records the previous item's id and then restarts playback. The activity is sent
        // "action.next" for both directions.
        HelperHandler.setLastItemId(ForegroundService.this, DataHelper.getPreviousItem(ForegroundService.this).getId());
        setPlayRadio();

        sendMessageToActivity("action.next");

    }

    private void setNextRadio() {
        HelperHandler.setLastItemId(ForegroundService.this, DataHelper.getNextItem(ForegroundService.this).getId());
        setPlayRadio();

        sendMessageToActivity("action.next");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A null intent, as when the system restarts the sticky service, does nothing.
        if (intent != null) {
            if (intent.getAction().equals(
                    "action.startforeground")) {
                Log.i(LOG_TAG, "Received Start Foreground Intent ");


                // Acts only when no player exists, and registers the headset receiver only once
                // per service instance.
                if (player == null) {
                    if (myReceiver == null) {
                        myReceiver = new MusicIntentReceiver();
                        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                        registerReceiver(myReceiver, filter);
                    }

                    setPlayRadio();
                }


            } else if (intent.getAction().equals("action.resume")) {

                // Sends the current state to a UI that has just attached, without changing
                // playback.
                if (player != null) {
                    switch (playState) {
                        case "action.play": {
                            sendMessageToActivity("action.play");
                            break;
                        }
                        case "action.stop": {
                            sendMessageToActivity("action.stop");
                            break;
                        }
                        case "action.buffering": {
                            sendMessageToActivity("action.buffering");
                            break;
                        }
                    }
                } else {
                    if (isError)
                        sendMessageToActivity("action.error");
                    else
                        sendMessageToActivity("action.stop");

                }

            } else if (intent.getAction().equals(
                    "action.prev")) {

                setPreviousRadio();
            }


            else if (intent.getAction().equals(
                    "action.play")) {


                setPlayRadio();

            } else if (intent.getAction().equals(
                    "action.stop")) {

                stopService();
            } else if (intent.getAction().equals(
                    "action.next")) {
                setNextRadio();
            } else if (intent.getAction().equals(
                    "action.stopforeground")) {
                Log.i(LOG_TAG, "Received Stop Foreground Intent");
                stopService();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the null-intent
        // check above covers that restart.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: it cannot be bound.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on the first "action.startforeground", hence the null
        // check.
        if (myReceiver != null)
            unregisterReceiver(myReceiver);

        Log.i(LOG_TAG, "In onDestroy");
    }


    /**
     * Stops the player and sends "action.stop", then removes the notification and stops the
     * service.
     */
    private void stopService() {

        stopRadio();
        sendMessageToActivity("action.stop");



        stopForeground(true);
        stopSelf();
    }


    private void sendMessageToActivity(String type) {

        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra("methode", type);
        sendBroadcast(intent);
    }


    private void setNotification(Constants.PLAY_TYPE type) {

        // Tapping the notification brings the existing MainActivity to the top instead of stacking
        // a new one.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, ForegroundService.class);
        previousIntent.setAction("action.prev");
        // All three service PendingIntents use request code 0 but have different actions, so each
        // stays separate.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);


        int smallIcon=0;
        int playStopIcon=0;
        String statusMessage = "";

        Intent playstopIntent = new Intent(this, ForegroundService.class);

        // PLAY and BUFFERING give a stop button that sends "action.stop". PAUSE gives a play
        // button that sends "action.play". Any other type leaves the icons at 0 and the intent
        // without an action.
        if (Constants.PLAY_TYPE.PLAY == type) {
            playstopIntent.setAction("action.stop");
            smallIcon = R.drawable.status_play;
            playStopIcon = R.drawable.status_stop;
            statusMessage = getString(R.string.playing);
        } else if (Constants.PLAY_TYPE.BUFFERING == type) {
            playstopIntent.setAction("action.stop");
            smallIcon = R.drawable.status_play;
            playStopIcon = R.drawable.status_stop;
            statusMessage = getString(R.string.buffering);
        } else if (Constants.PLAY_TYPE.PAUSE == type) {
            smallIcon = R.drawable.status_stop;
            playStopIcon = R.drawable.status_play;
            statusMessage = getString(R.string.error_cannot_play);
            playstopIntent.setAction("action.play");
        }

        PendingIntent ppstopIntent = PendingIntent.getService(this, 0, playstopIntent, 0);


        Intent nextIntent = new Intent(this, ForegroundService.class);
        nextIntent.setAction("action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Radio item = DataHelper.getItemById(this);

        String id = "";
        // Notification channels exist only from Android O; on older versions the empty id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = createChannel();
        }

        Notification notification = new NotificationCompat.Builder(this, id)

                .setContentTitle(item == null ? getString(R.string.no_station) : item.getName())
                .setContentText(statusMessage)
                .setSmallIcon(smallIcon)
                .setLargeIcon(
                        Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .addAction(R.drawable.status_back, "Previous",
                        ppreviousIntent)
                .addAction(playStopIcon, "Stop",
                        ppstopIntent)
                .addAction(R.drawable.status_next, "Next",
                        pnextIntent)
                .setWhen(0).build();
        // A fixed id, so each call replaces the earlier notification instead of adding one.
        int id_not=101;
        startForeground(id_not, notification);


    }


    /**
     * Returns the channel name, which is also the channel id. Creating a channel again with the
     * same id is allowed, so calling this on each notification update is harmless. If the
     * NotificationManager is missing, the service stops itself.
     */
    synchronized private String createChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String name = "snap map channel";
        String description = "snap map fake location ";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(name, description, importance);

        // Configure the notification channel.
        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.BLUE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return name;

    }

    /**
     * Headset state 0 means unplugged and 1 means plugged. isHeadsetConnected makes each state act
     * once even if the same state is broadcast again. Unplugging stops playback; plugging in
     * starts it only when no player exists.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                // Defaults to -1 when the extra is missing, which falls to the default branch.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        if (isHeadsetConnected) {
                            Log.d(LOG_TAG, "Headset is unplugged");
                            if (player != null && !playState.equals("action.stop")) {
                                sendMessageToActivity("action.stop");
                                setNotification(Constants.PLAY_TYPE.PAUSE);
                                stopRadio();
                            }
                            isHeadsetConnected = false;
                        }
                        break;
                    case 1:
                        if (!isHeadsetConnected) {
                            if (player == null) {
                                setNotification(Constants.PLAY_TYPE.PLAY);
                                // Sends "action.prev" to the activity before playback restarts.
                                sendMessageToActivity("action.prev");
                                setPlayRadio();
                            }
                            Log.d(LOG_TAG, "Headset is plugged");


                            isHeadsetConnected = true;
                        }
                        break;
                    default:
                        Log.d(LOG_TAG, "I have no idea what the headset state is");
                }
            }
        }
    }

}
