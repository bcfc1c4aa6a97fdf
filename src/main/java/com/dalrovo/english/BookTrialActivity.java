/*
 * Loads the trial-course previews through the app's shared DownloadService and shows them as a
 * grid of books. onResume registers this screen as the load listener and requests the trial
 * category, and onPause unregisters it. Each delivery replaces bookPreviews, labels menu button 0
 * and shows it. The first time a button is shown, the base class selects it, which installs the
 * adapter in onMenuItemSelected. The adapter reads bookPreviews by position, and a tapped book
 * opens BookInfoActivity in trial mode.
 */
package com.dalrovo.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.widget.BookView;
import com.dalrovo.english.www.DownloadService;
import com.dalrovo.english.www.UmengAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the free trial books; no login is needed. A chosen book opens in trial mode.
 */
public class BookTrialActivity extends CategoryBaseActivity implements DownloadService.LoadCategoryListener {

    /**
     * Read live by the grid adapter. It is cleared before each delivery is added, so repeated
     * loads replace the books rather than duplicate them.
     */
    private final List<Book.BookPreview> bookPreviews = new ArrayList<>();
    /**
     * Null until a book is tapped; kept so its score can be redrawn when the user comes back from
     * that book.
     */
    private BookView lastSelectedBookView;

    @Override
    public void onResume() {
        super.onResume();
        if (lastSelectedBookView != null) lastSelectedBookView.refreshScore();
        MobclickAgent.onResume(this);
        // The loading notice appears only while nothing has arrived yet; on later resumes the grid
        // stays visible while the list is fetched again.
        if (bookPreviews.isEmpty()) {
            showInfo("正在加载体验课程，请稍候...");
        }
        // Registering the listener before the request lets this load's callbacks reach this
        // screen; the request runs on every resume.
        DownloadService service = ZMApplication.getInstance().downloadService;
        service.setLoadCategoryListener(this);
        service.loadBookCategory(Collections.singletonList(DownloadService.BookCategory.TRIAL_COURSE));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener stops load callbacks from touching a paused screen.
        ZMApplication.getInstance().downloadService.setLoadCategoryListener(null);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBookCategoryAvailable(DownloadService.BookCategory category, String categoryName, List<Book.BookPreview> previews) {
        // The listener can receive other categories; only the trial course is taken.
        if (category != DownloadService.BookCategory.TRIAL_COURSE) {
            return;
        }
        bookPreviews.clear();
        bookPreviews.addAll(previews);
        // Showing button 0 selects it only if no button was selected yet. That selection installs
        // the adapter, so by the next line getAdapter returns the one set in onMenuItemSelected.
        Button btn = getMenuItemByIndex(0);
        btn.setText(categoryName);
        showCategoryMenuButton(btn);
        ((BaseAdapter) gridBookcase.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onMenuItemSelected(View view) {
        // A fresh adapter is set on each menu selection. Because it reads bookPreviews directly,
        // later deliveries need only notifyDataSetChanged.
        gridBookcase.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return bookPreviews.size();
            }

            @Override
            public Object getItem(int position) {
                return bookPreviews.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused; the cast holds because this adapter only ever creates
                // BookViews.
                BookView bookView = convertView == null ? new BookView(BookTrialActivity.this) : (BookView) convertView;
                Book.BookPreview preview = bookPreviews.get(position);
                bookView.setTrialBookPreview(preview, preview.title);
                return bookView;
            }
        });
    }

    @Override
    public void onGridItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The clicked view is the BookView from getView, so its preview is the tapped book; it is
        // kept for the score refresh in onResume.
        lastSelectedBookView = (BookView) view;
        UmengAdapter.logEventForBook(this, UmengAdapter.EVENT_CHOOSE_BOOK, lastSelectedBookView.getBookPreview());
        Intent intent = new Intent();
        intent.setClass(this, BookInfoActivity.class);
        intent.putExtra("is_trial", true);
        // The preview travels as JSON text, and is_trial tells BookInfoActivity to open it in
        // trial mode.
        intent.putExtra("bookpreview", lastSelectedBookView.getBookPreview().toJson());
        startActivity(intent);
    }

    @Override
    public void onAllTrialBookCategoryLoad() {
        // The notice replaces the grid only when loading ended with no trial books.
        if (bookPreviews.isEmpty()) {
            showInfo("暂时没有体验课程");
        }
    }

    @Override
    public void onUserAllBookCategoryLoad(String userId) {
    }

    @Override
    public void onBookCategoryUnavailable(DownloadService.BookCategory category) {
        // An unavailable trial category is treated like a finished load, so the empty notice shows
        // if nothing arrived.
        if (category == DownloadService.BookCategory.TRIAL_COURSE) {
            onAllTrialBookCategoryLoad();
        }
    }

    @Override
    public void onBookPreviewError(DownloadService.BookCategory category) {
    }

    @Override
    public void onBookCategoryProgress(DownloadService.BookCategory category, Book.BookPreview preview, int progress) {
    }
}
