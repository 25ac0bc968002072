package zenmezo.apps.guruji24.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller keeps: a change to that list shows after
 * notifyDataSetChanged. Subclasses make the row holder and bind each item.
 */
public abstract class GenericAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is not copied, so a caller that refilters it must call notifyDataSetChanged
     * afterwards.
     */
    private final List<T> items;

    /**
     * context is accepted but not kept.
     */
    public GenericAdapter(Context context, List<T> items) {
        this.items = items;
    }

    /**
     * Called for every new row; viewType is ignored, so all rows share one holder kind.
     */
    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup parent);

    public abstract void onBindData(RecyclerView.ViewHolder holder, T item);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position must be below items.size() at bind time, or get throws.
        onBindData(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
