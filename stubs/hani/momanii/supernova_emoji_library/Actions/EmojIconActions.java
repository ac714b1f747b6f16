// Stand-in for the SuperNova emoji library's EmojIconActions: the emoji button opens a small
// dialog with a row of emoji; tapping one inserts it at the edit text's cursor and closes the dialog.
package hani.momanii.supernova_emoji_library.Actions;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {
    private static final String[] EMOJI = {"😀", "😂", "😍", "👍", "🙏", "🎉", "❤", "😢"};
    private final Context context;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;

    /**
     * rootView is ignored here. The library uses it to place its emoji popup, while this stub
     * opens a Dialog instead.
     */
    public EmojIconActions(Context ctx, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = ctx;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(v -> showPicker());
    }

    private void showPicker() {
        final Dialog dialog = new Dialog(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (final String emoji : EMOJI) {
            TextView item = new TextView(context);
            item.setText(emoji);
            item.setTextSize(24);
            item.setPadding(12, 12, 12, 12);
            item.setOnClickListener(v -> {
                insert(emoji);
                dialog.dismiss();
            });
            row.addView(item);
        }
        dialog.setContentView(row);
        dialog.show();
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        int a = editText.getSelectionStart(), b = editText.getSelectionEnd();
        if (a < 0 || b < 0) a = b = text.length();
        text.replace(Math.min(a, b), Math.max(a, b), emoji);
    }
}
