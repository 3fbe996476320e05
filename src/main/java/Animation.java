/**
 * One playback of a Sprite. frames[0] is the frame to draw, frames[1] the action, frames[2] the
 * step within it, and frames[4] is 1 on a tick that passes the action's last frame. A new
 * Animation plays action 0.
 */
public class Animation {
    public int[] frames = new int[5];

    // starts an action at its first frame
    public void play(int action, Sprite sprite) {
        frames[1] = action;
        frames[2] = 0;
        frames[4] = 0;
        frames[0] = sprite.actions[action][0];
    }

    // one tick: mode 1 plays once and holds the last frame, -1 loops
    public void update(Sprite sprite, int mode, boolean flag) {
        int[] action = sprite.actions[frames[1]];
        // Cleared every tick, so it reads 1 only on the tick that passes the end.
        frames[4] = 0;
        // A step past the end holds the last frame in mode 1 and wraps to 0 in any other mode.
        // With 4 frames, step 3 goes to 4, then to 3 or 0.
        if (++frames[2] >= action.length) {
            frames[2] = mode == 1 ? action.length - 1 : 0;
            frames[4] = 1;
        }
        frames[0] = action[frames[2]];
    }
}
