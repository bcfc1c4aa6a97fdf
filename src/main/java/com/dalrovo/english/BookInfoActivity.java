/*
 * Shows one picture book's detail screen: it parses a book preview from the launching intent's
 * JSON extra, sizes and places the views, and wires four buttons that open vocabulary, manual
 * reading, auto reading or quiz screens for the loaded book. Each onResume asks the application's
 * download service to load the book with this activity as listener, and onPause cancels that load.
 * The listener callbacks fill `book`, the cover, the word count and a download progress bar. Until
 * onBookAvailable sets `book`, every button handler only shows a toast. refreshBookState gates the
 * buttons on the user's finished actions: vocabulary unlocks reading, and reading unlocks the
 * quiz.
 */
package com.dalrovo.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dalrovo.english.activity.BaseActivity;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bookreader.PictureBookActivity;
import com.dalrovo.english.dialog.BookFinishedDialog;
import com.dalrovo.english.event.BookEvent;
import com.dalrovo.english.event.EventType;
import com.dalrovo.english.quiz.QuizActivity;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.vocabulary.VocabularyActivity;
import com.dalrovo.english.www.DownloadService;
import com.dalrovo.english.www.UmengAdapter;

import java.util.List;
import java.util.Map;

/**
 * Registered with the download service in onResume, so the LoadBookListener callbacks below run
 * between onResume and onPause.
 */
public class BookInfoActivity extends BaseActivity implements DownloadService.LoadBookListener{

    private static final String TAG = BookInfoActivity.class.getSimpleName();

    @BindView(R.id.leftLayout)
    LinearLayout leftLayout;

    @BindView(R.id.coverLayout)
    RelativeLayout coverLayout;

    @BindView(R.id.cover)
    ImageView imgCover;

    @BindView(R.id.progressbar)
    RoundCornerProgressBar progressBar;

    @BindView(R.id.txtWordNumber)
    TextView txtWordNumber;

    @BindView(R.id.txtProgress)
    TextView txtProgress;

    @BindView(R.id.btnLearnWord)
    Button btnLearnWord;

    @BindView(R.id.btnBattle)
    Button btnBattle;

    @BindView(R.id.btnPlayManually)
    Button btnPlayManually;

    @BindView(R.id.btnPlayAuto)
    Button btnPlayAuto;

    @BindView(R.id.txtDebug)
    TextView txtDebug;

    @BindView(R.id.bookTitle)
    TextView txtBookTitle;

    @BindView(R.id.starLine)
    LinearLayout starLine;

    @BindViews({R.id.star0,R.id.star1,R.id.star2})
    List<ImageView> imgStars;

    /**
     * bookPreview is set in onCreate and keys the user-state lookups and the download calls; book
     * stays null until onBookAvailable delivers it.
     */
    Book.BookPreview bookPreview;
    Book book;

