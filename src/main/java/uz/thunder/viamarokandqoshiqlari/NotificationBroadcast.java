/*
 * Turns notification-button broadcasts into service commands: each recognized action string
 * becomes the matching "action" extra ("next", "previous", "play" or "close") on a start intent,
 * so MusicPlayerService.onStartCommand does the actual work.
 */
package uz.thunder.viamarokandqoshiqlari;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Holds no state; each press sends a fresh intent that starts the service or reaches it
        // while running, and an action matching none of the four constants is ignored.
        if(intent.getAction().equals(MusicPlayerService.ACTION_NEXT)) {
            Intent i=new Intent(context,MusicPlayerService.class);
            i.putExtra("action","next");
            context.startService(i); }

        else if(intent.getAction().equals(MusicPlayerService.ACTION_PREVIOUS)) {
            Intent i=new Intent(context,MusicPlayerService.class);
            i.putExtra("action","previous");
            context.startService(i); }

        else if(intent.getAction().equals(MusicPlayerService.ACTION_PLAY)) {
            Intent i=new Intent(context,MusicPlayerService.class);
            i.putExtra("action","play");
            context.startService(i); }

        else if(intent.getAction().equals(MusicPlayerService.ACTION_CLOSE)) {
            Intent i=new Intent(context,MusicPlayerService.class);
            i.putExtra("action","close");
            context.startService(i); }
    }
}
