/*
 * Fetches the latest news list from the GPlus/LatestNews endpoint and shows each item in a
 * RecyclerView row with its text and date. Tapping an item's detail button opens its URL in
 * WebViewActivity. The response list becomes the displayed list, and a second list keeps a full
 * copy, so the search box can filter the displayed list in place and later restore it.
 * Pull-to-refresh clears the search and fetches again, which builds a new adapter. On resume it
 * marks the latest-news tab as checked in HomeActivity's static bottom navigation.
 */
package zenmezo.apps.guruji24.fragments;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.WebViewActivity;
import zenmezo.apps.guruji24.adapters.GenericAdapter;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.Functions;
import zenmezo.apps.guruji24.webApi.ApiCalling;
import zenmezo.apps.guruji24.webApi.RetrofitClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.guruji.LatestNews.LatestNewsRes;
import com.guruji.LatestNews.NewsList;

import java.util.ArrayList;
import java.util.Locale;

public class LatestNewsFragment extends Fragment {

  private RecyclerView rvLatestNewsList;
  /**
   * Rebuilt on every successful non-empty fetch; filter notifies it after changing the displayed
   * list.
   */
  private GenericAdapter latestNewsAdapter;
  private Context context;
  private SwipeRefreshLayout swipeToRefresh;
  /**
   * The first is the list the adapter shows, and filter clears and refills it in place; the second
   * is the unfiltered copy that filter reads from. Both are null until the first fetch succeeds,
   * and both are empty after a fetch that returns no news.
   */
  private ArrayList<NewsList> newsListArrayList, newsListArrayListSearch;
  private EditText etSearch;
  private ImageView ivCancel;
  private LinearLayout noDataFound;

  public LatestNewsFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is shared with MockTestFragment, so every view ID looked up in initBasic must
    // exist in fragment_tab_common.
    return inflater.inflate(R.layout.fragment_tab_common, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initBasic must run first because it looks up the views that eventManagement attaches
    // listeners to.
    initBasic(view);
    eventManagement();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Any exception while updating the static navigation state, such as an unset
    // HomeActivity.navigation, is caught and its message discarded, so resuming does not fail
    // here.
    try {

      HomeActivity.selectedTabId = R.id.navigation_latest_news;
      HomeActivity.navigation.setSelected(true);
      HomeActivity.navigation.getMenu().findItem(R.id.navigation_latest_news).setChecked(true);

    } catch (Exception e) {
      e.getLocalizedMessage();
    }
  }

  private void initBasic(View view) {
    // The hosting activity is kept for inflating rows, reading resources, starting activities and
    // the API call, and it is set before the fetch below uses it.
    context = getActivity();
    rvLatestNewsList = view.findViewById(R.id.rvListing);
    swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
    etSearch = view.findViewById(R.id.etSearch);
    ivCancel = view.findViewById(R.id.ivCancel);
    noDataFound = view.findViewById(R.id.noDataFound);
    apiCallLatestNews();
  }