    /**
     * isTrial comes from the "is_trial" extra and defaults to false.
     */
    boolean isTrial;
    /**
     * Holds whether the user had already finished the book, so the finished dialog appears only on
     * the change from unfinished to finished.
     */
    boolean mWasBookFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmenu);

        // Must follow setContentView, because the binding looks the annotated views up in the
        // window's decor view; without it every field below is null.
        ButterKnife.bind(this);

        // Text sizes and the margins and sizes below are fixed numbers passed through the Axis and
        // UIFactory helpers rather than set in the layout.
        txtBookTitle.setTextSize(Axis.scaleTextSize(80));
        txtWordNumber.setTextSize(Axis.scaleTextSize(50));
        txtProgress.setTextSize(Axis.scaleTextSize(50));

        UIFactory.setLinearLayoutMargin(btnLearnWord,0,56,0,16,800,120);
        UIFactory.setLinearLayoutMargin(btnPlayManually,0,0,0,24,800,120);
        UIFactory.setLinearLayoutMargin(btnPlayAuto,0,0,0,24,800,120);
        UIFactory.setLinearLayoutMargin(btnBattle,0,0,0,24,800,120);
        btnLearnWord.setTextSize(Axis.scaleTextSize(50));
        btnBattle.setTextSize(Axis.scaleTextSize(50));
        btnPlayAuto.setTextSize(Axis.scaleTextSize(50));
        btnPlayManually.setTextSize(Axis.scaleTextSize(50));

        UIFactory.setRelativeLayoutMargin(leftLayout,120,120,0,0,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        UIFactory.setRelativeLayoutMargin(coverLayout,200,150,0,0,660,756);
        UIFactory.setRelativeLayoutMargin(progressBar,0,0,0,80,400,20);
        UIFactory.setRelativeLayoutMargin(starLine,200,-32,0,0,660,100);

        // A maximum of 100 matches the percent values that onBookDownloading receives and shows as
        // "N%".
        progressBar.setMax(100);

        isTrial = getIntent().getBooleanExtra("is_trial",false);
        String jsonData = getIntent().getStringExtra("bookpreview");
        // The JSON is the preview that BookSubscribeActivity.onGridItemClicked serialized with
        // toJson.
        bookPreview = Book.BookPreview.fromJson(jsonData);

        // The preview title shows at once; onBookAvailable replaces it with the loaded book's
        // title.
        txtBookTitle.setText(bookPreview.title);

        // Each handler first checks that the book has loaded, then logs an analytics event for the
        // book and starts its screen with the "bookid" extra.
        btnLearnWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book==null){
                    Toast.makeText(BookInfoActivity.this, "正在下载绘本，请稍候重试。", Toast.LENGTH_LONG).show();
                    return;
                }
                UmengAdapter.logEventForBook(BookInfoActivity.this, "event_vocabulary_test_start", book);
                Intent intent = new Intent();
                intent.setClass(BookInfoActivity.this, VocabularyActivity.class);
                intent.putExtra("bookid",book.bookId);
                startActivity(intent);
            }
        });

        // Opens the reader without the "autoplay" extra that btnPlayAuto adds.
        btnPlayManually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book==null){
                    Toast.makeText(BookInfoActivity.this, "正在下载绘本，请稍候重试。", Toast.LENGTH_LONG).show();
                    return;
                }
                UmengAdapter.logEventForBook(BookInfoActivity.this, "event_readbook_manually_start", book);
                Intent intent = new Intent();
                intent.setClass(BookInfoActivity.this, PictureBookActivity.class);
                intent.putExtra("bookid",book.bookId);
                startActivity(intent);
            }
        });

        btnPlayManually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book==null){
                    Toast.makeText(BookInfoActivity.this, "正在下载绘本，请稍候重试。", Toast.LENGTH_LONG).show();
                    return;
                }
                UmengAdapter.logEventForBook(BookInfoActivity.this, "event_readbook_manually_start", book);
                Intent intent = new Intent();
                intent.setClass(BookInfoActivity.this, PictureBookActivity.class);
                intent.putExtra("bookid",book.bookId);
                startActivity(intent);
            }
        });

        btnPlayAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book==null){
                    Toast.makeText(BookInfoActivity.this, "正在下载绘本，请稍候重试。", Toast.LENGTH_LONG).show();
                    return;
                }
                UmengAdapter.logEventForBook(BookInfoActivity.this, "event_readbook_auto_start", book);
                Intent intent = new Intent();
                intent.setClass(BookInfoActivity.this, PictureBookActivity.class);
                intent.putExtra("bookid",book.bookId);
                intent.putExtra("autoplay",true);
                startActivity(intent);
            }
        });

        // Started for a result with request code 100, which onActivityResult matches to read the
        // quiz outcome.
        btnBattle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book==null){
                    Toast.makeText(BookInfoActivity.this, "正在下载绘本，请稍候重试。", Toast.LENGTH_LONG).show();
                    return;
                }
                UmengAdapter.logEventForBook(BookInfoActivity.this, "event_breakthrough_test_start", book);
                Intent intent = new Intent();
                intent.setClass(BookInfoActivity.this, QuizActivity.class);
                intent.putExtra("bookid",book.bookId);
                startActivityForResult(intent,100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the quiz is read. onActivityResult runs before onResume, so
        // mWasBookFinished still holds its value from before the quiz. Example: finished true and
        // flag false shows the dialog and sets the flag; a second finished result shows nothing.
        if (requestCode==100 && resultCode==RESULT_OK){
            Boolean isFinished = data.getBooleanExtra("IS_FINISHED",false);
            if (isFinished && !mWasBookFinished) {
                mWasBookFinished = isFinished;
                BookFinishedDialog dialog = new BookFinishedDialog(this, book);
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // State is refreshed on every return, so progress made in the vocabulary or reading
        // screens unlocks buttons here.
        User user = User.getUserInstance(this);
        refreshBookState(user);

        // Paired with cancelBookLoading in onPause, so each resume starts a new load request.
        ZMApplication.getInstance().downloadService.loadBook(bookPreview, this);

        MobclickAgent.onResume(this);
    }

    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        // Cancels by book id and listener so download callbacks stop reaching this activity while
        // it is paused.
        ZMApplication.getInstance().downloadService.cancelBookLoading(bookPreview.bookId,this);
    }

    private void refreshBookState(User user) {
        // Trial books allow only reading; the vocabulary and quiz buttons stay disabled.
        if (isTrial){
            setEnabled(btnPlayAuto, true);
            setEnabled(btnPlayManually, true);
            setEnabled(btnBattle, false);
            setEnabled(btnLearnWord, false);
        }
        else {
            // btnLearnWord is not touched in this branch.
            mWasBookFinished = user.isBookFinished(bookPreview.bookId,bookPreview.title);

            // Stars are lit by index: starCount 2 makes star0 and star1 golden and star2 grey; 0
            // leaves all grey and anything above 3 lights all three.
            int starCount = user.getStarCount(bookPreview.bookId, bookPreview.title);
            for (int i = 0; i < imgStars.size(); i++) {
                if (i < starCount) {
                    imgStars.get(i).setImageResource(R.drawable.star_golden);
                } else {
                    imgStars.get(i).setImageResource(R.drawable.star_grey);
                }
            }

            // Only which EventType keys are present matters here; the ProgressRecord values are
            // not read.
            Map<EventType, BookEvent.ProgressRecord> finishedAction = user.getEventLogger().getBookEvent().getFinishedAction(bookPreview.bookId, bookPreview.title).actions;

            // Everything is disabled first, so a button is enabled only when its prerequisite is
            // recorded.
            setEnabled(btnPlayAuto,false);
            setEnabled(btnPlayManually,false);
            setEnabled(btnBattle,false);

            // Finishing the vocabulary step unlocks both reading modes.
            boolean finished = finishedAction.containsKey(EventType.Book_Vocabulary);
            if (finished){
                setEnabled(btnPlayAuto,true);
                setEnabled(btnPlayManually,true);
            }

            // Finishing either reading mode unlocks the quiz.
            if (finishedAction.containsKey(EventType.Book_AutoRead)|finishedAction.containsKey(EventType.Book_ManualRead)){
                setEnabled(btnBattle,true);
            }
        }
    }

    /**
     * Besides enabling, it sets focusability and dims the text: 0xff is a fully opaque alpha,
     * while 0x88 (136 of 255) leaves the same light colour about half transparent.
     */
    private void setEnabled(Button button,boolean enabled){
        button.setEnabled(enabled);
        button.setFocusable(enabled);
        if (enabled){
            button.setTextColor(0xffeeeeee);
        }
        else{
            button.setTextColor(0x88eeeeee);
        }
    }

    @Override
    public void onBookAvailable(Book book) {
        // A load can complete after the activity has started closing; the views are then left
        // alone.
        if (isFinishing()) return;

        this.book = book;
        txtBookTitle.setText(book.title);
        // Glide.with(this) ties the cover load to this activity's lifecycle.
        Glide.with(this).load(book.getCoverUri()).into(imgCover);
        txtWordNumber.setText("单词 : "+book.vocabulary.size()+"个");
    }

    @Override
    public void onBookOutofDate(String bookId) {

        // Only a short toast is shown; bookId is not used.
        Toast.makeText(this,"绘本正在更新",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBookDownloading(String bookId, int progress, String msg) {
        // The bar and its label appear on the first progress report and are hidden again at 100.
        // Example: 0 shows them with "0%", 45 shows "45%", and 100 hides both.
        if (progressBar.getVisibility()!=View.VISIBLE){
            txtProgress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        txtProgress.setText(progress+"%");
        progressBar.setProgress(progress);

        if (progress==100){
            //finish load
            txtProgress.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError(String bookId, String msg) {

    }
}
