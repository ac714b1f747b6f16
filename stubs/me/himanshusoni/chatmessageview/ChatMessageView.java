// Stand-in for the ChatMessageView library's bubble container: a plain RelativeLayout.
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChatMessageView extends RelativeLayout {
    public ChatMessageView(Context context) { super(context); }
    /**
     * attrs reach only RelativeLayout; the library reads bubble styling from them.
     */
    public ChatMessageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
