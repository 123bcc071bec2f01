// Stand-in for the LikeButton library (com.like), which is not served here: an ImageView showing a
// filled or empty star that a tap toggles between liked and unliked, telling its OnLikeListener.
// setLiked changes the state without telling the listener.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showState();
        setOnClickListener(v -> {
            liked = !liked;
            // The icon just swaps here; the library's button plays an animation when liked.
            showState();
            if (onLikeListener != null) {
                if (liked) {
                    onLikeListener.liked(this);
                } else {
                    onLikeListener.unLiked(this);
                }
            }
        });
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public Boolean isLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        showState();
    }

    private void showState() {
        setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
