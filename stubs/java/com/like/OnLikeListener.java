// Stand-in for the LikeButton library (com.like), which is not served here: the listener that
// LikeButton tells when a tap likes or unlikes it.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
