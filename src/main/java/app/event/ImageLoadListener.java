package app.event;

import vn.me.screen.event.CommandListener;

/** Receives {path, image bytes} from ResponseDispatcher. */
public final class ImageLoadListener implements CommandListener {

    public final void onCommand(Object data) {
        SceneManager.onImageLoaded(data);
    }
}
