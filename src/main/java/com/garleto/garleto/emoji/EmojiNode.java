package com.garleto.garleto.emoji;

public class EmojiNode {
    int	   start  ;			  // Emoji offset of the begin of the message
    /**
     * end is inclusive: EmojiText spans from start to end + 1.
     */
    int	   end ;			  // Emoji offset of the end of the message
    int	   resid  ;			  // ID of Emoji

    public EmojiNode(int start, int end, int resid ) {
        this.start = start;
        this.end   = end;
        this.resid = resid;
    }
}
