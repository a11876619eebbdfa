/*
 * Plays a fixed list of bundled songs from a started Android service, driven by intents whose
 * "action" extra picks play/pause, next, previous, restart, random track or stop. Playback state
 * lives in static fields (the current index and one shared MediaPlayer), so the static helpers can
 * read position and duration or seek from outside the service. Each track change releases the old
 * player, creates one for musics[index], posts a MessageEventMain over EventBus and rebuilds the
 * ongoing notification. A Handler tick posts a MessageEvent every 100 ms, and the notification's
 * buttons send broadcasts that NotificationBroadcast turns back into service commands.
 */
package uz.thunder.viamarokandqoshiqlari;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MusicPlayerService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Shared track position for all four parallel arrays; next, previous and completion wrap it
     * and shuffle draws it with nextInt, so it stays within 0..musics.length-1.
     */
    public static int index = 0;

    /**
     * musics, images, musicnames and musicians are parallel: one index selects a track's raw
     * resource, picture, title and performer, so all four must keep the same length (22 now) and
     * order.
     */
    public static int[] musics = new int[]{R.raw.sevgi, R.raw.yakkasaroy, R.raw.shokoladim, R.raw.tanimadingmi,
            R.raw.popuri, R.raw.bom_bom, R.raw.sevgi_shahrida, R.raw.million, R.raw.limonaria, R.raw.meni_dadam_kapitan,
            R.raw.salom_muhabbat, R.raw.boychechak, R.raw.alfa_beta, R.raw.hamma_harakatda, R.raw.tarnov,
            R.raw.torimning_siri, R.raw.malikam, R.raw.dubai, R.raw.onamni_kormadim, R.raw.toshkentchasiga,
            R.raw.turist, R.raw.jiyda_gullaganda
    };

    public static int[] images = new int[]{R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand,
            R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand,
            R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand,
            R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand,
            R.drawable.viamarokand, R.drawable.viamarokand, R.drawable.viamarokand
    };

    public static String[] musicnames = new String[]{"Sevgi", "Yakkasaroy", "Shokoladim", "Tanimadingmi", "Popuri", "Bom bom",
            "Sevgi shahrida", "Million", "Limonaria", "Meni dadam kapitan", "Salom muhabbat", "Boychechak", "Alfa beta",
            "Hamma harakatda", "Tarnov", "Torimning siri", "Malikam", "Dubai", "Onamni ko'rmadim", "Toshkentchasiga",
            "Turist", "Jiyda gullaganda"
    };

    public static String[] musicians = new String[]{"VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand & Bojalar",
            "VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand",
            "VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand",
            "VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand", "VIA Marokand",
            "VIA Marokand & Sanjar Halikov"
    };

    /**
     * Null means nothing is loaded: it starts null and only stopAudio sets it back, after which
     * processPlayRequest starts a fresh player through playAudio.
     */
    public static MediaPlayer mediaPlayer = null;

    /**
     * Milliseconds last read by the progress tick.
     */
    private double currentTime = 0.0;
    private double finalTime = 0.0;

    /**
     * Runs UpdateSongTime, which reschedules itself on this handler.
     */
    private Handler myHandler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Unknown values fall to the default branch, which reloads the current index and plays it
        // from the start.
        String direction = intent.getStringExtra("action");

        switch (direction) {
            case "play":
                processPlayRequest();
                break;

            case "next":
                processNextRequest();
                break;

            case "previous":
                processPrevRequest();
                break;
            case "repeat":
                processRepeatRequest();
                break;
            case "shuffle":
                processShuffleRequest();
                break;
            case "close":
                stopAudio();
                break;
            default:
                playAudio();
                break;
        }

        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the last command runs again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Toggles pause and resume; with no player it starts musics[index] instead, and the
     * notification is rebuilt so its play button shows the right icon.
     */
    public void processPlayRequest() {

        if (mediaPlayer == null) {
            playAudio();
        } else {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            createNotification(getApplicationContext());
        }

        // Posted in both branches so the screen refreshes; when the player was null, playAudio has
        // already posted the same event once.
        EventBus.getDefault().post(new MessageEventMain(index, mediaPlayer.getDuration()));
    }

    /**
     * Wraps past the end, e.g. index 21 becomes 22, which is not below 22, so playback goes back
     * to track 0.
     */
    public void processNextRequest() {
        index++;

        if (index >= musics.length) {
            index = 0;
        }

        playAudio();
    }

    /**
     * Wraps below zero, e.g. index 0 becomes -1 and is reset to 21, the last track.
     */
    public void processPrevRequest() {
        index--;

        if (index < 0) {
            index = musics.length - 1;
        }
        playAudio();
    }

    /**
     * The old player is stopped only if playing but always released before being replaced, so only
     * one player holds resources.
     */
    public void playAudio() {

        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
        }

        // create returns an already prepared player, which is why start can follow directly.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), musics[index]);
        // Completion advances to the following track through onCompletion.
        mediaPlayer.setOnCompletionListener(this);

        mediaPlayer.start();
        // keep a single progress updater running
        myHandler.removeCallbacks(UpdateSongTime);
        // Removing first keeps a single tick chain even though playAudio runs on every track
        // change.
        myHandler.postDelayed(UpdateSongTime, 100);


        EventBus.getDefault().post(new MessageEventMain(index, mediaPlayer.getDuration()));
        createNotification(getApplicationContext());
    }

    /**
     * Restarts the current track from zero; does nothing when stopped, and posts no event since
     * index and duration stay the same.
     */
    public void processRepeatRequest() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    /**
     * A new Random per call; the drawn index can equal the current one, which then restarts that
     * track.
     */
    public void processShuffleRequest() {
        Random rand = new Random();
        index = rand.nextInt(musics.length);
        playAudio();
    }

    /**
     * Returns 1 while playing and 0 when paused or when no player exists.
     */
    public static int playingState() {
        int x = 0;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) x = 1;
        }
        return x;
    }

    /**
     * Track length in milliseconds, or 0 with no player.
     */
    public static int duration() {
        int x = 0;
        if (mediaPlayer != null) {
            x = mediaPlayer.getDuration();
        }
        return x;
    }

    /**
     * Elapsed milliseconds, or 0 with no player.
     */
    public static int currentPosition() {
        int x = 0;
        if (mediaPlayer != null) {
            x = mediaPlayer.getCurrentPosition();
        }
        return x;
    }

    /**
     * Progress is in milliseconds; ignored when no player exists.
     */
    public static void seekTo(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Releases the player and nulls the reference so a later play request builds a new one, tells
     * subscribers through MessageStop and cancels every notification of this app; with no player
     * nothing happens.
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
            EventBus.getDefault().post(new MessageStop());

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    /**
     * Same wraparound as processNextRequest and same player swap as playAudio, but the
     * notification is rebuilt before the event is posted and the progress tick is left running as
     * it is.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        index++;

        if (index >= musics.length) {
            index = 0;
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
        }

        mediaPlayer = MediaPlayer.create(getApplicationContext(), musics[index]);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.start();

        createNotification(getApplicationContext());

        EventBus.getDefault().post(new MessageEventMain(index, mediaPlayer.getDuration()));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as not handled here.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; callers use start intents and the static helpers.
        return null;
    }

    /**
     * Progress tick: every 100 ms it posts the elapsed time as text and as milliseconds.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {

            if (mediaPlayer != null) {

                try {
                    // Example: 125000 ms gives minute 2 and second 125 - 120 = 5, shown as
                    // "02:05".
                    currentTime = currentPosition();
                    long minute = TimeUnit.MILLISECONDS.toMinutes((long) currentTime);
                    long second = (TimeUnit.MILLISECONDS.toSeconds((long) currentTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentTime)));

                    String minuteText = minute < 10 ? "0" + minute : "" + minute;
                    String secondText = second < 10 ? "0" + second : "" + second;

                    String time = minuteText + ":" + secondText;
                    EventBus.getDefault().post(new MessageEvent(time, (int) currentTime));
                } catch (Exception ignored) {
                }

            }

            // Rescheduled even when no player exists, so once started the tick keeps polling.
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Progress tick: time is the "mm:ss" text, progress the position in milliseconds.
     */
    public static class MessageEvent {
        public String time = "";
        public int progress = 0;

        public MessageEvent(String time, int progress) {
            this.time = time;
            this.progress = progress;
        }
    }

    /**
     * Empty marker posted by stopAudio when playback ends.
     */
    public static class MessageStop {

    }

    /**
     * Track change: index is the new track's position, wholetime its duration in milliseconds.
     */
    public static class MessageEventMain {
        public int index = 0;
        public int wholetime = 0;

        public MessageEventMain(int index, int wholetime) {
            this.index = index;
            this.wholetime = wholetime;
        }
    }

    /**
     * Actions of the broadcasts sent by the notification buttons; NotificationBroadcast compares
     * incoming actions against these.
     */
    public static final String ACTION_PREVIOUS = "uz.thunder.viamarokandqoshiqlari.PREVIOUS";
    public static final String ACTION_NEXT = "uz.thunder.viamarokandqoshiqlari.NEXT";
    public static final String ACTION_PAUSE = "uz.thunder.viamarokandqoshiqlari.PAUSE";
    public static final String ACTION_PLAY = "uz.thunder.viamarokandqoshiqlari.PLAY";
    public static final String ACTION_CLOSE = "uz.thunder.viamarokandqoshiqlari.CLOSE";

    /**
     * Static so any Context can call it; it reads the static index and mediaPlayer, builds fresh
     * RemoteViews each time and replaces the single notification.
     */
    public static void createNotification(Context context) {

        RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                R.layout.layout_notification);

        // On Android O and later this channel id is overwritten by "viamarokand" further down.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "notify_001");


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);


        // opens the app when the notification is tapped
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        // Ongoing, so the user cannot swipe it away; the close button removes it through
        // stopAudio's cancelAll.
        builder.setOngoing(true);

        builder.setSmallIcon(R.drawable.ic_headphones);

        builder.setAutoCancel(false);

        builder.setCustomBigContentView(expandedView);
        builder.setContentTitle("Music Player");
        builder.setContentText("Control Audio");

        // getBigContentView returns expandedView set just above, so these calls fill the custom
        // layout.
        builder.getBigContentView().setTextViewText(R.id.tvNotificationMusician, musicians[index]);
        builder.getBigContentView().setTextViewText(R.id.tvNotificationMusic, musicnames[index]);
        builder.getBigContentView().setImageViewResource(R.id.ivNotification, images[index]);

        // With no player the play button keeps the layout's default image.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                builder.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_pause_2);
            else
                builder.getBigContentView().setImageViewResource(R.id.ivNotificationPlay, R.drawable.ic_play);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Registering a channel whose id already exists creates no duplicate, so calling this
            // on every update is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("viamarokand",
                    "channel human readable title", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("viamarokand");
        }

        Log.d("qoshiq", "in createnotification");
        // Click handlers must be attached to expandedView before build, or the posted notification
        // would lack them.
        setListeners(expandedView, context);

        // The fixed id 9 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(9, builder.build());
    }

    /**
     * All four PendingIntents share request code 0 yet stay distinct, because their intents differ
     * in action and intent matching compares actions.
     */
    public static void setListeners(RemoteViews view, Context context) {
        Intent previous = new Intent(ACTION_PREVIOUS);
        Intent next = new Intent(ACTION_NEXT);
        Intent play = new Intent(ACTION_PLAY);
        Intent close = new Intent(ACTION_CLOSE);

        view.setOnClickPendingIntent(R.id.ivNotificationPrev, PendingIntent.getBroadcast(context, 0, previous, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.ivNotificationNext, PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.ivNotificationPlay, PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
        view.setOnClickPendingIntent(R.id.ivNotificationClose, PendingIntent.getBroadcast(context, 0, close, PendingIntent.FLAG_UPDATE_CURRENT));
        Log.d("qoshiq", "in setListeners");
    }
}