  private void eventManagement() {
    swipeToRefresh.setOnRefreshListener(() -> {
      // The spinner is hidden at once, not when the fetch ends. Clearing non-empty search text
      // makes the watcher hide the cancel icon and refill the full list before the new fetch.
      swipeToRefresh.setRefreshing(false);
      etSearch.setText("");
      apiCallLatestNews();
    });

    etSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Search does nothing until a fetch has returned at least one item, because before that
        // the full copy is null or empty.
        if (newsListArrayListSearch != null && newsListArrayListSearch.size() > 0) {

          if (s.length() == 0) {
            ivCancel.setVisibility(ViewStub.GONE);
          } else {
            ivCancel.setVisibility(ViewStub.VISIBLE);
          }
          // Example: typing "Exam" keeps only items whose lowercased text contains "exam", such as
          // "Board Exam Results".
          filter(s.toString());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    ivCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Restores the full list directly; the setText call that follows changes non-empty text to
        // empty, which fires the watcher, and its filter call notifies the adapter.
        newsListArrayList.clear();
        newsListArrayList.addAll(newsListArrayListSearch);
        etSearch.setText("");
        ivCancel.setVisibility(ViewStub.GONE);
        Functions.hideKeyboard(getActivity());
      }
    });
  }

  /**
   * The parameter shadows the field, so rows read from the list object passed in, which is the
   * same object that filter mutates in place.
   */
  private GenericAdapter newsAdapter(ArrayList<NewsList> newsListArrayList) {
    latestNewsAdapter = new GenericAdapter(context, newsListArrayList) {
      @Override
      public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
        return new ItemViewHolder(view);
      }

      @Override
      public void onBindData(RecyclerView.ViewHolder viewHolder, Object item) {
        ItemViewHolder itemView = (ItemViewHolder) viewHolder;
        // Reads the row from the list by adapter position instead of using item, so the row
        // follows whatever the last filter left in the list.
        NewsList newsList = newsListArrayList.get(viewHolder.getAdapterPosition());
        // Every row gets the same news icon and detail label; the item's text goes in tvExamName
        // and its date in tvQuestions.
        itemView.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.news));
        itemView.tvStartTest.setText(getString(R.string.view_detail));
        itemView.tvExamName.setText(newsList.getNewsText());
        itemView.tvQuestions.setText(newsList.getNewsDate());

        itemView.tvStartTest.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The Intent carries no extras; the tapped item's URL is placed in the static
            // Constants.LOAD_URL just before the activity starts.
            Constants.LOAD_URL = newsList.getUrl();
            context.startActivity(new Intent(context, WebViewActivity.class));
            Functions.nextAnim(context);
          }
        });
      }
    };
    return latestNewsAdapter;
  }

  private void apiCallLatestNews() {
    try {

      // A GET with an empty Object as its body and headers built by RetrofitClient; results come
      // back through the success or failure callback below.
      ApiCalling.makeApiCall(context, "GPlus/LatestNews", "GET", RetrofitClient.makeHeaderValue(context), new Object(), true, new ApiCalling.ApiSuccessInterface() {
        @Override
        public void onSuccess(int resCode, String resMsg, String response) {
          try {
            Functions.log(context, "fragment");

            LatestNewsRes latestNewsRes = new Gson().fromJson(response, LatestNewsRes.class);

            // Fresh lists are made for each response, so a refresh never mixes old and new items,
            // and an empty response leaves both lists empty so search stays inactive.
            newsListArrayList = new ArrayList<>();
            newsListArrayListSearch = new ArrayList<>();

            if (latestNewsRes.getNewsList() != null && latestNewsRes.getNewsList().size() > 0) {

              noDataFound.setVisibility(ViewStub.GONE);
              rvLatestNewsList.setVisibility(ViewStub.VISIBLE);

              // The displayed list is the response's own list, cast to ArrayList. The search copy
              // holds the same items in a separate list, so filtering the first never loses
              // entries.
              newsListArrayList = (ArrayList<NewsList>) latestNewsRes.getNewsList();
              newsListArrayListSearch.addAll(newsListArrayList);
              rvLatestNewsList.setAdapter(newsAdapter(newsListArrayList));
              rvLatestNewsList.setLayoutManager(new LinearLayoutManager(context));
            } else {
              noDataFound.setVisibility(ViewStub.VISIBLE);
              rvLatestNewsList.setVisibility(ViewStub.GONE);
            }
          } catch (Exception e) {
            e.getLocalizedMessage();
            // Parsing or view errors show the generic unexpected-error message rather than the
            // exception text.
            Functions.showSnackBar(context, context.getString(R.string.msg_unexpected_error));
          }
        }

        @Override
        public void onFailure(Throwable e) {
          // Shows the failure's own message, or the generic string when that message is null or
          // empty.
          Functions.showSnackBar(context, e.getMessage() == null || e.getMessage().isEmpty() ? context.getString(R.string.msg_unexpected_error) : e.getMessage());
        }
      });

    } catch (Exception e) {
      e.getLocalizedMessage();
    }
  }

  private void filter(String charText) {
    // The query and each item's text are both lowercased, so matching ignores case; an empty query
    // restores every item in its original order.
    charText = charText.toLowerCase(Locale.getDefault());
    newsListArrayList.clear();
    if (charText.length() == 0) {
      newsListArrayList.addAll(newsListArrayListSearch);
    } else {
      for (NewsList news : newsListArrayListSearch) {

        if (news.getNewsText().toLowerCase().contains(charText.toLowerCase())) {
          newsListArrayList.add(news);
        }
      }
    }
    // The adapter holds this same list object, so one full refresh picks up the new contents.
    latestNewsAdapter.notifyDataSetChanged();
  }

  /**
   * Holds the four views of row_item; in this fragment tvExamName shows the news text and
   * tvQuestions the date.
   */
  private class ItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView ivIcon;
    private TextView tvExamName;
    private TextView tvQuestions;
    private TextView tvStartTest;

    ItemViewHolder(View view) {
      super(view);
      ivIcon = view.findViewById(R.id.ivIcon);
      tvExamName = view.findViewById(R.id.tvExamName);
      tvQuestions = view.findViewById(R.id.tvQuestions);
      tvStartTest = view.findViewById(R.id.tvStartTest);
    }
  }
}
