/*
 * Runs keyword searches and shows one of three things at a time: a words area with server hot
 * words and local history, a loading view, or the result list. Back steps from the results to the
 * words. onCreate draws the saved history, then SearchTask.queryHotAndHistory calls back
 * onHotSearchObtain with the hot words and the stored history. search trims the keyword, moves it
 * to the front of the history, saves it, and starts a request. That request's answer reaches
 * onSearchDataObtain only while its keyword is still mSearching. Favour events redraw the rows;
 * registration with the event centre lasts from onCreate to onDestroy.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentera.comi.R;
import com.fentera.comi.adapter.SearchListAdapter;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.business.SearchTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.event.FavorEvent;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.view.search.SearchHotWordsLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;


/**
 * Search: a search box, the server's hot words and the user's search history; a search shows its
 * results (or, with none, recommendations under a "no result" tip), each with a favour button.
 */
public class SearchActivity extends BaseActivity implements SearchTask.SearchTaskListener,
        SearchHotWordsLayout.SearchHotClickListener {

    /** How many past keywords the history keeps. */
    private static final int MAX_HISTORY = 10;

    /**
     * Package-visible view fields, each set from the layout in onCreate.
     */
    EditText mEditKeyword;
    View mWordsArea;
    ViewGroup mHotWords;
    View mHistoryArea;
    ViewGroup mHistoryWords;
    ListView mResultList;
    LoadingView mLoadingView;

    private SearchListAdapter mAdapter;
    /**
     * Newest keyword first, with no duplicates and at most MAX_HISTORY entries; a copy is handed
     * to saveSearchHistory on every change.
     */
    private final List<String> mHistory = new ArrayList<>();
    /** The keyword of the search under way, so an older answer can't replace a newer one. */
    private String mSearching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mEditKeyword = (EditText) findViewById(R.id.search_edit);
        mWordsArea = findViewById(R.id.search_words_area);
        mHotWords = (ViewGroup) findViewById(R.id.search_hot_words);
        mHistoryArea = findViewById(R.id.search_history_area);
        mHistoryWords = (ViewGroup) findViewById(R.id.search_history_words);
        mResultList = (ListView) findViewById(R.id.search_result_list);
        mLoadingView = (LoadingView) findViewById(R.id.search_loading);

        mAdapter = new SearchListAdapter(this);
        mResultList.setAdapter(mAdapter);

        // IME_NULL is accepted too, so the Enter key of a hardware keyboard also searches;
        // returning true consumes the action.
        mEditKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search(mEditKeyword.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mEditKeyword.getText().toString());
            }
        });
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Clearing saves the empty list and, through showHistory, hides the whole history area.
        findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHistory.clear();
                SearchTask.saveSearchHistory(new ArrayList<>(mHistory));
                showHistory();
            }
        });

        showHistory();
        SearchTask.queryHotAndHistory(this);
        EventCenter.register(this);
    }

    @Override
    protected void onDestroy() {
        EventCenter.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From the results, back returns to the hot words and history first.
        if (mResultList.getVisibility() == View.VISIBLE || mLoadingView.getVisibility() == View.VISIBLE) {
            // Clearing mSearching drops any answer still on its way: keyword.equals(null) fails in
            // search's listener, and onSearchDataObtain returns early on null.
            mSearching = null;
            showWords();
        } else {
            super.onBackPressed();
        }
    }

    /** An empty keyword is refused with a hint; any other is added to the history and searched. */
    private void search(String input) {
        // Trimmed, so "  abc " and "abc" share one history entry; a blank or null input becomes
        // empty and is refused.
        final String keyword = input == null ? "" : input.trim();
        if (TextTool.isEmpty(keyword)) {
            Toast.makeText(this, R.string.search_keyword_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Removing before inserting at 0 moves a repeated keyword to the front instead of
        // duplicating it. For example, history [b, a] searched with "a" becomes [a, b]. With 10
        // entries and a new keyword, the loop drops the oldest, eleventh one.
        mHistory.remove(keyword);
        mHistory.add(0, keyword);
        while (mHistory.size() > MAX_HISTORY) {
            mHistory.remove(mHistory.size() - 1);
        }
        SearchTask.saveSearchHistory(new ArrayList<>(mHistory));
        showHistory();

        // Set before the request starts, so the answer can be matched against it.
        mSearching = keyword;
        mWordsArea.setVisibility(View.GONE);
        mResultList.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        // Each search gets a fresh listener that captures its own keyword. If the user searches
        // "x" and then "y", the late answer for "x" fails the equals check and is dropped.
        SearchTask.search(keyword, new SearchTask.SearchTaskListener() {
            @Override
            public void onSearchDataObtain(int retcode, List<SearchTask.SearchResultContent> items) {
                if (keyword.equals(mSearching)) {
                    SearchActivity.this.onSearchDataObtain(retcode, items);
                }
            }

            @Override
            public void onHotSearchObtain(List<SearchTask.SearchHotItem> items, List<String> historyKeywords) {
                SearchActivity.this.onHotSearchObtain(items, historyKeywords);
            }
        });
    }

    private void showWords() {
        mLoadingView.setVisibility(View.GONE);
        mResultList.setVisibility(View.GONE);
        mWordsArea.setVisibility(View.VISIBLE);
    }

    private void showHistory() {
        showWords(mHistoryWords, mHistory);
        // When the history is empty, the words and their area are both hidden, including the clear
        // button inside that area.
        mHistoryWords.setVisibility(mHistory.isEmpty() ? View.GONE : View.VISIBLE);
        mHistoryArea.setVisibility(mHistory.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** A new list gets a new layout. */
    private void showWords(ViewGroup container, List<String> words) {
        // A new layout replaces the container's children, so repeated calls don't stack layouts;
        // the word list is copied before it is handed over.
        SearchHotWordsLayout layout = new SearchHotWordsLayout(this);
        layout.setListener(this);
        layout.updateHotWords(new ArrayList<>(words));
        container.removeAllViews();
        container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onKeywordClick(CharSequence keyword) {
        // A tapped hot or history word fills the box with the cursor at its end, then searches as
        // if typed, which also moves it to the front of the history.
        mEditKeyword.setText(keyword);
        mEditKeyword.setSelection(keyword.length());
        search(keyword.toString());
    }

    @Override
    public void onSearchDataObtain(int retcode, List<SearchTask.SearchResultContent> items) {
        // mSearching is null when back was pressed after this request began; the answer is then
        // ignored and the words stay on screen.
        if (isFinishing() || mSearching == null) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        // On failure the loading view is already hidden, and the words area comes back instead of
        // an empty list.
        if (retcode != ComiTaskBase.EVENT_CODE_SUC) {
            Toast.makeText(this, R.string.search_failed, Toast.LENGTH_SHORT).show();
            showWords();
            return;
        }
        // The current keyword goes to the adapter with the items; whatever list arrives, the
        // result list is made visible.
        mAdapter.setData(items, mSearching);
        mAdapter.notifyDataSetChanged();
        mResultList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHotSearchObtain(List<SearchTask.SearchHotItem> items, List<String> historyKeywords) {
        if (isFinishing()) {
            return;
        }
        // A null hot list leaves the current hot words in place; null items and empty keywords are
        // skipped.
        if (items != null) {
            List<String> words = new ArrayList<>();
            for (SearchTask.SearchHotItem item : items) {
                if (item != null && !TextTool.isEmpty(item.keyword)) {
                    words.add(item.keyword);
                }
            }
            showWords(mHotWords, words);
        }
        // The stored history is taken once, unless a search already started a new one.
        if (historyKeywords != null && mHistory.isEmpty()) {
            mHistory.addAll(historyKeywords);
            showHistory();
        }
    }

    /** A favour done from a result row shows at once on the rows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FavorEvent event) {
        // Only redraws the rows with the data they already have; no search is repeated.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
