/*
 * Drives three Home-tab screens under Robolectric against the test server's catalogue, checking
 * what each shows and the intent each tap starts. The template list opened for category 2 must
 * list 2001 and 2002 and open details for the tapped row. The search screen builds category tag
 * rows, starts a keyword search and records it in its history. The AI slide screen refuses an
 * empty topic; otherwise it saves a document and only then starts generation. Started intents are
 * read from each activity's shadow right after the tap that queued them.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.norsavio.dblib.dao.DaoManager;
import cn.zallevan.mobile.word.ApiServerTestBase;
import cn.zallevan.mobile.word.R;

/**
 * The screens the Home tab's entries open: template search, template lists and AI PPT.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateEntriesTest extends ApiServerTestBase {

    @Test
    public void listsShowTheCategorysTemplatesAndOpenOne() throws Exception {
        SearchTemplateListsActivity activity = open(SearchTemplateListsActivity.class,
                new Intent(ctx, SearchTemplateListsActivity.class).putExtra("categoryId", 2));
        // Templates arrive from the server asynchronously, so the count is awaited; the server's
        // order is kept, 2001 first and 2002 second.
        assertTrue(waitFor(() -> activity.templates.size() == 2));
        assertEquals(2001, activity.templates.get(0).getId());
        assertEquals(2002, activity.templates.get(1).getId());
        // Robolectric lays out no RecyclerView children until it is measured and laid out, so
        // without these two calls findViewByPosition(1) would return null.
        activity.templateList.measure(1080, 1920);
        activity.templateList.layout(0, 0, 1080, 1920);
        View item = activity.templateList.getLayoutManager().findViewByPosition(1);
        assertEquals("房屋租赁合同", ((TextView) item.findViewById(R.id.tvTemplateTitle)).getText().toString());
        item.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The expected class name is the test's own package plus the simple name, and the id extra
        // must carry the tapped row's template, 2002 rather than 2001.
        assertEquals(getClass().getPackage().getName() + ".TemplateDetailsActivity", intent.getComponent().getClassName());
        assertEquals(2002, intent.getIntExtra("id", 0));
    }

    @Test
    public void searchShowsCategoriesAndSearchesByKeyword() throws Exception {
        SearchTemplateActivity activity = open(SearchTemplateActivity.class, null);
        // Six children for three categories means each category adds two views; child 3 is
        // therefore a tag group, and its first tag maps to category 2, item 201.
        assertTrue("3 categories with their tags", waitFor(() -> activity.categoryLayout.getChildCount() == 6));
        TextView tag = (TextView) ((ViewGroup) activity.categoryLayout.getChildAt(3)).getChildAt(0);
        assertEquals("简历", tag.getText().toString());
        tag.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchTemplateListsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("categoryId", 0));
        assertEquals(201, intent.getIntExtra("categoryItemId", 0));

        // Search both starts the list with the keyword and stores it, so the history block turns
        // visible with the keyword as its child 0.
        activity.searchView.searchEdit.setText("汇报");
        activity.findViewById(R.id.tvSearch).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("汇报", intent.getStringExtra("keyWord"));
        assertEquals(View.VISIBLE, activity.historyLayout.getVisibility());
        assertEquals("汇报", ((TextView) activity.historyFlow.getChildAt(0)).getText().toString());
    }

    @Test
    public void aiSlideMakesAnOutlineDocAndOpensGenerate() throws Exception {
        AiSlideActivity activity = open(AiSlideActivity.class, null);
        activity.findViewById(R.id.llAiGenerate).performClick();
        assertNull("no topic, nothing opens", shadowOf(activity).getNextStartedActivity());
        activity.themeEdit.setText("年度工作总结");
        activity.findViewById(R.id.llAiGenerate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(getClass().getPackage().getName() + ".GenerateActivity", intent.getComponent().getClassName());
        assertEquals("年度工作总结", intent.getStringExtra("desc"));
        // The document row must exist before GenerateActivity starts: the docId extra has to name
        // a stored doc of type 7.
        assertEquals(7, DaoManager.getInstance(ctx).getDoc(intent.getLongExtra("docId", 0)).getType());
    }
}
