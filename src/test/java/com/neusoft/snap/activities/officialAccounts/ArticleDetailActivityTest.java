/*
 * Opens an official account's article the way the chat does, then checks its title, its page and
 * collecting it. The article is not built by hand: followAndTakeTheFirstArticle follows the
 * account, waits for its pushed message to be stored, parses the stored JSON body and takes the
 * first article. setUp signs in lisi and tearDown signs out, so the session ends with each test.
 */
package com.neusoft.snap.activities.officialAccounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.neusoft.testing.Live;
import com.neusoft.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** An official account's article, as its message brings it: the page loads and is collected. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    @Before
    public void setUp() {
        Live.signIn("lisi");
    }

    @After
    public void tearDown() {
        Live.signOut();
    }

    /** Follows the account on its page; its message arrives over the socket and is kept. */
    private static OfficialAccountsMsgVO followAndTakeTheFirstArticle(String accountId) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OfficialAccountDetailActivity.class).putExtra("id", accountId);
        final OfficialAccountDetailActivity detail = Robolectric.buildActivity(OfficialAccountDetailActivity.class, open).setup().get();
        // The follow button is clicked only once it shows the follow label, which means the page
        // has loaded and lisi does not yet follow the account.
        Wait.until(() -> detail.getString(R.string.follow_official)
                .equals(((android.widget.Button) detail.findViewById(R.id.btnOfficial)).getText().toString()));
        detail.findViewById(R.id.btnOfficial).performClick();
        final SnapDBManager db = SnapDBManager.getInstance(RuntimeEnvironment.getApplication());
        // The account id and the type "public_account_1" select the account's stored conversation;
        // the wait ends once the pushed message is kept.
        Wait.until(() -> !db.obtainMessages(accountId, "public_account_1", Long.MAX_VALUE).isEmpty());
        List<MessageVO> kept = db.obtainMessages(accountId, "public_account_1", Long.MAX_VALUE);
        ReceivedMessageBodyBean message = MyJsonUtils.fromJson(kept.get(0).getBody(), ReceivedMessageBodyBean.class);
        // The stored body is the JSON of a received message; index 0 of its article list is the
        // article used.
        return message.getMessage().getOfficialAcountsBeanList().get(0);
    }

    @Test
    public void theArticleLoadsAndIsCollected() {
        OfficialAccountsMsgVO article = followAndTakeTheFirstArticle("pa-wenyi");
        assertEquals("春季美术作品展开幕", article.getTitle());
        // as the chat's article row starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("OFFCIAL_ACCOUNT_ARTICLE", article).putExtra("H5_TITLE_FIX_FLAG", true);
        // The extras carry the article object and the title flag under the keys the activity
        // reads.
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        SnapTitleBar title = (SnapTitleBar) activity.findViewById(R.id.title_bar);
        // The title bar shows the account's name rather than the article's title.
        assertEquals("文艺之声", title.getTitleView().getText().toString());
        WebView page = (WebView) activity.findViewById(R.id.webview);
        // The web view must have loaded the article's own url.
        assertEquals(article.getUrl(), shadowOf(page).getLastLoadedUrl());

        assertEquals(View.VISIBLE, title.getRightLayout().getVisibility());
        title.getRightLayout().performClick();
        // Idling the main looper runs the posted work, so the menu dialog exists before
        // getLatestDialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.off_account_collection).performClick();
        // Collecting completes asynchronously; the test ends once the success toast appears.
        Wait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
