/**
 * Plays up to 15 animation slots of one Sprite, each slot holding an animation id, current frame,
 * tick timer and screen position. start fills slot 0 and must run before update, draw or
 * computeBounds. update then advances timers and frames and clears finished slots, and draw
 * renders the slots still live. Once every slot is cleared the player turns inactive and stays so
 * until start is called again.
 */
public final class AnimationPlayer {

    public boolean active;
    public int count;
    public int[] animIds;
    public int[] frames;
    public int[] timers;
    public int[][] positions;
    /**
     * Holds x and y, offset by the slot position, followed by width and height of the current
     * frame rectangle.
     */
    int[] bounds;
    Sprite sprite;

    AnimationPlayer(Sprite sprite) {
        this.animIds = new int[15];
        this.frames = new int[15];
        this.timers = new int[15];
        this.positions = new int[15][2];
        this.bounds = new int[4];
        this.sprite = sprite;
        for (int i = 0; i < 15; i++) {
            // The value -1 marks an empty slot, which update and draw skip.
            this.animIds[i] = -1;
            this.frames[i] = 0;
            this.timers[i] = 0;
            this.positions[i] = new int[2];
            this.positions[i][0] = 0;
            this.positions[i][1] = 0;
        }
        this.active = false;
    }

    final void start(int id, int[] pos) {
        this.animIds[0] = id;
        this.frames[0] = 0;
        // each frame entry occupies 5 values; entries 2 and 3 hold the frame offset
        int entryIndex = (this.sprite.animStart[this.animIds[0]] + this.frames[0]) * 5;
        this.positions[0][0] = pos[0] + this.sprite.animFrameData[entryIndex + 2];
        this.positions[0][1] = pos[1] + this.sprite.animFrameData[entryIndex + 3];
        this.timers[0] = 0;
        // Only slot 0 is in use after start, and count bounds every loop over the slots.
        this.count = 1;
        // Runs after the id, frame and position are set, because computeBounds reads all three.
        computeBounds();
        this.active = true;
    }

    final void update() {
        if (this.sprite == null || !this.active) {
            return;
        }
        int clearedSlots = 0;
        for (int j = 0; j < this.count; j++) {
            this.timers[j]++;
            if (this.animIds[j] != -1) {
                // A frame lasting 3 ticks is shown for 3 updates, because the timer reaches 1, 2
                // and then 3, and the frame advances at 3.
                if (this.sprite.getFrameDuration(this.animIds[j], this.frames[j]) <= this.timers[j]) {
                    this.frames[j]++;
                    this.timers[j] = 0;
                }
                // Past the last frame the slot is emptied and zeroed, so draw no longer renders
                // it.
                if (this.frames[j] >= this.sprite.getFrameCount(this.animIds[j])) {
                    this.frames[j] = 0;
                    this.animIds[j] = -1;
                    this.timers[j] = 0;
                    this.positions[j][0] = 0;
                    this.positions[j][1] = 0;
                }
            }
            if (this.animIds[j] == -1) {
                clearedSlots++;
            }
        }
        // Only when every slot up to count is cleared does the player stop.
        if (clearedSlots == this.count) {
            this.active = false;
        }
    }

    /**
     * paletteIndex selects the palette and mirrorFlags is passed to each frame draw; cleared
     * slots are skipped.
     */
    final void draw(int paletteIndex, int mirrorFlags) {
        if (this.sprite == null || !this.active) {
            return;
        }
        for (int animSlot = 0; animSlot < this.count; animSlot++) {
            if (this.animIds[animSlot] != -1) {
                this.sprite.setPalette(paletteIndex);
                this.sprite.drawAnimFrame(GameCanvas.graphics, this.animIds[animSlot], this.frames[animSlot], this.positions[animSlot][0], this.positions[animSlot][1], mirrorFlags, 0, 0);
            }
        }
    }

    final void computeBounds() {
        for (int i = 0; i < this.count; i++) {
            int entryIndex = (this.sprite.animStart[this.animIds[i]] + this.frames[i]) * 5;
            // the first value of a frame entry selects a 4-value rectangle
            int rectIndex = this.sprite.animFrameData[entryIndex] << 2;
            this.bounds[0] = this.positions[i][0] + this.sprite.frameRects[rectIndex];
            this.bounds[1] = this.positions[i][1] + this.sprite.frameRects[rectIndex + 1];
            // The mask reads size values as 0 to 255, so a stored -1 becomes 255.
            this.bounds[2] = this.sprite.frameRects[rectIndex + 2] & 0xff;
            this.bounds[3] = this.sprite.frameRects[rectIndex + 3] & 0xff;
        }

    }
}
