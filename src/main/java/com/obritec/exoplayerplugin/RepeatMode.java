/*
 * Gives each repeat option an integer mode, a pause-at-end flag and a notification icon, and
 * applies the first two to a player.
 */
package com.obritec.exoplayerplugin;

import c.a.a.a.k2;

enum RepeatMode {
    RepeatListOn(2, false, R.drawable.icon_notification_repeat_list_on),
    RepeatOneOn(1, false, R.drawable.icon_notification_repeat_one_on),
    RepeatListOff(0, false, R.drawable.icon_notification_repeat_list_off),
    //Repeats the list, but pauses the player at the end of each item
    RepeatOneOff(2, true, R.drawable.icon_notification_repeat_one_off);

    private int playerRepeatMode;
    private boolean pauseAtEndOfMediaItems;
    private int notificationIcon;

    RepeatMode(int exoPlayerRepeatMode, boolean playerPauseAtEndOfMediaItems, int iconRes) {
        this.playerRepeatMode = exoPlayerRepeatMode;
        this.pauseAtEndOfMediaItems = playerPauseAtEndOfMediaItems;
        this.notificationIcon = iconRes;
    }

    public int GetNotificationIcon() {
        return this.notificationIcon;
    }

    public void SetPlayerRepeatMode(k2 player) {
        // The integer is passed first and then the flag; PlaylistNavigationManager applies this to
        // the main player only.
        player.f(this.playerRepeatMode);
        player.Z0(this.pauseAtEndOfMediaItems);
    }
}
