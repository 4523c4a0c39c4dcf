/*
 * Pairs a gif id with its list of EmojiTextDrawable objects; both are set once in the constructor,
 * and the getters return the same references, including the caller's own list.
 */
package com.garleto.garleto.emoji;

import java.util.List;

public class EmojiGifObj {
    private  String		  gifID;    // gif imag id
    private  List<EmojiTextDrawable>  drawable;    // gif drawable

    public EmojiGifObj (String gifID, List<EmojiTextDrawable> drawable)
    {
        this.gifID	  =	gifID ;
        this.drawable	  =	drawable ;
    }

    public String getGifId ()
    {
        return (gifID) ;
    }

    public List<EmojiTextDrawable> getGifTextDrawableList ()
    {
        return (drawable) ;
    }

}
