/*
 * Lists saved search keywords followed by one clear row, or nothing at all when there are no
 * keywords. View type 0 is a keyword and type 1 is the trailing clear row, decided by comparing
 * the position with the keyword count. A keyword tap passes its text to the SearchListener; a tap
 * on the clear row empties the shared keyword list, rebinds, and overwrites searchRecent.txt in
 * the app's files directory with the JSON of a new SearchHistory.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import model.SearchHistory;
import util.DateUtils;

import java.io.File;
import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> keywords = new ArrayList<>();
    private Context context;
    private App app;
    private SearchListener listener;

    public SearchHistoryAdapter(Context context,ArrayList<String> keywords, SearchListener listener) {
        this.keywords = keywords;
        this.context = context;
        this.app = (App) context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With 3 keywords this gives 4 rows: positions 0 to 2 are keywords and position 3 is the
        // clear row; an empty list hides the clear row too.
        if(keywords.size() > 0){
            return keywords.size() + 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The clear row needs no binding; only keyword rows get text.
        if(viewType == 0){
            KeywordViewHolder keywordViewHolder = (KeywordViewHolder) holder;
            keywordViewHolder.keywordText.setText(keywords.get(position));
            // Recycled holders can carry either state, so the divider's visibility is set in both
            // branches.
            if(position != 0){
                keywordViewHolder.separator.setVisibility(View.GONE);
            }else {
                keywordViewHolder.separator.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new KeywordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyword, parent, false));
        }
        return new ClearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clear_keyword, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        if (position < keywords.size()) {
            return 0;
        }
        return 1;
    }

    class KeywordViewHolder extends RecyclerView.ViewHolder {
        private TextViewExt keywordText;
        private View separator;

        public KeywordViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // Guards against taps on a row whose keyword was removed before the list was
                    // rebound.
                    if (keywords.size() > getAdapterPosition()) {
                        if (listener != null) {
                            listener.onKeywordClicked(keywords.get(getAdapterPosition()));
                        }
                    }
                }
            });
            keywordText = itemView.findViewById(R.id.tv_keyword);
            separator = itemView.findViewById(R.id.v_divider);
        }
    }

    class ClearViewHolder extends RecyclerView.ViewHolder {
        private TextViewExt clearText;

        public ClearViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // Clearing before notifyDataSetChanged makes getItemCount return 0, so the
                    // clear row disappears along with the keywords; this empties the same list
                    // object the caller passed in.
                    keywords.clear();
                    notifyDataSetChanged();
                    SearchHistory searchHistory = new SearchHistory();
                    // The file is rewritten with a freshly built SearchHistory serialized by Gson,
                    // rather than deleted.
                    DateUtils.writeFile(new File(context.getFilesDir().getPath() + "/searchRecent.txt"),
                            new Gson().toJson(searchHistory));
                }
            });
            clearText = itemView.findViewById(R.id.tv_clear);
        }
    }
}
