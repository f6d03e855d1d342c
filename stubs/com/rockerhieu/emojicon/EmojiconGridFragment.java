// Stand-in for Emojicon (com.rockerhieu.emojicon), on androidx: the emoji grid and its click listener.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's fragment, which inflates an emoji grid in onCreateView, this stub fragment
 * shows no view; its grid comes only from the static createGrid.
 */
public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /** The "Emoticons" block, U+1F600 to U+1F64F, in a 7-column grid. */
    static GridView createGrid(Context context, final OnEmojiconClickedListener listener) {
        final List<Emojicon> items = new ArrayList<>();
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            items.add(new Emojicon(new String(Character.toChars(cp))));
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<Emojicon>(context, 0, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new EmojiconTextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(24);
                view.setText(items.get(position).getEmoji());
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onEmojiconClicked(items.get(position));
        });
        return grid;
    }
}
