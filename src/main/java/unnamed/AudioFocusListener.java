/*
 * Turns audio focus changes into state updates on the AudioFocusManager. When the manager has
 * service parameters, it also sends message 33 through their messenger's handler, with arg1 of -1
 * for permanent loss, 0 for transient loss and 1 for gain. Ducking only sets state 4, and
 * permanent loss also releases focus and sets state 1.
 */
package unnamed;

import android.media.AudioManager;
import android.os.Handler;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusManager manager;

    public AudioFocusListener(AudioFocusManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        AudioFocusManager manager = this.manager;

        // -3, -2, -1 and 1 are the platform's AudioManager codes for duckable transient loss,
        // transient loss, permanent loss and gain.
        if (focusChange != -3) {
            if (focusChange != -2) {
                if (focusChange == -1) {
                    ServiceParams serviceParams = manager.params;
                    if (serviceParams != null) {
                        Handler handler = serviceParams.messenger.handler;
                        MessageRequest request = MessageRequests.obtain();
                        request.message = handler.obtainMessage(33, -1, 0);

                        request.send();
                    }

                    // Focus is released only after the loss message is queued, and then the state
                    // drops to 1.
                    manager.releaseFocus();
                    manager.setState(1);
                } else if (focusChange != 1) {
                    // 27 is the length of the prefix text, so for -5 the builder starts with a
                    // capacity of 2 + 27 = 29.
                    int length = String.valueOf(focusChange).length();
                    LogUtil.appendAndLog(new StringBuilder(length + 27), "Unknown focus change type: ", focusChange, "AudioFocusManager");
                } else {
                    manager.setState(2);

                    ServiceParams serviceParams = manager.params;
                    if (serviceParams != null) {
                        Handler handler = serviceParams.messenger.handler;
                        MessageRequest request = MessageRequests.obtain();
                        request.message = handler.obtainMessage(33, 1, 0);

                        request.send();
                    }
                }
            } else {
                ServiceParams serviceParams = manager.params;
                if (serviceParams != null) {
                    Handler handler = serviceParams.messenger.handler;
                    MessageRequest request = MessageRequests.obtain();
                    request.message = handler.obtainMessage(33, 0, 0);

                    request.send();
                }

                manager.setState(3);
            }
        } else {
            manager.setState(4);
        }
    }
}
